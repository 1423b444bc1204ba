/*
 * Builds one drop-down row for a custom field from an inflated layout that holds a label, a value
 * text and a Spinner, and serves four modes: posting or filtering a listing (render with a field),
 * a read-only display of a saved value, a sign-up form (renderSignUp) and editing a listing
 * (renderedit). Each render call keeps the lists and indices it is given in instance fields. The
 * Spinner's selection callback later uses them to write selection flags back into those same
 * option objects, so the caller's models change in place. Tapping the value row opens the Spinner,
 * and tvDropDownValue then shows the chosen title.
 */
package com.talreRix.CustomView.ProductPostingCustomView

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
import com.valvovo.merchant.Module.AppConfig.Category
import com.valvovo.merchant.Module.AppConfig.PersonCustomField
import com.valvovo.merchant.Module.poduct.CustomFieldValue
import com.valvovo.merchant.Utility.Utils
import com.valvovo.merchant.appdata.Dependencies
import com.valvovo.merchant.listeners.OnTextChangeListener
import com.talreRix.models.AppConfig.CustomFieldOption
import com.talreRix.models.AppConfig.ListingCustomField

/**
 * The class is its own Spinner listener for render and renderSignUp. renderedit replaces it with
 * an anonymous listener.
 */
class CustomFiledPostingDropDownView(var context: Context) : AdapterView.OnItemSelectedListener{
    /**
     * It is inflated with no parent, so the caller must add the returned view to a container.
     */
    private val view = LayoutInflater.from(context).inflate(R.layout.layout_custom_field_posting_drop_down_view, null)

    private val tvCustomFieldLabel: TextView = view.findViewById(R.id.tvCustomFieldLabel)
    private val tvRequired: TextView = view.findViewById(R.id.tvRequired)
    private val tvDropDownValue: TextView = view.findViewById(R.id.tvDropDownValue)
    private val rlDropDownVal: RelativeLayout = view.findViewById(R.id.rlDropDownVal)
    private val spnCustomFieldValues: Spinner = view.findViewById(R.id.spnCustomFieldValues)
    private val rlDropDownParent: RelativeLayout = view.findViewById(R.id.rlDropDownParent)
    private val vDownArrow: View = view.findViewById(R.id.vDownArrow)

    /**
     * categoryPosition and fieldPosition lead the non-sign-up listener to
     * arrayListCategory[categoryPosition].listingCustomFields[fieldPosition].customFieldOptions.
     */
    private var categoryPosition = 0
    private var fieldPosition = 0
    /**
     * Notified after each selection in the non-sign-up branch of onItemSelected.
     */
    private var param: OnTextChangeListener? = null
    private var isFilterActivity= false
    private var isFirstTime = false
    private var arrayListCategory: ArrayList<Category>? = null
    private var selectedCat: Category? = null
    private var isEditlisting = false
    private var isSignUpActivity = false
    private var arrayListPersonCustomField:ArrayList<PersonCustomField>? = null
    /**
     * Index into arrayListPersonCustomField of the field this row shows. It is read by the sign-up
     * branch of onItemSelected.
     */
    private var selectedPersonCustomFieldPosi=0

