/*
 * Displays daily records as read-only RecyclerView rows. Each row shows a date label, a
 * completed-of-total line and a percentage, all taken straight from the record. Submitted lists
 * are diffed by DiffCallback, with records matched by id and rebound when they are no longer
 * equal.
 */
package com.calvania.Tracker.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.calvania.Tracker.data.DailyRecord
import com.calvania.Tracker.databinding.ItemHistoryBinding

class HistoryAdapter : ListAdapter<DailyRecord, HistoryAdapter.HistoryViewHolder>(DiffCallback()) {

    inner class HistoryViewHolder(private val binding: ItemHistoryBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(record: DailyRecord) {
            binding.tvHistoryDate.text = record.dateLabel
            // For example, completedTasks 3 and totalTasks 5 display as "3 of 5 completed".
            binding.tvHistoryDetail.text = "${record.completedTasks} of ${record.totalTasks} completed"
            // completionPercent is shown as stored, and no percentage is computed here.
            binding.tvHistoryPercent.text = "${record.completionPercent}%"
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HistoryViewHolder {
        val binding = ItemHistoryBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return HistoryViewHolder(binding)
    }

    override fun onBindViewHolder(holder: HistoryViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    private class DiffCallback : DiffUtil.ItemCallback<DailyRecord>() {
        override fun areItemsTheSame(old: DailyRecord, new: DailyRecord): Boolean {
            // The same id means the same history row even if its counts changed.
            return old.id == new.id
        }

        override fun areContentsTheSame(old: DailyRecord, new: DailyRecord): Boolean {
            return old == new
        }
    }
}
