/*
 * Room database for checklist items and daily records, reached through one lazily built
 * process-wide instance that hands out both DAOs.
 */
package com.calvania.Tracker.data

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(
    entities = [ChecklistItem::class, DailyRecord::class],
    version = 3,
    exportSchema = false
)
abstract class ChecklistDatabase : RoomDatabase() {

    abstract fun checklistDao(): ChecklistDao
    abstract fun dailyRecordDao(): DailyRecordDao

    companion object {
        @Volatile private var INSTANCE: ChecklistDatabase? = null

        fun getDatabase(context: Context): ChecklistDatabase {
            // The volatile read lets calls after the first build skip the lock.
            return INSTANCE ?: synchronized(this) {
                // The application context keeps the instance from holding an Activity; the
                // destructive fallback drops and recreates tables on an unmigrated version change,
                // losing data.
                Room.databaseBuilder(
                    context.applicationContext,
                    ChecklistDatabase::class.java,
                    "tracker_database"
                )
                .fallbackToDestructiveMigration()
                .build()
                .also { INSTANCE = it }
            }
        }
    }
}
