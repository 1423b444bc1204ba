/*
 * Builds a numeric text-entry view for a custom field, for listing posting and for sign-up. The
 * layout is inflated once per instance. render binds a listing field, shows the given value and
 * copies every text change into the field's selectedValue. renderSignUp binds a person custom
 * field, hides the single seek bar and also saves every change into the stored config. Both render
 * methods call the OnTextChangeListener after each change.
 */
package com.valvovo.merchant.customView

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar
import com.crystal.crystalrangeseekbar.widgets.CrystalSeekbar
import com.valvovo.merchant.Module.AppConfig.Category
import com.valvovo.merchant.Module.AppConfig.PersonCustomField
import com.valvovo.merchant.R
import com.valvovo.merchant.Utility.Utils
import com.valvovo.merchant.appdata.Dependencies
import com.valvovo.merchant.listeners.OnTextChangeListener
import com.talreRix.models.AppConfig.ListingCustomField

import java.util.ArrayList

class CustomFieldPostingNumericView(var context: Context) {

    private val view: View = LayoutInflater.from(context).inflate(R.layout.layout_posting_custom_field_nummeric, null)
    private val tvHeadName: TextView = view.findViewById(com.dietbuddy.expert.R.id.tvHeadName)
    private val etNumericValue: EditText = view.findViewById(R.id.etNumericValue)
    private val etNumericvvalMax: EditText = view.findViewById(R.id.etNumericvvalMax)
    private val etNumericValueset: EditText = view.findViewById(com.dietbuddy.expert.R.id.etNumericValueset)
    private val rangeSeekBar: CrystalSeekbar = view.findViewById(R.id.rangeSeekBar)
    private val rangeSeekBarFilter: CrystalRangeSeekbar = view.findViewById(R.id.rangeSeekBarFilter)
    private val llFilterNumericView: LinearLayout = view.findViewById(R.id.llFilterNumericView)
    private val etNumericValueFilter: EditText = view.findViewById(R.id.etNumericValueFilter)
    private var isFilterActivity:Boolean=false

    fun render(
        position: Int,
        listingCustomField: ListingCustomField,
        arrayListCategory: ArrayList<Category>,
        posi: Int, param: OnTextChangeListener,
        isFilterActivity: Boolean,
        value: String?
    ): View {
        tvHeadName.text = listingCustomField.name
        etNumericValue.isClickable = true
        etNumericValue.isEnabled = true
        this.isFilterActivity=isFilterActivity
        // Required fields get their heading text passed back through Utils.setAsterRistikMark.
        if (listingCustomField.required)
            Utils.setAsterRistikMark(tvHeadName, tvHeadName.text.toString())
        if (listingCustomField.isSelected) {
            etNumericValueset.setText(value.toString())
        }
        // This runs whether or not the field is selected, so the selected branch above has no
        // extra effect; a null value is shown as empty text.
        etNumericValueset.setText(value ?: "")
        // The watcher is attached after the initial setText, so showing the starting value does
        // not fire onTextChanged or the listener.
        etNumericValueset.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Each change overwrites selectedValue with the full current text, not just the
                // edited part.
                listingCustomField.selectedValue = s.toString()
                param.onTextChange()
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
        return view
    }


    fun renderSignUp(
        posi: Int,
        arrayListPersonCustomField: ArrayList<PersonCustomField>,
        param: OnTextChangeListener
    ): View {
                tvHeadName.text = arrayListPersonCustomField[posi].name
                // Only the text box is shown for sign-up, not the single-value seek bar.
                rangeSeekBar.visibility = View.GONE
                etNumericValueset.isClickable = true
                etNumericValueset.isEnabled = true
                etNumericValueset.textSize = 16f
                // For a field named Age, the hint reads "Enter Age".
                etNumericValueset.hint = "Enter ${arrayListPersonCustomField[posi].name}"
                etNumericValueset.addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                    }

                    // The config is read, updated and saved on every text change. For example,
                    // typing 25 saves twice, first with "2" and then with "25", and the listener
                    // is called after each save.
                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                        val config= Dependencies.getConfig(context)
                        arrayListPersonCustomField[posi].selectedValue = s.toString()
                        // posi must be a valid index into config.personCustomField, and that list
                        // must be non-null, or the !! throws.
                        config.personCustomField!![posi].selectedValue= arrayListPersonCustomField[posi].selectedValue
                        Dependencies.saveConfig(context,config)
                        param.onTextChange()
                    }

                    override fun afterTextChanged(s: Editable?) {
                    }
                })

        return view
    }
}