    /**
     * Posting or filter render. The listener later writes to the option list reached through
     * arrayListCategory[i].listingCustomFields[posi], not to listingCustomField directly, so the
     * two must refer to the same field.
     */
    fun render(
        i: Int,
        listingCustomField: ListingCustomField,
        arrayListCategory: java.util.ArrayList<Category>,
        posi: Int,
        param: OnTextChangeListener,
        isFilterActivity: Boolean
    ): View {

        tvCustomFieldLabel.text = listingCustomField.name
        this.arrayListCategory = arrayListCategory
        this.categoryPosition = i
        this.fieldPosition = posi
        this.param = param
        this.isFilterActivity = isFilterActivity
        this.isFirstTime = isFirstTime

        // The asterisk is added only for required fields outside the filter screen.
        if (listingCustomField.required) {
            if(!isFilterActivity){
                Utils.setAsterRistikMark(tvCustomFieldLabel ,tvCustomFieldLabel.text.toString())
            }
        }

        // The Spinner is opened from the visible value row instead of from its own view.
        rlDropDownVal.setOnClickListener {

            spnCustomFieldValues.performClick()
        }

        val customFieldOption = listingCustomField.customFieldOptions

        val customFieldOption1 = CustomFieldOption()

        // The placeholder goes into the shared option list itself at index 0, unless it is already
        // first, so rendering the same list again does not add a second one. For example, [Red,
        // Blue] becomes [Select one, Red, Blue], and Spinner position 1 is then Red.
        if (customFieldOption != null) {
            if (customFieldOption[0].title != "Select one") {
                customFieldOption1.title = "Select one"
                customFieldOption1.isSelected = false
                customFieldOption.add(0, customFieldOption1)
            }
        }

        // Filter mode uses lighter styling and shows the title of the applied option. The loop
        // overwrites on each match, so the last flagged option wins.
        if(isFilterActivity){
            tvCustomFieldLabel.textSize = 14F
            tvCustomFieldLabel.setTextColor(ContextCompat.getColor(context, R.color.text_light_color))
            tvDropDownValue.setTextColor(ContextCompat.getColor(context, R.color.et_hint_color))

            if(customFieldOption!=null) {
                for (i in customFieldOption.indices) {
                    if(customFieldOption[i].isFilterApplied) {
                        tvDropDownValue.text = customFieldOption[i].title
                    }
                }
            }
        }

        // The adapter is built from titles in list order, so a Spinner position equals an index in
        // customFieldOption. The !! throws when the field has no option list.
        val dropAdapter = ArrayAdapter(
            context,
            R.layout.layout_custom_field_drop_down_posting_list_item,
           customFieldOption!!.map{ it.title }.toTypedArray() )

        spnCustomFieldValues.adapter = dropAdapter
        // indexOfLast gives -1 when nothing is flagged, and 0 is the placeholder, so a selection
        // is restored only for a real option. For [Select one, Red, Blue] with Blue flagged,
        // position 2 is selected.
        if (isFilterActivity) customFieldOption.indexOfLast { it.isFilterApplied }.let { if (it > 0) spnCustomFieldValues.setSelection(it, false) }
        spnCustomFieldValues.onItemSelectedListener = this
        return view
    }

    /**
     * Read-only render. The parent is disabled, the arrow hidden and no click handler is set, so
     * the Spinner cannot be opened. It shows the first entry of finalValue, and !! throws if
     * finalValue is null.
     */
    fun render(customFieldValue:CustomFieldValue): View? {
        rlDropDownParent.isEnabled=false
        rlDropDownParent.isClickable=false
        tvCustomFieldLabel.text = customFieldValue.cname
        vDownArrow.visibility = View.GONE
        tvCustomFieldLabel.setTextSize(16F)
        tvDropDownValue.setTextColor(ContextCompat.getColor(context, R.color.grey_worm))
        tvDropDownValue.text = customFieldValue.finalValue!![0]

        return view
    }

    /**
     * Sign-up render. No placeholder is inserted, so Spinner position 0 is the first real option.
     * Setting isSignUpActivity routes onItemSelected to its sign-up branch.
     */
    fun renderSignUp(posi: Int, arrayListPersonCustomField: ArrayList<PersonCustomField>): View {
        isSignUpActivity = true
        this.arrayListPersonCustomField = arrayListPersonCustomField
        selectedPersonCustomFieldPosi = posi
        tvCustomFieldLabel.text = arrayListPersonCustomField[posi].name
        rlDropDownParent.isEnabled = true
        rlDropDownParent.isClickable = true
        rlDropDownVal.setOnClickListener {

            spnCustomFieldValues.performClick()
        }

        val customFieldOption = arrayListPersonCustomField[posi].customFieldOptions

        val dropAdapter = ArrayAdapter(
            context,
            R.layout.layout_custom_field_drop_down_posting_list_item,
            customFieldOption!!.map { it.title }.toTypedArray())

        spnCustomFieldValues.adapter = dropAdapter
        spnCustomFieldValues.onItemSelectedListener = this
        return view
    }

