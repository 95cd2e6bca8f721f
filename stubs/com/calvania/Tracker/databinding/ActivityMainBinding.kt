// Stand-in for the view binding class that the Android Gradle Plugin generates from
// res/layout/activity_main.xml. That plugin is not part of this Maven build, so this class does the same
// work by hand: it inflates the layout and looks up each view the app binds by its id.
package com.calvania.Tracker.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.calvania.Tracker.R
import com.calvania.Tracker.ui.StatsBarGraphView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton

/**
 * Unlike the class that view binding generates, this stub has only the one-argument inflate and no
 * bind(View), and its root is typed as plain View rather than as the layout's root element class.
 */
class ActivityMainBinding private constructor(val root: View) {
    val toolbar: Toolbar = root.findViewById(R.id.toolbar)
    val tvToolbarTitle: TextView = root.findViewById(R.id.tvToolbarTitle)
    val bottomNavigation: BottomNavigationView = root.findViewById(R.id.bottomNavigation)
    val fabAdd: ExtendedFloatingActionButton = root.findViewById(R.id.fabAdd)

    val layoutChecklist: View = root.findViewById(R.id.layoutChecklist)
    val tvProgressLabel: TextView = root.findViewById(R.id.tvProgressLabel)
    val progressBar: ProgressBar = root.findViewById(R.id.progressBar)
    val recyclerView: RecyclerView = root.findViewById(R.id.recyclerView)
    val layoutEmpty: View = root.findViewById(R.id.layoutEmpty)

    val layoutHistory: View = root.findViewById(R.id.layoutHistory)
    val tvTotalDays: TextView = root.findViewById(R.id.tvTotalDays)
    val tvAveragePercent: TextView = root.findViewById(R.id.tvAveragePercent)
    val cardGraph: View = root.findViewById(R.id.cardGraph)
    val statsGraphView: StatsBarGraphView = root.findViewById(R.id.statsGraphView)
    val historyRecyclerView: RecyclerView = root.findViewById(R.id.historyRecyclerView)
    val btnClearHistory: Button = root.findViewById(R.id.btnClearHistory)

    val layoutSettings: View = root.findViewById(R.id.layoutSettings)
    val cardChooseTheme: View = root.findViewById(R.id.cardChooseTheme)
    val tvCurrentTheme: TextView = root.findViewById(R.id.tvCurrentTheme)
    val cardResetTime: View = root.findViewById(R.id.cardResetTime)
    val tvResetTime: TextView = root.findViewById(R.id.tvResetTime)
    val switchReminder: SwitchCompat = root.findViewById(R.id.switchReminder)
    val rowReminderTime: View = root.findViewById(R.id.rowReminderTime)
    val tvReminderTime: TextView = root.findViewById(R.id.tvReminderTime)
    val etReminderMessage: EditText = root.findViewById(R.id.etReminderMessage)

    companion object {
        fun inflate(inflater: LayoutInflater) =
            ActivityMainBinding(inflater.inflate(R.layout.activity_main, null, false))
    }
}
