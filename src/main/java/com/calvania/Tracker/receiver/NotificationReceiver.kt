/*
 * Posts the daily reminder and keeps it recurring. onReceive reads the message from the shared
 * preferences, or MainActivity's default if none is stored. It posts a notification that opens
 * MainActivity when tapped, then arms the next alarm. Scheduling and cancelling both go through
 * alarmIntent, so they act on the same pending broadcast, and a repeated scheduleNotification
 * replaces the alarm rather than adding one.
 */
package com.calvania.Tracker.receiver

import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import com.calvania.Tracker.MainActivity

/**
 * Fires at the daily reminder time: posts the stored reminder message and sets the next day's
 * alarm.
 */
class NotificationReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val message = context.getSharedPreferences(MainActivity.PREFS_NAME, Context.MODE_PRIVATE)
            .getString(MainActivity.KEY_NOTIF_MESSAGE, MainActivity.DEFAULT_NOTIF_MESSAGE)
        val manager = context.getSystemService(NotificationManager::class.java)
        // Creating a channel whose id already exists does not duplicate it, so running this on
        // every firing only makes sure the channel is there.
        manager.createNotificationChannel(
            NotificationChannel(CHANNEL_ID, "Daily reminder", NotificationManager.IMPORTANCE_DEFAULT)
        )
        val openApp = PendingIntent.getActivity(
            context, 0, Intent(context, MainActivity::class.java), PendingIntent.FLAG_IMMUTABLE
        )
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.ic_popup_reminder)
            .setContentTitle("Tracker")
            .setContentText(message)
            .setContentIntent(openApp)
            .setAutoCancel(true)
            .build()
        // A fixed id means a new reminder replaces one still shown rather than stacking beside it.
        manager.notify(NOTIFICATION_ID, notification)
        // scheduleDaily sets a one-shot alarm, so this call is what makes the reminder repeat each
        // day.
        scheduleNotification(context)
    }

    companion object {
        private const val CHANNEL_ID = "daily_reminder"
        private const val NOTIFICATION_ID = 1

        fun scheduleNotification(context: Context) {
            scheduleDaily(context, NotificationReceiver::class.java, MainActivity.KEY_NOTIF_HOUR, MainActivity.DEFAULT_NOTIF_HOUR, MainActivity.KEY_NOTIF_MINUTE)
        }

        fun cancelNotification(context: Context) {
            context.getSystemService(AlarmManager::class.java)
                .cancel(alarmIntent(context, NotificationReceiver::class.java))
        }
    }
}
