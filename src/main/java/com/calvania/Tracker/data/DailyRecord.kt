/*
 * Room row for one day's task totals; completionPercent is derived on read.
 */
package com.calvania.Tracker.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "daily_records")
data class DailyRecord(
    @PrimaryKey(autoGenerate = true)
    val id: Int = 0,
    val dateMillis: Long,
    val dateLabel: String,
    val dayLabel: String,
    val totalTasks: Int,
    val completedTasks: Int
) {
    /**
     * Truncates, so 2 of 3 gives 66; zero tasks gives 0, which avoids dividing by zero.
     */
    val completionPercent: Int
        get() = if (totalTasks == 0) 0
                else ((completedTasks.toFloat() / totalTasks) * 100).toInt()
}
