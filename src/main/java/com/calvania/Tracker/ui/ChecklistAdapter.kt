/*
 * Shows checklist items as RecyclerView rows, each with a checkbox and text, and reports checkbox
 * toggles to the caller through onItemChecked. Callers submit whole lists, and DiffCallback
 * matches entries by id and compares them by equality to decide which rows to rebind.
 * onCreateViewHolder inflates a row, and onBindViewHolder passes the item at that position to the
 * holder's bind.
 */
package com.calvania.Tracker.ui

import android.graphics.Paint
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.calvania.Tracker.data.ChecklistItem
import com.calvania.Tracker.databinding.ItemChecklistBinding

class ChecklistAdapter(
    private val onItemChecked: (ChecklistItem, Boolean) -> Unit,
    private val onItemDeleted: (ChecklistItem) -> Unit
) : ListAdapter<ChecklistItem, ChecklistAdapter.ChecklistViewHolder>(DiffCallback()) {

    inner class ChecklistViewHolder(private val binding: ItemChecklistBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(item: ChecklistItem) {
            // A recycled holder still carries the listener for its previous item, so setting
            // isChecked would fire that listener and report a toggle for the wrong item.
            binding.checkbox.setOnCheckedChangeListener(null) // Avoid recycle loop
            binding.checkbox.isChecked = item.isChecked
            
            // Both branches set the style explicitly because a recycled view may still have
            // strikethrough and reduced alpha from an earlier checked item.
            if (item.isChecked) {
                binding.tvTaskText.paintFlags = binding.tvTaskText.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                binding.tvTaskText.alpha = 0.45f
            } else {
                // Masking with the inverse clears only the strikethrough bit and leaves any other
                // paint flags as they were.
                binding.tvTaskText.paintFlags = binding.tvTaskText.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
                binding.tvTaskText.alpha = 1.0f
            }

            binding.tvTaskText.text = item.text

            // The listener is attached only after the state is applied, and it passes back the
            // item as it was at bind time together with the new checked value.
            binding.checkbox.setOnCheckedChangeListener { _, isChecked ->
                onItemChecked(item, isChecked)
            }
        }
    }

    /**
     * getItem is protected in ListAdapter, so this exposes the item at an adapter position to code
     * outside the adapter.
     */
    fun getItemAt(position: Int): ChecklistItem = getItem(position)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChecklistViewHolder {
        val binding = ItemChecklistBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ChecklistViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ChecklistViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    private class DiffCallback : DiffUtil.ItemCallback<ChecklistItem>() {
        /**
         * Rows are matched by id, so an item whose text or checked state changed is updated in
         * place instead of being removed and re-added.
         */
        override fun areItemsTheSame(old: ChecklistItem, new: ChecklistItem): Boolean {
            return old.id == new.id
        }

        /**
         * Any difference by ChecklistItem's equality, such as a flipped isChecked, causes the row
         * to be rebound.
         */
        override fun areContentsTheSame(old: ChecklistItem, new: ChecklistItem): Boolean {
            return old == new
        }
    }
}
