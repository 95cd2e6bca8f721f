/*
 * Room queries for the checklist_items table: a LiveData query streams all items oldest first and
 * re-emits when the table changes, while suspend methods write rows and count them.
 */
package com.calvania.Tracker.data

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
interface ChecklistDao {

    @Query("SELECT * FROM checklist_items ORDER BY createdAt ASC")
    fun getAllItems(): LiveData<List<ChecklistItem>>

    /**
     * REPLACE overwrites an existing row with the same id instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(item: ChecklistItem)

    @Update
    suspend fun update(item: ChecklistItem)

    @Delete
    suspend fun delete(item: ChecklistItem)

    /**
     * Unchecks every row in one statement.
     */
    @Query("UPDATE checklist_items SET isChecked = 0")
    suspend fun resetAllItems()

    @Query("SELECT COUNT(*) FROM checklist_items")
    suspend fun getTotalCount(): Int

    @Query("SELECT COUNT(*) FROM checklist_items WHERE isChecked = 1")
    suspend fun getCheckedCount(): Int
}
