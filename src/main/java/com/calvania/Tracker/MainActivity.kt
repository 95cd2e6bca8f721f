/*
 * Runs the tracker's single screen, which holds a checklist, a history view and a settings panel,
 * and switches between them with bottom navigation. Checklist and history data come from a
 * MainViewModel built on ChecklistRepository, and LiveData observers push each change into the
 * list adapters, the progress bar and the stats. Settings are stored in the SharedPreferences file
 * PREFS_NAME. Changing the reset or reminder values saves them first and then calls ResetReceiver
 * or NotificationReceiver. The theme is read and applied in onCreate before the layout is
 * inflated, and every setup step runs after the ViewModel exists.
 */
package com.calvania.Tracker

import android.Manifest
import android.app.TimePickerDialog
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.Snackbar
import com.calvania.Tracker.data.ChecklistDatabase
import com.calvania.Tracker.data.ChecklistItem
import com.calvania.Tracker.data.ChecklistRepository
import com.calvania.Tracker.data.DailyRecord
import com.calvania.Tracker.databinding.ActivityMainBinding
import com.calvania.Tracker.databinding.DialogAddItemBinding
import com.calvania.Tracker.receiver.NotificationReceiver
import com.calvania.Tracker.receiver.ResetReceiver
import com.calvania.Tracker.ui.ChecklistAdapter
import com.calvania.Tracker.ui.HistoryAdapter
import com.calvania.Tracker.ui.MainViewModel
import com.calvania.Tracker.ui.MainViewModelFactory
import java.util.Locale

class MainActivity : AppCompatActivity() {

    private lateinit var binding: ActivityMainBinding
    private lateinit var viewModel: MainViewModel
    private lateinit var checklistAdapter: ChecklistAdapter
    private lateinit var historyAdapter: HistoryAdapter
    private lateinit var prefs: SharedPreferences

    /**
     * PREFS_NAME and the reset and reminder keys are public, so other classes can use the same
     * preference file and keys. KEY_THEME and KEY_NOTIF_ENABLED are used only in this class.
     */
    companion object {
        const val PREFS_NAME = "tracker_prefs"
        const val KEY_RESET_HOUR = "reset_hour"
        const val KEY_RESET_MINUTE = "reset_minute"
        private const val KEY_THEME = "theme_mode"
        private const val KEY_NOTIF_ENABLED = "notif_enabled"
        const val KEY_NOTIF_HOUR = "notif_hour"
        const val KEY_NOTIF_MINUTE = "notif_minute"
        const val KEY_NOTIF_MESSAGE = "notif_message"

        /**
         * With the 12-hour formatTime, the default hour of 20 and minute of 0 show as "8:00 PM".
         */
        const val DEFAULT_NOTIF_HOUR = 20
        const val DEFAULT_NOTIF_MESSAGE = "Time to check off your daily goals and start fresh!"

        /**
         * These values double as indexes into the options array in showThemeDialog, which lists
         * "System Default", "Light" and "Dark" in that order. Renumbering them breaks that
         * mapping.
         */
        const val THEME_SYSTEM = 0
        const val THEME_LIGHT = 1
        const val THEME_DARK = 2
    }

