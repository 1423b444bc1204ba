/*
 * Builds one numeric custom-field row and wires it either to a min–max filter range or to a typed
 * value. The constructor inflates the layout and caches its child views. In filter mode, render
 * shows a range seekbar bounded by the field's min and max and writes the chosen range back into
 * the shared category list. Otherwise it copies each edit into the field's selectedValue.
 * renderSignUp drives the same typed input for a person field and saves each edit into the stored
 * config. After each change the list or config is stored through Dependencies, and the caller's
 * OnTextChangeListener is called.
 */
package com.valvovo.merchant.customView.ProductPostingCustomView

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarFinalValueListener
import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar
import com.crystal.crystalrangeseekbar.widgets.CrystalSeekbar
import com.valvovo.merchant.Module.AppConfig.Category
import com.valvovo.merchant.Module.AppConfig.PersonCustomField
import com.valvovo.merchant.R
import com.valvovo.merchant.Utility.Utils
import com.valvovo.merchant.appdata.Dependencies
import com.valvovo.merchant.listeners.OnTextChangeListener
import com.talreRix.models.AppConfig.ListingCustomField

class CustomFieldPostingNumericView (context: Context) {
    var context: Context
    /**
     * Inflated with a null parent, so the caller must attach the returned view to its own
     * container; both render methods return this same view.
     */
    private var view: View? = null
    private var tvHeadName: TextView? = null
    private var etNumericValue: EditText? = null
    private var etNumericvvalMax: EditText? = null
    private var etNumericValueset: EditText? = null
    private var rangeSeekBar: CrystalSeekbar? = null
    private var rangeSeekBarFilter: CrystalRangeSeekbar? = null
    private var llFilterNumericView: LinearLayout? = null
    private var etNumericValueFilter: EditText? = null;
    /**
     * Overwritten by render with its argument, so it reflects the mode of the most recent render
     * call.
     */
    private var isFilterActivity = false;


    init {
        this.context = context
        view =
            LayoutInflater.from(context).inflate(R.layout.layout_posting_custom_field_nummeric, null)
        tvHeadName = view!!.findViewById(R.id.tvHeadName)
        etNumericValue = view!!.findViewById(R.id.etNumericValue)
        etNumericvvalMax = view!!.findViewById(R.id.etNumericvvalMax)
        etNumericValueset = view!!.findViewById(R.id.etNumericValueset)
        rangeSeekBar = view!!.findViewById(R.id.rangeSeekBar)
        rangeSeekBarFilter = view!!.findViewById(R.id.rangeSeekBarFilter)
        llFilterNumericView = view!!.findViewById(R.id.llFilterNumericView)
        etNumericValueFilter = view!!.findViewById(R.id.etNumericValueFilter)


    }

