/*
 * RecyclerView holder that looks up the et_input EditText once, at construction, so binding code
 * can reuse it.
 */
package com.ralrevel.toc.module.post

import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.privetor.activity.R

class InputHolder(view: View) : RecyclerView.ViewHolder(view) {
    val editText: EditText = view.findViewById(R.id.et_input)
}
