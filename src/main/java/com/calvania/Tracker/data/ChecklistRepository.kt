/*
 * Combines both DAOs behind one entry point: the LiveData properties are fetched once at
 * construction and shared by all observers, while the suspend methods forward writes unchanged.
 */
package com.calvania.Tracker.data

import androidx.lifecycle.LiveData

class ChecklistRepository(
    private val checklistDao: ChecklistDao,
    private val dailyRecordDao: DailyRecordDao
) {
    val allItems: LiveData<List<ChecklistItem>> = checklistDao.getAllItems()
    val allRecords: LiveData<List<DailyRecord>>  = dailyRecordDao.getAllRecords()
    /**
     * Holds at most 7 records, newest first.
     */
    val last7Records: LiveData<List<DailyRecord>> = dailyRecordDao.getLast7Records()

    suspend fun insert(item: ChecklistItem) = checklistDao.insert(item)
    suspend fun update(item: ChecklistItem) = checklistDao.update(item)
    suspend fun delete(item: ChecklistItem) = checklistDao.delete(item)
    suspend fun resetAllItems() = checklistDao.resetAllItems()
    suspend fun insertRecord(record: DailyRecord) = dailyRecordDao.insert(record)
    suspend fun clearAllRecords() = dailyRecordDao.clearAll()

    /**
     * Runs two separate count queries; for example, 5 items with 3 checked gives Pair(5, 3).
     */
    suspend fun getCounts(): Pair<Int, Int> {
        val total   = checklistDao.getTotalCount()
        val checked = checklistDao.getCheckedCount()
        return Pair(total, checked)
    }
}
