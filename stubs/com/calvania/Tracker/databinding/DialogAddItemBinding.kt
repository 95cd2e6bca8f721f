// Stand-in for the view binding class that the Android Gradle Plugin generates from
// res/layout/dialog_add_item.xml. That plugin is not part of this Maven build, so this class does the same
// work by hand: it inflates the layout and looks up each view the app binds by its id.
package com.calvania.Tracker.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import com.calvania.Tracker.R

class DialogAddItemBinding private constructor(val root: View) {
    val etTaskInput: EditText = root.findViewById(R.id.etTaskInput)

    companion object {
        fun inflate(inflater: LayoutInflater) =
            DialogAddItemBinding(inflater.inflate(R.layout.dialog_add_item, null, false))
    }
}
