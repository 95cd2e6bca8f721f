/*
 * Robolectric tests of the checklist tab that drive MainActivity through its real views: the add
 * dialog, the row checkboxes and the swipe helper. Each test starts with launch from AppTest. It
 * then calls waitFor, because Room delivers list updates from its own threads. Assertions compare
 * both the rendered rows, read through rows, and the stored items, read straight from the database
 * ordered by createdAt.
 */
package com.calvania.Tracker

import android.content.DialogInterface
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.calvania.Tracker.ui.ChecklistAdapter
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ChecklistTest : AppTest() {

    /**
     * idle runs the main-looper work the confirm click posts, but callers still wait for the row
     * because the insert can land later.
     */
    private fun addThroughDialog(text: String) {
        view<View>(R.id.fabAdd).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<EditText>(R.id.etTaskInput)!!.setText(text)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    /**
     * rows measures and lays out the list before reading it, so calling this also brings the child
     * views up to date.
     */
    private fun listed() = rows(R.id.recyclerView, R.id.tvTaskText)

    /**
     * Takes a child index of the laid-out list, which matches the adapter position only while
     * every row fits in the 480 by 800 area that rows uses.
     */
    private fun checkbox(row: Int): CheckBox =
        view<RecyclerView>(R.id.recyclerView).getChildAt(row).findViewById(R.id.checkbox)

    private fun label() = view<TextView>(R.id.tvProgressLabel).text.toString()

    @Test
    fun startsDarkWithToolbarAndChecklistTab() {
        launch()
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        // The title display flag must be off, leaving only the custom tvToolbarTitle view as the
        // visible title.
        assertEquals(0, activity.supportActionBar!!.displayOptions and ActionBar.DISPLAY_SHOW_TITLE)
        assertEquals(View.VISIBLE, view<View>(R.id.layoutChecklist).visibility)
        assertEquals("Tracker", view<TextView>(R.id.tvToolbarTitle).text)
    }

    @Test
    fun bottomNavigationSwitchesSections() {
        launch()
        val sections = listOf(R.id.layoutChecklist, R.id.layoutHistory, R.id.layoutSettings)
        val tabs = listOf(R.id.nav_checklist, R.id.nav_history, R.id.nav_settings)
        // Each pair is a tab index and the title expected after selecting it. The order ends on
        // the checklist, so the FAB check covers both hiding and showing again.
        for ((i, title) in listOf(1 to "History", 2 to "Settings", 0 to "Tracker")) {
            view<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = tabs[i]
            // Exactly one section may be visible, and it must be the one for the selected tab.
            assertEquals(listOf(sections[i]), sections.filter { view<View>(it).visibility == View.VISIBLE })
            assertEquals(title, view<TextView>(R.id.tvToolbarTitle).text)
            assertEquals(if (i == 0) View.VISIBLE else View.GONE, view<View>(R.id.fabAdd).visibility)
        }
    }

    @Test
    fun addDialogTrimsTextAndIgnoresBlank() {
        launch()
        addThroughDialog("  Drink water  ")
        addThroughDialog("   ")
        // The blank entry must add nothing, and the padded one must appear trimmed both on screen
        // and in storage.
        waitFor { listed() == listOf("Drink water") }
        assertEquals(listOf("Drink water"), items().map { it.text })
    }

    @Test
    fun checkingAnItemSavesItAndUpdatesProgress() {
        launch()
        addThroughDialog("Read")
        addThroughDialog("Walk")
        waitFor { listed().size == 2 }
        checkbox(1).performClick()
        waitFor { label() == "1 of 2 completed" }
        assertEquals(listOf(false, true), items().map { it.isChecked })
        val bar = view<ProgressBar>(R.id.progressBar)
        // With two items and one checked, max is the item count and progress the checked count.
        assertEquals(2 to 1, bar.max to bar.progress)

        // Lays the list out again so that checkbox(1) reaches the rebound row before the second
        // click.
        listed()
        checkbox(1).performClick()
        waitFor { label() == "0 of 2 completed" }
        assertEquals(listOf(false, false), items().map { it.isChecked })
    }

    @Test
    fun swipeDeletesAndUndoRestores() {
        launch()
        addThroughDialog("Stretch")
        waitFor { listed() == listOf("Stretch") }
        checkbox(0).performClick()
        val list = view<RecyclerView>(R.id.recyclerView)
        // Waits until the adapter holds the checked state, so that the item later deleted and
        // restored has isChecked true.
        waitFor { (list.adapter as ChecklistAdapter).getItemAt(0).isChecked }
        // ItemTouchHelper adds itself as an item decoration. Its callback is read from the private
        // mCallback field so that onSwiped can be called without a touch gesture.
        val helper = list.getItemDecorationAt(0) as ItemTouchHelper
        val callback = ItemTouchHelper::class.java.getDeclaredField("mCallback")
            .apply { isAccessible = true }.get(helper) as ItemTouchHelper.Callback
        callback.onSwiped(list.findViewHolderForAdapterPosition(0)!!, ItemTouchHelper.LEFT)
        waitFor { items().isEmpty() && listed().isEmpty() }

        // The Snackbar's action must restore the item with its checked state kept, as asserted
        // below.
        view<View>(com.google.android.material.R.id.snackbar_action).performClick()
        waitFor { listed() == listOf("Stretch") }
        assertEquals(listOf(true), items().map { it.isChecked })
    }

    @Test
    fun emptyListShowsEmptyState() {
        launch()
        // With no items the label shows the empty text and the empty layout is visible; adding one
        // item must hide it.
        waitFor { label() == "Nothing to track yet" }
        assertEquals(View.VISIBLE, view<View>(R.id.layoutEmpty).visibility)
        addThroughDialog("Plan")
        waitFor { view<View>(R.id.layoutEmpty).visibility == View.GONE }
    }
}