    /**
     * position indexes the same option list the adapter was built from. Which list that is depends
     * on the mode set by the last render call.
     */
    override fun onItemSelected(p0: AdapterView<*>?, p1: View?, position: Int, p3: Long) {

              if(isSignUpActivity){

                  if(arrayListPersonCustomField?.size!! > 0){
                      if(arrayListPersonCustomField!![selectedPersonCustomFieldPosi].customFieldOptions?.size!! > 0){

                          // Every option's isSignUpSelected is cleared and then the chosen one is
                          // set, so at most one stays flagged. For example, choosing position 2 of
                          // [A, B, C] leaves only C flagged.
                          arrayListPersonCustomField!![selectedPersonCustomFieldPosi].customFieldOptions?.forEach { it?.isSignUpSelected = false }
                          arrayListPersonCustomField!![selectedPersonCustomFieldPosi].customFieldOptions?.get(position)?.isSignUpSelected = true
                          tvDropDownValue.text = arrayListPersonCustomField!![selectedPersonCustomFieldPosi].customFieldOptions?.get(position)?.title
                          tvDropDownValue.setTextColor(ContextCompat.getColor(context, R.color.black))
                      }
                  }
              }else {
                  try {
                      if (isFilterActivity) {
                          // All isFilterApplied flags are cleared, then the chosen option is
                          // flagged unless it is the placeholder at 0. Picking Select one
                          // therefore removes this field's filter, and tvDropDownValue keeps its
                          // previous text.
                          arrayListCategory!![categoryPosition].listingCustomFields!![fieldPosition].customFieldOptions!!.forEach { it?.isFilterApplied = false }
                          arrayListCategory!![categoryPosition].listingCustomFields!![fieldPosition].customFieldOptions!![position]!!.isFilterApplied =
                              position != 0

                          tvDropDownValue.setTextColor(ContextCompat.getColor(context, R.color.black))

                          if (arrayListCategory!![categoryPosition].listingCustomFields!![fieldPosition].customFieldOptions!![position]!!.isFilterApplied) {
                              tvDropDownValue.text =
                                  arrayListCategory!![categoryPosition].listingCustomFields!![fieldPosition].customFieldOptions!![position]!!.title
                          }

                      } else {

                          // Position 0 clears the flag on the placeholder. Any other position sets
                          // the flag on the chosen entry, which sits at that position behind the
                          // placeholder.
                          if (position == 0) {
                              arrayListCategory!![categoryPosition].listingCustomFields!![fieldPosition].customFieldOptions!![0].isSelected =
                                  false
                          } else {
                              arrayListCategory!![categoryPosition].listingCustomFields!![fieldPosition].customFieldOptions!![position].isSelected =
                                  true
                          }
                          tvDropDownValue.text =
                              arrayListCategory!![categoryPosition].listingCustomFields!![fieldPosition].customFieldOptions!![position].title

                          if (position == 0) {
                              tvDropDownValue.setTextColor(ContextCompat.getColor(context, R.color.et_hint_color))
                          } else {
                              tvDropDownValue.setTextColor(ContextCompat.getColor(context, R.color.black))
                          }

                      }
                  } catch (e: Exception) {
                  }


                  // This runs after the try block even when that block threw, because the catch is
                  // empty. The whole category list is stored as the active filter, and then the
                  // listener is told something changed.
                  Dependencies.setActiveFilterList(context, arrayListCategory)
                  param?.onTextChange()
              }
    }

    override fun onNothingSelected(p0: AdapterView<*>?) {
    }


