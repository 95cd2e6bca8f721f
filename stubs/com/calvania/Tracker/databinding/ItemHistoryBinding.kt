// Stand-in for the view binding class that the Android Gradle Plugin generates from
// res/layout/item_history.xml. That plugin is not part of this Maven build, so this class does the same
// work by hand: it inflates the layout and looks up each view the app binds by its id.
package com.calvania.Tracker.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.calvania.Tracker.R

class ItemHistoryBinding private constructor(val root: View) {
    val tvHistoryDate: TextView = root.findViewById(R.id.tvHistoryDate)
    val tvHistoryDetail: TextView = root.findViewById(R.id.tvHistoryDetail)
    val tvHistoryPercent: TextView = root.findViewById(R.id.tvHistoryPercent)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            ItemHistoryBinding(inflater.inflate(R.layout.item_history, parent, attachToParent))
    }
}
