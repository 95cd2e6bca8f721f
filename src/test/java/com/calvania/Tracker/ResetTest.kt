/*
 * Robolectric tests of the daily reset and the history tab. Items and records are written into
 * Room directly before launch. The reset alarm set at startup is fired through its PendingIntent.
 * The history rows, totals, graph card and clear-history dialog are then checked through the
 * rendered views.
 */
package com.calvania.Tracker

import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.calvania.Tracker.data.ChecklistItem
import com.calvania.Tracker.data.DailyRecord
import com.calvania.Tracker.receiver.ResetReceiver
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ResetTest : AppTest() {

    /**
     * Day n uses n days of epoch milliseconds as its date and labels built from n, so rows can be
     * matched by text; runBlocking waits for the insert.
     */
    private fun record(day: Int, done: Int, total: Int) = runBlocking {
        db.dailyRecordDao().insert(
            DailyRecord(dateMillis = day * 86_400_000L, dateLabel = "Day $day", dayLabel = "D$day", totalTasks = total, completedTasks = done)
        )
    }

    private fun history() = rows(R.id.historyRecyclerView, R.id.tvHistoryDate, R.id.tvHistoryDetail, R.id.tvHistoryPercent)

    private fun answerClearHistory(button: Int) {
        view<View>(R.id.btnClearHistory).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(button).performClick()
    }

    @Test
    fun firingTheResetRecordsTheDayUnchecksAllAndRecurs() {
        runBlocking {
            listOf("A" to true, "B" to true, "C" to false).forEach { (text, checked) ->
                db.checklistDao().insert(ChecklistItem(text = text, isChecked = checked))
            }
        }
        launch()
        // Launch must already have set the reset alarm. ResetReceiver does its work on
        // Dispatchers.IO, hence the wait that follows.
        alarmOf(ResetReceiver::class.java)!!.operation!!.send()
        waitFor { history().size == 1 && items().none { it.isChecked } }
        // The date label comes from the current date, so only the text after the first separator
        // is compared; 2 of 3 is 66.6 percent, which is shown truncated as 66%.
        assertEquals("2 of 3 completed | 66%", history()[0].substringAfter(" | "))
        assertEquals(3, items().size)
        // The receiver reschedules in its finally block, which can run after the list updates, so
        // this also waits.
        waitFor { alarmOf(ResetReceiver::class.java)!!.triggerAtTime > System.currentTimeMillis() }
    }

    @Test
    fun historyTabListsRecordsWithTotalsAndTruncatedAverage() {
        record(1, 1, 2); record(2, 3, 4); record(3, 4, 5)
        launch()
        waitFor { history().size == 3 }
        // Rows are expected newest first, with day 3 at the top.
        assertEquals(
            listOf("Day 3 | 4 of 5 completed | 80%", "Day 2 | 3 of 4 completed | 75%", "Day 1 | 1 of 2 completed | 50%"),
            history()
        )
        assertEquals("3", view<TextView>(R.id.tvTotalDays).text)
        // The average is taken over the per-day percents, so (50 + 75 + 80) / 3 = 68.3 is shown as
        // 68%. Pooling the totals as 8 of 11 would give 72%.
        assertEquals("68%", view<TextView>(R.id.tvAveragePercent).text)
    }

    @Test
    fun graphCardShowsOnlyWithRecords() {
        launch()
        waitFor { view<View>(R.id.cardGraph).visibility == View.GONE }
        record(1, 1, 1)
        waitFor { view<View>(R.id.cardGraph).visibility == View.VISIBLE }
    }

    @Test
    fun clearHistoryEmptiesOnlyAfterConfirmation() {
        record(1, 1, 2)
        launch()
        waitFor { history().size == 1 }
        answerClearHistory(DialogInterface.BUTTON_NEGATIVE)
        // Nothing should change here, so a fixed pause gives any clear started by the cancel
        // button time to land before the count is checked.
        Thread.sleep(100)
        idle()
        assertEquals(1, history().size)

        answerClearHistory(DialogInterface.BUTTON_POSITIVE)
        waitFor { history().isEmpty() && view<TextView>(R.id.tvTotalDays).text == "0" }
    }

    @Test
    fun resetTimePickerStoresShowsAndReschedules() {
        launch()
        // With no reset time stored, the reset runs at midnight, from the default hour 0 that
        // scheduleNextReset passes.
        assertEquals("12:00 AM", view<TextView>(R.id.tvResetTime).text)
        pickTime(R.id.cardResetTime, 15, 5)
        assertEquals(15 to 5, prefs.getInt(MainActivity.KEY_RESET_HOUR, -1) to prefs.getInt(MainActivity.KEY_RESET_MINUTE, -1))
        assertEquals("3:05 PM", view<TextView>(R.id.tvResetTime).text)
        val next = alarmOf(ResetReceiver::class.java)!!.triggerAtTime
        assertEquals(15 to 5, hourAndMinute(next))
        // scheduleDaily moves a time already past to tomorrow, so the next reset falls within the
        // coming day.
        assertTrue(next - System.currentTimeMillis() in 1..86_400_000L)
    }
}