    /**
     * Edit-listing render. It inserts the placeholder the same way render does. The anonymous
     * listener set below writes into selectedCat instead of arrayListCategory and calls neither
     * Dependencies nor param.
     */
    fun renderedit(
        i: Int,
        listingCustomField: ListingCustomField,
        arrayListCategory: java.util.ArrayList<Category>,
        posi: Int,
        selectedCat: Category,
        param: OnTextChangeListener,
        isEditlisting: Boolean
    ): View? {

        tvCustomFieldLabel.text = listingCustomField.name
        this.arrayListCategory = arrayListCategory
        this.categoryPosition = i
        this.fieldPosition = posi
        this.selectedCat = selectedCat
        this.param = param
        this.isFilterActivity = isFilterActivity
        this.isFirstTime = isFirstTime
        this.isEditlisting = isEditlisting

        if (listingCustomField.required) {
            if(!isFilterActivity){
                Utils.setAsterRistikMark(tvCustomFieldLabel ,tvCustomFieldLabel.text.toString())
            }
        }

        // This black label color is overwritten by the lighter one further down when isEditlisting
        // is true.
        tvCustomFieldLabel.setTextColor(ContextCompat.getColor(context, R.color.black))
        rlDropDownVal.setOnClickListener {

            spnCustomFieldValues.performClick()
        }

        val customField = listingCustomField.customFieldOptions

        val customFieldOption1 = CustomFieldOption()

        if (customField != null) {
            if (customField[0].title != "Select one") {
                customFieldOption1.title = "Select one"
                customFieldOption1.isSelected = false
                customField.add(0, customFieldOption1)
            }
        }



        val dropAdapter = ArrayAdapter(
            context,
            R.layout.layout_custom_field_drop_down_posting_list_item,
            customField!!.map { it.title }.toTypedArray())

        spnCustomFieldValues.adapter = dropAdapter
        spnCustomFieldValues.onItemSelectedListener = this
        // This assignment replaces the listener set on the line above, so the class's
        // onItemSelected is not called for this row. The option list is reached as
        // selectedCat.listingCustomFields[categoryPosition], using the i argument as the index.
        spnCustomFieldValues.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parentView: AdapterView<*>,
                selectedItemView: View?,
                position: Int,
                id: Long
            ) {

                // Position 0 clears every isSelected flag in the list, not only the placeholder's.
                if (position == 0) {

                    selectedCat!!.listingCustomFields!![categoryPosition]!!.customFieldOptions!![0].isSelected =
                        false

                    for(i in 0 until selectedCat!!.listingCustomFields!![categoryPosition]!!.customFieldOptions!!.size){
                        selectedCat!!.listingCustomFields!![categoryPosition]!!.customFieldOptions!![i].isSelected =
                            false
                    }

                } else {

                    // Exactly the chosen option ends up with isSelected true. For example,
                    // choosing 2 in [Select one, Red, Blue] leaves only Blue selected.
                    for(i in 0 until selectedCat!!.listingCustomFields!![categoryPosition]!!.customFieldOptions!!.size){
                        if (i == position) {
                            selectedCat!!.listingCustomFields!![categoryPosition]!!.customFieldOptions!![i].isSelected =
                                true
                        } else {
                            selectedCat!!.listingCustomFields!![categoryPosition]!!.customFieldOptions!![i].isSelected =
                                false
                        }
                    }

                }
                tvDropDownValue.text =
                    selectedCat!!.listingCustomFields!![categoryPosition]!!.customFieldOptions!![position].title

                // The hint color marks the placeholder as not yet chosen, and black marks a real
                // choice.
                if (position == 0) {
                    tvDropDownValue.setTextColor(ContextCompat.getColor(context, R.color.et_hint_color))
                } else {
                    tvDropDownValue.setTextColor(ContextCompat.getColor(context, R.color.black))
                }
            }
            override fun onNothingSelected(adapterView: AdapterView<*>?) {

            }
        }
        // This restores a saved choice when editing. Each option with isSelected moves the Spinner
        // there without animation, so if several are flagged, the last one wins.
        if (isEditlisting==true) {
            tvCustomFieldLabel.textSize = 14F
            tvCustomFieldLabel.setTextColor(ContextCompat.getColor(context, R.color.text_light_color))
            tvDropDownValue.setTextColor(ContextCompat.getColor(context, R.color.et_hint_color))

            for (i in customField.indices) {
                if(customField[i]!!.isSelected) {
                    if (i >= 0 && customField.size > i) tvDropDownValue.text = customField[i].title
                    spnCustomFieldValues.setSelection(i, false)
                }
            }
        }
        return view
    }

}
