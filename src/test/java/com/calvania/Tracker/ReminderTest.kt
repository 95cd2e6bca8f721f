/*
 * Robolectric tests of the reminder switch, the reminder time and message, and the theme choice in
 * the settings tab. The tests either grant POST_NOTIFICATIONS on the shadow application or answer
 * the recorded permission request themselves. They then inspect the stored preferences and the
 * NotificationReceiver alarm that alarmOf finds. One test sends that alarm's PendingIntent to run
 * the receiver, then checks the posted notification and the rescheduled alarm.
 */
package com.calvania.Tracker

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.content.pm.PackageManager
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.SwitchCompat
import com.calvania.Tracker.receiver.NotificationReceiver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ReminderTest : AppTest() {

    /**
     * Returns null when no NotificationReceiver alarm is pending, which is how the tests check
     * cancellation.
     */
    private fun reminderAlarm() = alarmOf(NotificationReceiver::class.java)

    private fun grantNotifications() =
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)

    private fun toggleReminder() = view<SwitchCompat>(R.id.switchReminder).performClick()

    @Test
    fun switchSchedulesWhenGrantedAndCancelsWhenTurnedOff() {
        // Granting before launch lets the switch schedule at once instead of requesting
        // permission.
        grantNotifications()
        launch()
        toggleReminder()
        assertTrue(prefs.getBoolean("notif_enabled", false))
        // With no time picked, the alarm is expected at hour 20, minute 0.
        assertEquals(20 to 0, hourAndMinute(reminderAlarm()!!.triggerAtTime))

        toggleReminder()
        assertFalse(prefs.getBoolean("notif_enabled", true))
        assertNull(reminderAlarm())
    }

    @Test
    fun deniedPermissionTurnsTheSwitchBackOff() {
        // Without a grant, the switch click must request the permission; the test then feeds a
        // denial into onRequestPermissionsResult.
        launch()
        toggleReminder()
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), request.requestedPermissions.toList())
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        idle()
        assertFalse(view<SwitchCompat>(R.id.switchReminder).isChecked)
        assertFalse(prefs.getBoolean("notif_enabled", true))
        assertEquals("Notification permission is required for reminders.", ShadowToast.getTextOfLatestToast())
        assertNull(reminderAlarm())
    }

    @Test
    fun reminderTimeIsStoredAndReschedulesOnlyWhileOn() {
        launch()
        // Picking a time while the reminder is off must store and show it but set no alarm.
        pickTime(R.id.rowReminderTime, 7, 45)
        assertEquals("7:45 AM", view<TextView>(R.id.tvReminderTime).text)
        assertEquals(7 to 45, prefs.getInt(MainActivity.KEY_NOTIF_HOUR, -1) to prefs.getInt(MainActivity.KEY_NOTIF_MINUTE, -1))
        assertNull(reminderAlarm())

        grantNotifications()
        toggleReminder()
        // Once the reminder is on, a new pick must move the pending alarm to that time.
        pickTime(R.id.rowReminderTime, 21, 30)
        assertEquals(21 to 30, hourAndMinute(reminderAlarm()!!.triggerAtTime))
    }

    @Test
    fun firedReminderPostsTheEditedMessageAndRecurs() {
        grantNotifications()
        launch()
        toggleReminder()
        // The next assertion checks that the message is stored as soon as the text changes, with
        // no separate save step.
        view<EditText>(R.id.etReminderMessage).setText("Log your habits")
        assertEquals("Log your habits", prefs.getString(MainActivity.KEY_NOTIF_MESSAGE, null))

        // Sending the PendingIntent delivers the broadcast to NotificationReceiver; idle runs that
        // delivery on the main looper.
        reminderAlarm()!!.operation!!.send()
        idle()
        val posted = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("Log your habits", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        // The receiver reschedules itself, so an alarm in the future must be pending again after
        // it fires.
        assertTrue(reminderAlarm()!!.triggerAtTime > System.currentTimeMillis())
    }

    @Test
    fun themeChoiceIsStoredAppliedAndKeptAfterRestart() {
        launch()
        assertEquals("Dark", view<TextView>(R.id.tvCurrentTheme).text)
        view<View>(R.id.cardChooseTheme).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, MainActivity.THEME_LIGHT, 0)
        idle()
        assertEquals(MainActivity.THEME_LIGHT, prefs.getInt("theme_mode", -1))
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode())
        assertEquals("Light", view<TextView>(R.id.tvCurrentTheme).text)

        // Setting dark mode again before relaunching shows that launch reapplies the stored Light
        // choice.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
        launch()
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode())
        assertEquals("Light", view<TextView>(R.id.tvCurrentTheme).text)
    }
}
