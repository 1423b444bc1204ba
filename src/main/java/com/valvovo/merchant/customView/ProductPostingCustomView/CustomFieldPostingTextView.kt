/*
 * Builds a labeled free-text custom-field row and records what the user types. The constructor
 * inflates the layout and caches the heading and input views. The listing overload writes each
 * edit into the field's selectedValue and then stores the category list. The person overload saves
 * each edit into the stored config at posi. The listing overload also keeps a scrolling parent
 * from taking touches while the input is held.
 */
package com.valvovo.merchant.customView.ProductPostingCustomView

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.valvovo.merchant.Module.AppConfig.Category
import com.valvovo.merchant.Module.AppConfig.PersonCustomField
import com.valvovo.merchant.R
import com.valvovo.merchant.Utility.Utils
import com.valvovo.merchant.appdata.Dependencies
import com.valvovo.merchant.listeners.OnTextChangeListener
import com.talreRix.models.AppConfig.ListingCustomField

class CustomFieldPostingTextView(context: Context) {
    var context: Context
    private var view: View? = null
    private var tvCustomFieldHeadName: TextView? = null
    private var etCustomFieldValue: EditText? = null

    init {
        this.context = context
        view = LayoutInflater.from(context).inflate(R.layout.layout_custom_field_two_textview, null)
        tvCustomFieldHeadName = view!!.findViewById(R.id.tvCustomFieldHeadName)
        etCustomFieldValue = view!!.findViewById(R.id.etCustomFieldValue)
    }


    /**
     * Edits go straight to listingCustomField rather than through position and posi. The stored
     * arrayListCategory only reflects them if that field object is the one held in the list.
     */
    fun render(
        position: Int,
        listingCustomField: ListingCustomField,
        arrayListCategory: ArrayList<Category>,
        posi: Int,
        param: OnTextChangeListener
    ): View? {
        tvCustomFieldHeadName!!.text = listingCustomField.name
        etCustomFieldValue!!.isEnabled = true
        etCustomFieldValue!!.isClickable = true
        etCustomFieldValue!!.isFocusable = true
        if (listingCustomField.required) {
            Utils.setAsterRistikMark(tvCustomFieldHeadName!!, tvCustomFieldHeadName!!.text.toString());
        }
        etCustomFieldValue!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence?,
                i: Int,
                i1: Int,
                i2: Int
            ) {

            }

            override fun onTextChanged(
                charSequence: CharSequence?,
                i: Int,
                i1: Int,
                i2: Int
            ) {
                // The list is stored after the field changes; no caller listener is notified from
                // this watcher.
                listingCustomField.selectedValue = charSequence.toString()
                Dependencies.setActiveFilterList(context, arrayListCategory);
            }

            override fun afterTextChanged(editable: Editable?) {}
        })
        // Keep the scrolling parent from taking the touch until the finger is lifted
        etCustomFieldValue!!.setOnTouchListener { v, event ->
            when (v.id) {
                R.id.etCustomFieldValue -> {
                    v.parent.requestDisallowInterceptTouchEvent(true)
                    // Masking drops the pointer-index bits, so ACTION_UP matches no matter which
                    // pointer produced it.
                    when (event.action and MotionEvent.ACTION_MASK) {
                        MotionEvent.ACTION_UP -> v.parent.requestDisallowInterceptTouchEvent(false)
                    }
                }
            }
            // Returning false leaves the touch to the EditText itself, so focus, cursor placement
            // and in-field scrolling still work.
            false
        }
        return view
    }

    /**
     * Only the heading uses arrayListPersonCustomField. The watcher writes to the stored config,
     * not to this list, and no required marker is added.
     */
    fun render(posi: Int, arrayListPersonCustomField: ArrayList<PersonCustomField>): View? {
        tvCustomFieldHeadName!!.text = arrayListPersonCustomField[posi].name
        etCustomFieldValue!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence?,
                i: Int,
                i1: Int,
                i2: Int
            ) {
            }

            override fun onTextChanged(
                charSequence: CharSequence?,
                i: Int,
                i1: Int,
                i2: Int
            ) {
                // Loads, updates at posi and saves the config on every keystroke;
                // personCustomField must be non-null, or !! throws.
                val config = Dependencies.getConfig(context)
                config.personCustomField!![posi].selectedValue = charSequence.toString()
                Dependencies.saveConfig(context, config)
            }

            override fun afterTextChanged(editable: Editable?) {}
        })
        etCustomFieldValue!!.isEnabled = true
        etCustomFieldValue!!.isClickable = true
        return view
    }
}
