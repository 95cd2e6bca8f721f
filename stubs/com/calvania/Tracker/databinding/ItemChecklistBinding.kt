// Stand-in for the view binding class that the Android Gradle Plugin generates from
// res/layout/item_checklist.xml. That plugin is not part of this Maven build, so this class does the same
// work by hand: it inflates the layout and looks up each view the app binds by its id.
package com.calvania.Tracker.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import com.calvania.Tracker.R

class ItemChecklistBinding private constructor(val root: View) {
    val checkbox: CheckBox = root.findViewById(R.id.checkbox)
    val tvTaskText: TextView = root.findViewById(R.id.tvTaskText)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            ItemChecklistBinding(inflater.inflate(R.layout.item_checklist, parent, attachToParent))
    }
}
