/*
 * Shows one drop-down sign-up field as a label, a value text and a spinner of the field's options.
 * renderSignUp must run first: it records the field list, index and listener, turns on sign-up
 * handling and puts a "Select one" placeholder at the front of the field's own option list.
 * Spinner selections then flip the options' isSignUpSelected flags on that shared list, copy the
 * field into the saved app config at the same index and, for a real choice, notify the listener.
 */
package com.talreRix.CustomView.SignUpCustomView

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dietbuddy.expert.R
import com.valvovo.merchant.Module.AppConfig.PersonCustomField
import com.valvovo.merchant.appdata.Dependencies
import com.valvovo.merchant.listeners.OnTextChangeListener
import com.talreRix.models.AppConfig.CustomFieldOption

class CustomFieldSignUpDropDownField(var context: Context) : AdapterView.OnItemSelectedListener {

    /**
     * Index of this field in both the passed list and the config's personCustomField list.
     */
    private var selectedPersonCustomFieldPosi: Int = 0
    private var view: View = LayoutInflater.from(context).inflate(R.layout.layout_custom_field_posting_drop_down_view, null)
    private var tvCustomFieldLabel: TextView = view.findViewById(R.id.tvCustomFieldLabel)
    private var tvRequired: TextView = view.findViewById(R.id.tvRequired)
    private var tvDropDownValue: TextView = view.findViewById(R.id.tvDropDownValue)
    private var rlDropDownVal: RelativeLayout = view.findViewById(R.id.rlDropDownVal)
    private var spnCustomFieldValues: Spinner = view.findViewById(R.id.spnCustomFieldValues)
    private var rlDropDownParent: RelativeLayout = view.findViewById(R.id.rlDropDownParent)
    private var vDownArrow: View = view.findViewById(R.id.vDownArrow)
    private var arrayListPersonCustomField: ArrayList<PersonCustomField>? = null
    /**
     * Stays false until renderSignUp, so onItemSelected ignores selections before then.
     */
    private var isSignUpActivity: Boolean = false
    private var i: Int = 0
    private var j: Int = 0
    private var line: View
    private var param: OnTextChangeListener? = null
    private var isFilterActivity: Boolean = false
    private var isFirstTime: Boolean = false

    init {
        line = view.findViewById(com.eltabex.R.id.view)
    }

    /**
     * initiated signup custom field
     */
    fun renderSignUp(posi: Int, arrayListPersonCustomField: ArrayList<PersonCustomField>, param: OnTextChangeListener): View {
        isSignUpActivity = true
        this.arrayListPersonCustomField = arrayListPersonCustomField
        this.param = param
        selectedPersonCustomFieldPosi = posi
        tvCustomFieldLabel.text = arrayListPersonCustomField[posi].name
        rlDropDownParent.isEnabled = true
        rlDropDownParent.isClickable = true
        // Tapping the row opens the spinner's popup, while tvDropDownValue shows the picked title.
        rlDropDownVal.setOnClickListener {
            spnCustomFieldValues.performClick()
        }
        line.visibility = View.VISIBLE
        var customFieldOptions = arrayListPersonCustomField[posi].customFieldOptions
        tvDropDownValue.hint = "Select one"
        val customFieldObj = CustomFieldOption()
        // The placeholder is inserted into the field's own option list, so the change stays on the
        // caller's object; the title check keeps a second render from adding it again.
        if (customFieldOptions != null) {
            if (customFieldOptions[0].title != "Select one") {
                customFieldObj.title = "Select one"
                customFieldObj.isSelected = false
                customFieldOptions.add(0, customFieldObj)
            }
        }
        // The option titles are built after the insertion, so each spinner position equals the
        // index in customFieldOptions. For example, three real options give four entries, and
        // position 2 is the second real option.
        val optionTitles = arrayOfNulls<String>(customFieldOptions?.size ?: 0)
        for ((index, items) in customFieldOptions.orEmpty().withIndex()) {
            optionTitles[index] = items.title
        }

        // Spinner positions are used in onItemSelected as indexes into customFieldOptions, relying
        // on this one-to-one order.
        val adapter = ArrayAdapter(context, R.layout.layout_custom_field_drop_down_posting_list_item, optionTitles)
        spnCustomFieldValues.adapter = adapter
        spnCustomFieldValues.onItemSelectedListener = this
        return view
    }


    /**
     * Handles a selection in the sign-up drop-down and stores it in the saved config.
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        if (isSignUpActivity) {
            // Position 0 is the placeholder and the spinner's first selection: it clears every
            // option's isSelected and isSignUpSelected, empties the value text to show the hint
            // and saves the field, without notifying the listener.
            if (position == 0) {
                //signup
                tvDropDownValue.setTextColor(ContextCompat.getColor(context, R.color.et_hint_color))
                tvDropDownValue.text = ""
                if ((arrayListPersonCustomField?.get(selectedPersonCustomFieldPosi)?.customFieldOptions?.size!!) > 0) {
                    for (i in 0 until arrayListPersonCustomField?.get(selectedPersonCustomFieldPosi)?.customFieldOptions?.size!!) {
                        arrayListPersonCustomField?.get(selectedPersonCustomFieldPosi)?.customFieldOptions!![i].isSelected = false
                        arrayListPersonCustomField?.get(selectedPersonCustomFieldPosi)?.customFieldOptions!![i].isSignUpSelected = false
                    }
                    arrayListPersonCustomField?.get(selectedPersonCustomFieldPosi)?.customFieldOptions?.get(position)!!
                            .isSelected = false
                    val config = Dependencies.getConfig(context)
                    // Replaces the config's entry at the same index with the in-memory field, so
                    // the saved copy matches this list.
                    config.personCustomField?.set(selectedPersonCustomFieldPosi, arrayListPersonCustomField?.get(selectedPersonCustomFieldPosi)!!)
                    Dependencies.saveConfig(context, config)
                }

            } else {
                // Runs only if the field list and this field's options are non-empty.
                if ((arrayListPersonCustomField?.size!!) > 0) {
                    //signup
                    if ((arrayListPersonCustomField?.get(selectedPersonCustomFieldPosi)?.customFieldOptions?.size!!) > 0) {
                        // Only one option may carry isSignUpSelected: all are cleared, then the
                        // chosen one is set. For example, with options placeholder, A, B, position
                        // 2 marks B and unmarks A; isSelected is left as it was.
                        for (option in arrayListPersonCustomField?.get(selectedPersonCustomFieldPosi)?.customFieldOptions!!) {
                            option.isSignUpSelected = false
                        }
                        arrayListPersonCustomField?.get(selectedPersonCustomFieldPosi)?.customFieldOptions?.get(position)?.isSignUpSelected = true
                        tvDropDownValue.text = arrayListPersonCustomField?.get(selectedPersonCustomFieldPosi)?.customFieldOptions?.get(position)?.title
                        tvDropDownValue.setTextColor(ContextCompat.getColor(context, R.color.black))
                        val config = Dependencies.getConfig(context)
                        val personCustomField = config.personCustomField
                        personCustomField?.set(selectedPersonCustomFieldPosi, arrayListPersonCustomField?.get(selectedPersonCustomFieldPosi)!!)
                        Dependencies.saveConfig(context, config)
                        // Only a real choice notifies the listener, after the config is saved.
                        param?.onTextChange()
                    }
                }
            }
        }
    }

    /**
     * No action: the last stored selection stays as it is.
     */
    override fun onNothingSelected(parent: AdapterView<*>?) {

    }
}
