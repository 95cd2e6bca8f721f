package com.calvania.Tracker.receiver

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.calvania.Tracker.MainActivity
import com.calvania.Tracker.data.ChecklistDatabase
import com.calvania.Tracker.data.ChecklistRepository
import com.calvania.Tracker.data.DailyRecord
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Fires at the daily reset time: records the day's counts, unchecks every item and sets the next
 * day's alarm.
 */
class ResetReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // The receiver is kept alive until the database work off the main thread has finished.
        val pendingResult = goAsync()
        val db = ChecklistDatabase.getDatabase(context)
        val repository = ChecklistRepository(db.checklistDao(), db.dailyRecordDao())
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val (total, checked) = repository.getCounts()
                val now = Date()
                repository.insertRecord(
                    DailyRecord(
                        dateMillis = now.time,
                        dateLabel = SimpleDateFormat("EEE, MMM d, yyyy", Locale.getDefault()).format(now),
                        dayLabel = SimpleDateFormat("EEE", Locale.getDefault()).format(now),
                        totalTasks = total,
                        completedTasks = checked
                    )
                )
                repository.resetAllItems()
            } finally {
                scheduleNextReset(context)
                pendingResult.finish()
            }
        }
    }

    companion object {
        fun scheduleNextReset(context: Context) {
            scheduleDaily(context, ResetReceiver::class.java, MainActivity.KEY_RESET_HOUR, 0, MainActivity.KEY_RESET_MINUTE)
        }
    }
}

/**
 * The broadcast that fires [receiver]; the same one is returned each time, so setting an alarm for
 * it replaces the pending one and cancelling it removes that alarm.
 */
internal fun alarmIntent(context: Context, receiver: Class<out BroadcastReceiver>): PendingIntent =
    PendingIntent.getBroadcast(
        context, 0, Intent(context, receiver),
        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    )

/**
 * Sets the alarm of [receiver] to the next time of day stored under [hourKey] and [minuteKey]:
 * later today if that time is still ahead, else tomorrow.
 */
internal fun scheduleDaily(
    context: Context,
    receiver: Class<out BroadcastReceiver>,
    hourKey: String,
    defaultHour: Int,
    minuteKey: String
) {
    val prefs = context.getSharedPreferences(MainActivity.PREFS_NAME, Context.MODE_PRIVATE)
    val next = Calendar.getInstance().apply {
        set(Calendar.HOUR_OF_DAY, prefs.getInt(hourKey, defaultHour))
        set(Calendar.MINUTE, prefs.getInt(minuteKey, 0))
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
        if (timeInMillis <= System.currentTimeMillis()) add(Calendar.DAY_OF_MONTH, 1)
    }
    context.getSystemService(AlarmManager::class.java)
        .set(AlarmManager.RTC_WAKEUP, next.timeInMillis, alarmIntent(context, receiver))
}
