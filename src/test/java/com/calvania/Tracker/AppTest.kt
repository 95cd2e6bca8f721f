package com.calvania.Tracker

import android.app.AlarmManager
import android.app.TimePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calvania.Tracker.data.ChecklistDatabase
import com.calvania.Tracker.data.ChecklistItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.util.Calendar

/** Launches MainActivity as the app does and waits for the work it hands to other threads. */
abstract class AppTest {
    private var controller: ActivityController<MainActivity>? = null

    val app: Context get() = RuntimeEnvironment.getApplication()
    val db: ChecklistDatabase get() = ChecklistDatabase.getDatabase(app)
    val prefs get() = app.getSharedPreferences(MainActivity.PREFS_NAME, Context.MODE_PRIVATE)
    val activity: MainActivity get() = controller!!.get()

    fun launch() {
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
    }

    fun <V : View> view(id: Int): V = activity.findViewById(id)

    fun items(): List<ChecklistItem> = runBlocking(Dispatchers.IO) {
        db.query("SELECT text, isChecked FROM checklist_items ORDER BY createdAt", null).use { c ->
            List(c.count) { c.moveToNext(); ChecklistItem(text = c.getString(0), isChecked = c.getInt(1) == 1) }
        }
    }

    /** The texts shown in each row of a list, joined by " | ". */
    fun rows(listId: Int, vararg textIds: Int): List<String> {
        val list = view<RecyclerView>(listId)
        list.measure(0, 0)
        list.layout(0, 0, 480, 800)
        return (0 until list.childCount).map { i ->
            textIds.joinToString(" | ") { list.getChildAt(i).findViewById<TextView>(it).text }
        }
    }

    /** Picks a time in the dialog that the row opens. */
    fun pickTime(rowId: Int, hour: Int, minute: Int) {
        view<View>(rowId).performClick()
        val picker = ShadowDialog.getLatestDialog() as TimePickerDialog
        picker.updateTime(hour, minute)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    /** The pending alarm that fires [receiver], if any. */
    fun alarmOf(receiver: Class<*>) = shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms
        .singleOrNull { shadowOf(it.operation).savedIntent.component!!.className == receiver.name }

    fun hourAndMinute(millis: Long): Pair<Int, Int> =
        Calendar.getInstance().apply { timeInMillis = millis }.let { it.get(Calendar.HOUR_OF_DAY) to it.get(Calendar.MINUTE) }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper until [done] holds, as Room answers from its own threads. */
    fun waitFor(done: () -> Boolean) {
        repeat(500) {
            idle()
            if (done()) return
            Thread.sleep(10)
        }
        throw AssertionError("condition not met in time")
    }

    @After
    fun closeApp() {
        controller?.pause()?.stop()?.destroy()
        // Closing while a LiveData query is still opening the database deadlocks Room, so the
        // opening is finished first.
        runBlocking(Dispatchers.IO) { db.openHelper.writableDatabase }
        db.close()
        ChecklistDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
    }
}
