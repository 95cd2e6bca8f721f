/*
 * Room row for one checklist task; an id of 0 lets Room assign the key.
 */
package com.calvania.Tracker.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "checklist_items")
data class ChecklistItem(
    @PrimaryKey(autoGenerate = true)
    val id: Int = 0,
    val text: String,
    val isChecked: Boolean = false,
    val createdAt: Long = System.currentTimeMillis()
)
