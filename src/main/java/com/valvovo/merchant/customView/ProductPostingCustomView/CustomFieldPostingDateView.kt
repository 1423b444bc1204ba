/*
 * Builds a date field that opens a DatePickerDialog on tap and writes the picked date back into
 * the model it was rendered for. render binds it to the ListingCustomField at posi inside the
 * category at position and seeds a saved date or today's date. renderSignUpCustomField binds it to
 * a PersonCustomField instead. Both keep their targets in fields that openDatePicker reads later,
 * so one of them must run before the field is tapped. Stored values use yyyy-MM-dd, while picked
 * dates are shown as dd MMM yyyy.
 */
package com.valvovo.merchant.customView.ProductPostingCustomView

import android.annotation.SuppressLint
import android.app.DatePickerDialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.valvovo.merchant.Module.AppConfig.Category
import com.valvovo.merchant.Module.AppConfig.PersonCustomField
import com.valvovo.merchant.R
import com.valvovo.merchant.Utility.DateUtils
import com.valvovo.merchant.Utility.Utils
import com.valvovo.merchant.appdata.Dependencies
import com.valvovo.merchant.listeners.OnTextChangeListener
import com.talreRix.models.AppConfig.ListingCustomField

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale

class CustomFieldPostingDateView(var context: Context) {

    private val view: View = LayoutInflater.from(context)
        .inflate(R.layout.layout_custom_field_posting_date_view, null)
    private val tvHeadName: TextView = view.findViewById(com.dietbuddy.expert.R.id.tvHeadName)
    /**
     * The field is not focusable, so it takes no typed input, and taps go to the click listener
     * that opens the picker.
     */
    private val etDateValue: EditText = view.findViewById<EditText>(com.dietbuddy.expert.R.id.etDateValue).apply {
        isFocusable = false
        isClickable = true
    }
    /**
     * render sets arrayListCategory and renderSignUpCustomField sets arrayListPersonCustomField,
     * and whichever stays null is skipped by the safe calls in openDatePicker.
     */
    private var arrayListCategory: ArrayList<Category>? = null
    private var arrayListPersonCustomField: ArrayList<PersonCustomField>? = null
    private var position = 0
    private var posi: Int = 0
    var listingCustomField: ListingCustomField? = null
    private var param: OnTextChangeListener? = null

    fun render(
        position: Int,
        listingCustomField: ListingCustomField,
        arrayListCategory: ArrayList<Category>,
        posi: Int,
        param: OnTextChangeListener
    ): View {

        tvHeadName.text = listingCustomField.name

        if (listingCustomField.required) {
            Utils.setAsterRistikMark(tvHeadName, tvHeadName.text.toString())
        }

        this.arrayListCategory = arrayListCategory
        this.listingCustomField = listingCustomField

        this.position = position
        this.posi = posi
        this.param = param

        // A null or empty saved value falls back to today's date in yyyy-MM-dd form, and a null
        // category or null field list also gives null here.
        val savedDate = arrayListCategory[position]?.listingCustomFields?.get(posi)?.selectedValue
        val shownDate = if (savedDate.isNullOrEmpty()) DateUtils.getTodaysDate("yyyy-MM-dd") else savedDate
        // Every render keeps the saved selection for this field and falls back to today's date
        // only when nothing has been chosen yet.
        arrayListCategory[position]?.listingCustomFields?.get(posi)?.selectedValue = shownDate
        Dependencies.setActiveFilterList(context, arrayListCategory)

        // Seeded dates are shown in the stored yyyy-MM-dd form, unlike picked dates, which
        // openDatePicker shows as dd MMM yyyy.
        etDateValue.setText(shownDate)
        listingCustomField.selectedValue = shownDate

        etDateValue.setOnClickListener {
            openDatePicker()
        }

        return view
    }

    /**
     * A picked date here is stored in the person field at posi and reported to param.
     */
    fun renderSignUpCustomField(
        posi: Int,
        arrayListPersonCustomField: ArrayList<PersonCustomField>,
        param: OnTextChangeListener? = null
    ): View {
        // Unlike render, this path sets no initial text, adds no required mark and leaves
        // listingCustomField and arrayListCategory as they were.
        tvHeadName.text = arrayListPersonCustomField[posi].name
        this.arrayListPersonCustomField = arrayListPersonCustomField
        this.posi = posi
        this.param = param
        etDateValue.setOnClickListener {
            openDatePicker()
        }
        return view
    }

    @SuppressLint("SimpleDateFormat")
    private fun openDatePicker() {
        // The dialog opens on the current date rather than on the value already stored for the
        // field.
        val myCalendar = Calendar.getInstance()

        val date =
            DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
                myCalendar[Calendar.YEAR] = year
                // monthOfYear is zero-based like Calendar.MONTH, so it is stored without
                // adjustment.
                myCalendar[Calendar.MONTH] = monthOfYear
                myCalendar[Calendar.DAY_OF_MONTH] = dayOfMonth
                val showDateFormat = SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH)
                val sendDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
                etDateValue.setText(showDateFormat.format(myCalendar.time))
                // The same yyyy-MM-dd string is written to the category field, the bound
                // ListingCustomField and the person field, and any target that is not set is
                // skipped by the safe calls.
                arrayListCategory?.get(position)?.listingCustomFields?.get(posi)?.selectedValue =
                    sendDateFormat.format(myCalendar.time)
                Dependencies.setActiveFilterList(context, arrayListCategory)
                listingCustomField?.selectedValue = sendDateFormat.format(myCalendar.time)
                arrayListPersonCustomField?.get(posi)?.selectedValue = sendDateFormat.format(myCalendar.time)
                // The listener is told only after every copy of the value has been updated, so it
                // always reads the new date.
                param?.onTextChange()
            }

        /*Create a DatePickerDialog and show it*/
        DatePickerDialog(
            context,
            date,
            myCalendar[Calendar.YEAR],
            myCalendar[Calendar.MONTH],
            myCalendar[Calendar.DAY_OF_MONTH]
        ).show()
    }

}
