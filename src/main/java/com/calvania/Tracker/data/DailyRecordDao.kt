package com.calvania.Tracker.data

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

/**
 * Rows are keyed only by the generated id, so two inserts for the same date keep both rows.
 */
@Dao
interface DailyRecordDao {

    // Save one day's record
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(record: DailyRecord)

    // Get all records, newest first
    @Query("SELECT * FROM daily_records ORDER BY dateMillis DESC")
    fun getAllRecords(): LiveData<List<DailyRecord>>

    // Get last 7 records only
    @Query("SELECT * FROM daily_records ORDER BY dateMillis DESC LIMIT 7")
    fun getLast7Records(): LiveData<List<DailyRecord>>

    // Wipe all history
    @Query("DELETE FROM daily_records")
    suspend fun clearAll()
}