    /**
     * The launcher is registered in a property initializer, so it exists before the activity
     * starts, which registerForActivityResult requires. If permission is denied, unchecking the
     * switch fires its listener, and that calls enableNotifications(false), which stores false and
     * cancels the reminder.
     */
    private val requestNotificationPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
            if (isGranted) {
                enableNotifications(true)
            } else {
                binding.switchReminder.isChecked = false
                Toast.makeText(this, "Notification permission is required for reminders.", Toast.LENGTH_SHORT).show()
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Apply saved theme before inflating layout
        prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE)
        // THEME_DARK is the fallback here and in setupSettingsTab and showThemeDialog, so all
        // three must stay the same. The night mode is set before super.onCreate so the activity is
        // created with the matching configuration.
        applyTheme(prefs.getInt(KEY_THEME, THEME_DARK))

        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The ViewModel must exist before the tab setup calls below, because those calls attach
        // observers to its LiveData.
        setupViewModel()
        setupToolbar()
        setupBottomNavigation()
        setupChecklistTab()
        setupHistoryTab()
        setupSettingsTab()
        scheduleReset()
    }

    // ─── Theme ────────────────────────────────────────────────────────────────

    private fun applyTheme(mode: Int) {
        val nightMode = when (mode) {
            THEME_LIGHT -> AppCompatDelegate.MODE_NIGHT_NO
            THEME_DARK -> AppCompatDelegate.MODE_NIGHT_YES
            else -> AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
        }
        // setDefaultNightMode applies app-wide, and AppCompat recreates started activities when
        // the mode changes. That recreation runs onCreate again, including scheduleReset.
        AppCompatDelegate.setDefaultNightMode(nightMode)
    }

    private fun updateThemeLabel(mode: Int) {
        binding.tvCurrentTheme.text = when (mode) {
            THEME_LIGHT -> "Light"
            THEME_DARK -> "Dark"
            else -> "System Default"
        }
    }

    private fun setupViewModel() {
        val db = ChecklistDatabase.getDatabase(this)
        val repo = ChecklistRepository(db.checklistDao(), db.dailyRecordDao())
        val factory = MainViewModelFactory(repo)
        // ViewModelProvider returns the same MainViewModel across configuration changes, so the
        // factory and repository are only used when no instance exists yet.
        viewModel = ViewModelProvider(this, factory)[MainViewModel::class.java]
    }

    // ─── Toolbar ──────────────────────────────────────────────────────────────

    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
    }

    // ─── Bottom navigation ────────────────────────────────────────────────────

    private fun setupBottomNavigation() {
        binding.bottomNavigation.setOnItemSelectedListener { item ->
            when (item.itemId) {
                R.id.nav_checklist -> {
                    binding.layoutChecklist.visibility = View.VISIBLE
                    binding.layoutHistory.visibility = View.GONE
                    binding.layoutSettings.visibility = View.GONE
                    binding.fabAdd.visibility = View.VISIBLE
                    binding.tvToolbarTitle.text = "Tracker"
                    true
                }
                R.id.nav_history -> {
                    binding.layoutChecklist.visibility = View.GONE
                    binding.layoutHistory.visibility = View.VISIBLE
                    binding.layoutSettings.visibility = View.GONE
                    binding.fabAdd.visibility = View.GONE
                    binding.tvToolbarTitle.text = "History"
                    true
                }
                R.id.nav_settings -> {
                    binding.layoutChecklist.visibility = View.GONE
                    binding.layoutHistory.visibility = View.GONE
                    binding.layoutSettings.visibility = View.VISIBLE
                    binding.fabAdd.visibility = View.GONE
                    binding.tvToolbarTitle.text = "Settings"
                    true
                }
                else -> false
            }
        }
        // Setting the selection after the listener is attached runs the listener once, which sets
        // the first tab's visibility and title at startup.
        binding.bottomNavigation.selectedItemId = R.id.nav_checklist
    }

    // ─── Checklist tab ────────────────────────────────────────────────────────

    private fun setupChecklistTab() {
        checklistAdapter = ChecklistAdapter(
            onItemChecked = { item, checked ->
                viewModel.updateItem(item.copy(isChecked = checked))
            },
            onItemDeleted = { item -> viewModel.deleteItem(item) }
        )
        binding.recyclerView.apply {
            layoutManager = LinearLayoutManager(this@MainActivity)
            adapter = checklistAdapter
        }

        // Every emitted list refreshes three things together: the adapter, the progress text and
        // bar, and the empty-state view. An empty list shows layoutEmpty and "Nothing to track
        // yet".
        viewModel.allItems.observe(this) { items ->
            checklistAdapter.submitList(items)
            updateProgressUI(items)
            binding.layoutEmpty.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
        }

        setupSwipeToDelete()
        setupAddButton()
    }

    private fun updateProgressUI(items: List<ChecklistItem>) {
        val total = items.size
        val done = items.count { it.isChecked }
        binding.tvProgressLabel.text =
            if (total == 0) "Nothing to track yet" else "$done of $total completed"
        // A zero max is avoided when the list is empty. For example, 0 items gives max 1 and
        // progress 0, while 5 items with 3 checked gives "3 of 5 completed" and a bar at 3/5.
        binding.progressBar.max = if (total > 0) total else 1
        binding.progressBar.progress = done
    }

    private fun setupSwipeToDelete() {
        // The drag flags are 0 and onMove returns false, so rows can only be swiped, in either
        // direction, and not reordered.
        ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(
            0, ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
        ) {
            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder
            ): Boolean = false

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                // The item is read from the adapter before deletion, so the Snackbar can show its
                // text and Undo can pass the same ChecklistItem back to insertItem.
                val item = checklistAdapter.getItemAt(viewHolder.adapterPosition)
                viewModel.deleteItem(item)
                Snackbar.make(binding.root, "\"${item.text}\" removed", Snackbar.LENGTH_LONG)
                    .setAction("Undo") { viewModel.insertItem(item) }
                    .setAnchorView(binding.fabAdd)
                    .show()
            }
        }).attachToRecyclerView(binding.recyclerView)
    }

    private fun setupAddButton() {
        binding.fabAdd.setOnClickListener { showAddItemDialog() }
    }

    private fun showAddItemDialog() {
        val dialogBinding = DialogAddItemBinding.inflate(LayoutInflater.from(this))
        AlertDialog.Builder(this, R.style.Theme_Tracker_Dialog)
            .setView(dialogBinding.root)
            .setPositiveButton("Add") { _, _ ->
                val text = dialogBinding.etTaskInput.text.toString().trim()
                // Input is trimmed, so blank or whitespace-only text adds nothing. This uses the
                // String overload of insertItem, unlike the ChecklistItem overload used by Undo.
                if (text.isNotEmpty()) viewModel.insertItem(text)
            }
            .setNegativeButton("Cancel", null)
            .show()
        dialogBinding.etTaskInput.requestFocus()
    }

    // ─── History tab ──────────────────────────────────────────────────────────

    private fun setupHistoryTab() {
        historyAdapter = HistoryAdapter()
        binding.historyRecyclerView.apply {
            layoutManager = LinearLayoutManager(this@MainActivity)
            adapter = historyAdapter
        }

        viewModel.allRecords.observe(this) { records ->
            historyAdapter.submitList(records)
            updateHistoryStats(records)
        }

        // The graph card is hidden when last7Records is empty. Otherwise setData receives the
        // whole list.
        viewModel.last7Records.observe(this) { records ->
            binding.cardGraph.visibility = if (records.isEmpty()) View.GONE else View.VISIBLE
            binding.statsGraphView.setData(records)
        }

        binding.btnClearHistory.setOnClickListener {
            AlertDialog.Builder(this, R.style.Theme_Tracker_Dialog)
                .setTitle("Clear History")
                .setMessage("Are you sure you want to delete all historical logs? This cannot be undone.")
                .setPositiveButton("Clear") { _, _ -> viewModel.clearHistory() }
                .setNegativeButton("Cancel", null)
                .show()
        }
    }

    private fun updateHistoryStats(records: List<DailyRecord>) {
        binding.tvTotalDays.text = records.size.toString()
        // The average is truncated, not rounded. For example, records at 50 and 75 give 62.5,
        // shown as "62%". No records gives "0%".
        val avg = if (records.isEmpty()) 0
        else records.map { it.completionPercent }.average().toInt()
        binding.tvAveragePercent.text = "$avg%"
    }

    // ─── Settings tab ─────────────────────────────────────────────────────────

    private fun setupSettingsTab() {
        // Theme
        val currentTheme = prefs.getInt(KEY_THEME, THEME_DARK)
        updateThemeLabel(currentTheme)

        binding.cardChooseTheme.setOnClickListener {
            showThemeDialog()
        }

        // Daily reset time
        val resetHour = prefs.getInt(KEY_RESET_HOUR, 0)
        val resetMinute = prefs.getInt(KEY_RESET_MINUTE, 0)
        // Without saved values the reset time defaults to 0:00, which formatTime shows as "12:00
        // AM".
        binding.tvResetTime.text = formatTime(resetHour, resetMinute)

        binding.cardResetTime.setOnClickListener {
            // The false argument opens a 12-hour picker, matching formatTime. The new time is
            // saved before scheduleNextReset runs, and SharedPreferences updates its in-memory
            // values on apply, so later reads of the keys see the new time.
            TimePickerDialog(this, R.style.Theme_Tracker_Dialog,
                { _, h, m ->
                    prefs.edit().putInt(KEY_RESET_HOUR, h).putInt(KEY_RESET_MINUTE, m).apply()
                    binding.tvResetTime.text = formatTime(h, m)
                    ResetReceiver.scheduleNextReset(this)
                }, resetHour, resetMinute, false
            ).show()
        }

        // Notifications
        val notifEnabled = prefs.getBoolean(KEY_NOTIF_ENABLED, false)
        // The stored state is applied before the listener is attached, so restoring it does not
        // request permission or reschedule.
        binding.switchReminder.isChecked = notifEnabled

        binding.switchReminder.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                // Runtime permission for posting notifications exists only from API 33 (TIRAMISU).
                // On earlier versions the reminder is enabled directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
                        != PackageManager.PERMISSION_GRANTED) {
                        requestNotificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                    } else {
                        enableNotifications(true)
                    }
                } else {
                    enableNotifications(true)
                }
            } else {
                enableNotifications(false)
            }
        }

        // Reminder time
        val notifHour = prefs.getInt(KEY_NOTIF_HOUR, DEFAULT_NOTIF_HOUR)
        val notifMinute = prefs.getInt(KEY_NOTIF_MINUTE, 0)
        binding.tvReminderTime.text = formatTime(notifHour, notifMinute)

        binding.rowReminderTime.setOnClickListener {
            TimePickerDialog(this, R.style.Theme_Tracker_Dialog,
                { _, hour, minute ->
                    prefs.edit().putInt(KEY_NOTIF_HOUR, hour).putInt(KEY_NOTIF_MINUTE, minute).apply()
                    binding.tvReminderTime.text = formatTime(hour, minute)
                    // The new time is always saved, but the reminder is only rescheduled while the
                    // switch is on.
                    if (binding.switchReminder.isChecked) {
                        NotificationReceiver.scheduleNotification(this)
                    }
                }, notifHour, notifMinute, false
            ).show()
        }

        // Reminder message
        val savedMsg = prefs.getString(KEY_NOTIF_MESSAGE, DEFAULT_NOTIF_MESSAGE)
        // setText runs before the watcher is added, so restoring the saved message does not
        // trigger a save or a reschedule.
        binding.etReminderMessage.setText(savedMsg)
        binding.etReminderMessage.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // This runs on every edit, so each keystroke writes the message and, while
                // reminders are on, calls scheduleNotification again.
                prefs.edit().putString(KEY_NOTIF_MESSAGE, s.toString()).apply()
                // Reschedule with new message if enabled
                if (binding.switchReminder.isChecked) {
                    NotificationReceiver.scheduleNotification(this@MainActivity)
                }
            }
        })
    }

    private fun enableNotifications(enable: Boolean) {
        // The enabled flag is stored before scheduling or cancelling, so the switch state restored
        // in setupSettingsTab matches the last choice.
        prefs.edit().putBoolean(KEY_NOTIF_ENABLED, enable).apply()
        if (enable) {
            NotificationReceiver.scheduleNotification(this)
        } else {
            NotificationReceiver.cancelNotification(this)
        }
    }

    private fun showThemeDialog() {
        val current = prefs.getInt(KEY_THEME, THEME_DARK)
        val options = arrayOf("System Default", "Light", "Dark")
        AlertDialog.Builder(this, R.style.Theme_Tracker_Dialog)
            .setTitle("Choose Theme")
            .setSingleChoiceItems(options, current) { dialog, which ->
                prefs.edit().putInt(KEY_THEME, which).apply()
                applyTheme(which)
                updateThemeLabel(which)
                dialog.dismiss()
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    // ─── Helpers ──────────────────────────────────────────────────────────────

    private fun formatTime(hour: Int, minute: Int): String {
        val amPm = if (hour >= 12) "PM" else "AM"
        // The 24-hour value maps to a 12-hour clock. For example, 0 gives "12:05 AM", 12 gives
        // "12:05 PM" and 13 gives "1:05 PM". The minute is zero-padded to two digits.
        val h = when {
            hour == 0 -> 12
            hour > 12 -> hour - 12
            else -> hour
        }
        return "$h:${String.format(Locale.getDefault(), "%02d", minute)} $amPm"
    }

    private fun scheduleReset() {
        // This is called from onCreate, so it runs on every launch and every activity recreation.
        ResetReceiver.scheduleNextReset(this)
    }
}