    /**
     * position indexes arrayListCategory and posi indexes that category's listingCustomFields. The
     * filter branch and the watcher read and write the field through these indexes, not through
     * listingCustomField, so both must point at the entry being shown. value is used only outside
     * filter mode.
     */
    fun render(position: Int, listingCustomField: ListingCustomField, arrayListCategory: ArrayList<Category>, posi: Int, param: OnTextChangeListener, isFilterActivity: Boolean, value: String?): View? {
        tvHeadName!!.text = listingCustomField.name
        // The single-thumb bar is hidden in both modes; its colors are still set so it is styled
        // if shown elsewhere.
        rangeSeekBar?.visibility = View.GONE
        rangeSeekBar!!.setBarColor(ContextCompat.getColor(context!!, R.color.colorPrimary))
        etNumericValue!!.isClickable = true
        etNumericValue!!.isEnabled = true
        this.isFilterActivity = isFilterActivity
        if (isFilterActivity) {
            tvHeadName!!.textSize = 14f
            tvHeadName!!.setTextColor(ContextCompat.getColor(context!!, R.color.text_light_color))
            rangeSeekBar!!.visibility = View.GONE
            etNumericValue!!.visibility = View.GONE
            llFilterNumericView!!.visibility = View.VISIBLE

            etNumericValueFilter!!.setText(
                arrayListCategory?.get(position)?.listingCustomFields?.get(posi)?.min.toString() + "-" + arrayListCategory?.get(position)?.listingCustomFields?.get(posi)?.max.toString())
            // Both bounds are force-unwrapped after the safe-call chain, so a field with a null
            // min or max throws NullPointerException here.
            rangeSeekBarFilter!!.setMinValue(arrayListCategory?.get(position)?.listingCustomFields?.get(posi)?.min?.toFloat()!!)
            rangeSeekBarFilter!!.setMaxValue(arrayListCategory?.get(position)?.listingCustomFields?.get(posi)?.max?.toFloat()!!)
            // The text now holds only the lower bound, e.g. 10.0 for a min of 10.0, replacing the
            // "min-max" text set just above.
            etNumericValueFilter!!.setText(
                arrayListCategory?.get(position)?.listingCustomFields?.get(posi)?.min.toString())
            // Stores the list and notifies the caller at render time, before any drag has
            // happened.
            Dependencies.setActiveFilterList(context, arrayListCategory);
            param.onTextChange()

            rangeSeekBarFilter!!.setOnRangeSeekbarFinalValueListener(object :
                OnRangeSeekbarFinalValueListener {
                // Runs when the user releases a thumb. The chosen bounds replace the field's own
                // min and max, so dragging a 0–100 range to 20–60 stores 20.0 and 60.0, and the
                // next render bounds the bar at 20–60. The field is flagged as applied before the
                // list is stored again.
                override fun finalValue(minValue: Number, maxValue: Number) {
                    arrayListCategory?.get(position)?.listingCustomFields?.get(posi)?.min =
                        minValue.toDouble()

                    arrayListCategory?.get(position)?.listingCustomFields?.get(posi)?.max =
                        maxValue?.toDouble()

                    arrayListCategory?.get(position)?.listingCustomFields?.get(posi)
                        ?.isFilterApplied = true
                    etNumericValueFilter!!.setText(minValue.toString())
                    Dependencies.setActiveFilterList(context, arrayListCategory);
                    param.onTextChange()
                }
            })

            // Marks the whole category as filtered on every filter-mode render, whether or not a
            // thumb was moved.
            arrayListCategory.get(position).isFilterApplied = true;
        } else {


            if (listingCustomField.required) {
                // Only required fields get the marker appended to the heading text.
                Utils.setAsterRistikMark(tvHeadName!!, tvHeadName!!.text.toString());
            }


            rangeSeekBar!!.setLeftThumbColor(ContextCompat.getColor(context!!, R.color.colorPrimaryDark))
            rangeSeekBar!!.setCornerRadius(3f)
            rangeSeekBar!!.setBarHighlightColor(ContextCompat.getColor(context!!, R.color.category_text_color))

            // Both this branch and the next line set the same text, so the field shows value
            // either way; a null value shows as empty text.
            if (listingCustomField.isSelected != null && listingCustomField.isSelected!!){
                etNumericValueset!!.setText(value.toString())
            }


            // setText runs before the watcher below is added, so showing the initial value does
            // not write it back or notify the caller.
            etNumericValueset!!.setText(value ?: "")
            // Each keystroke writes the full current text into selectedValue of the indexed field,
            // then stores the category list and notifies the caller.
            etNumericValueset!!.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                    arrayListCategory?.get(position)?.listingCustomFields?.get(posi)
                        ?.selectedValue = s.toString()
                    Dependencies.setActiveFilterList(context, arrayListCategory);
                    param.onTextChange()
                }

                override fun afterTextChanged(editable: Editable?) {}
            })
        }

        return view
    }

    /**
     * posi indexes both arrayListPersonCustomField and the stored config's personCustomField, so
     * the two lists must line up. The heading is always marked required here.
     */
    fun renderSignUp(
        posi: Int, arrayListPersonCustomField: ArrayList<PersonCustomField>,
        param: OnTextChangeListener
    ): View? {
        tvHeadName!!.text = arrayListPersonCustomField[posi].name
        Utils.setAsterRistikMark(tvHeadName!!, tvHeadName!!.text.toString());
        rangeSeekBar!!.visibility = View.GONE
        etNumericValueset!!.isClickable = true
        etNumericValueset!!.isEnabled = true
        etNumericValueset!!.textSize = 16f
        etNumericValueset!!.addTextChangedListener(object : TextWatcher {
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
                // Reloads the config on every keystroke, updates the entry at posi and saves it
                // back, so the value persists per character. personCustomField must be non-null,
                // or !! throws.
                val config = Dependencies.getConfig(context)
                arrayListPersonCustomField[posi].selectedValue = charSequence.toString()
                config.personCustomField!![posi].selectedValue =
                    arrayListPersonCustomField.get(posi).selectedValue
                Dependencies.saveConfig(context, config)
                param.onTextChange()
            }

            override fun afterTextChanged(editable: Editable?) {}
        })
        return view
    }
}
