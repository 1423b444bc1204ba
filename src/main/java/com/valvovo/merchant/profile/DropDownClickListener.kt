package com.valvovo.merchant.profile

import android.view.View
import android.widget.Spinner

import com.valvovo.merchant.R

import kotlin.jvm.internal.Ref

// Opens the dropdown row's spinner when the row is clicked.
internal class DropDownClickListener(private val dropview:Ref.ObjectRef<*>) : View.OnClickListener {
    override fun onClick(view: View?) {
        (dropview.element as View).findViewById<Spinner>(R.id.spnCustomFieldValues).performClick()
    }



}
