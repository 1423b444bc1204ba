/*
 * Shows one date-type sign-up field as a label and a tap-only text box that opens a date picker.
 * renderSignUpCustomField sets the label and wires the tap; the picker callback shows the date,
 * stores it in the saved app config under the same index and notifies the listener, so that index
 * must match the config's field list.
 */
package com.talreRix.CustomView.SignUpCustomView

import android.app.DatePickerDialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.dietbuddy.expert.R
import com.valvovo.merchant.Module.AppConfig.PersonCustomField
import com.valvovo.merchant.appdata.Dependencies
import com.valvovo.merchant.listeners.OnTextChangeListener
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class CustomFieldSignUpDateView(var context: Context) {
    private var isSignUp: Boolean = false
    private var view: View = LayoutInflater.from(context).inflate(R.layout.layout_custom_field_sign_up_date_view, null)
    private var tvHeadName: TextView = view.findViewById(R.id.tvHeadName)
    private var etDateValue: EditText = view.findViewById(R.id.etDateValue)
    private var arrayListCategory: ArrayList<PersonCustomField>? = null
    private var position: Int = 0
    private var posi: Int = 0
    private var param: OnTextChangeListener? = null

    init {
        // Not focusable but clickable, so a tap runs the click listener and opens the picker
        // instead of the keyboard.
        etDateValue.isFocusable = false
        etDateValue.isClickable = true
    }

    /**
     * signup
     */
    fun renderSignUpCustomField(posi: Int, arrayListPersonCustomField: ArrayList<PersonCustomField>, param: OnTextChangeListener): View {
        tvHeadName.text = arrayListPersonCustomField[posi].name
        this.param = param
        etDateValue.setOnClickListener {
            openDatePicker(posi)
        }
        return view
    }


    private fun openDatePicker(posi: Int) {
        val myCalendar = Calendar.getInstance()
        val date = DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
            myCalendar.set(Calendar.YEAR, year)
            // monthOfYear is zero-based, the same as Calendar.MONTH, so it is set without
            // adjustment.
            myCalendar.set(Calendar.MONTH, monthOfYear)
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)

            // The box shows a day, short English month name and year, while the stored value uses
            // the year-month-day form; Locale.ENGLISH keeps both independent of the device
            // language.
            val sdf = SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH)
            val sendingFormat = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)

            etDateValue.setText(sdf.format(myCalendar.time))

            arrayListCategory?.get(posi)?.selectedValue = sendingFormat.format(myCalendar.time)

            // Read-modify-save on the config: the value goes into the field at posi, the list is
            // put back on a config and the config is saved before the listener runs.
            val personCustomField = Dependencies.getConfig(context).personCustomField
            personCustomField?.get(posi)?.selectedValue = sendingFormat.format(myCalendar.time)

            val config = Dependencies.getConfig(context)
            config.personCustomField = personCustomField
            Dependencies.saveConfig(context, config)

            if (param != null)
                param!!.onTextChange()
        }
        DatePickerDialog(context, date, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                myCalendar.get(Calendar.DAY_OF_MONTH)).show()
    }
}
