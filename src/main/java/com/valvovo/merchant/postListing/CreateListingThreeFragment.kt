/*
 * Builds one step of the listing form from the selected category's custom fields and turns the
 * values entered into a JSON object for posting. onViewCreated reads the listing data and the
 * category from the fragment arguments. It then appends one inflated input view per field, in list
 * order, to customeFieldsLL. Each input writes its current value into a map keyed by id strings,
 * through text watchers, a date picker callback or single and multiple selection dialogs. When the
 * next button is tapped, validationCustomeFields walks the same field list and checks the required
 * and range rules against those maps. It then either shows a toast and returns null, or returns
 * the JSON that is handed to postListingApi.
 */
package com.valvovo.merchant.postListing

import android.app.DatePickerDialog
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.valvovo.merchant.Module.AppConfig.Category
import com.valvovo.merchant.R
import com.valvovo.merchant.Utility.Log
import com.valvovo.merchant.Utility.Utils
import com.valvovo.merchant.appdata.Dependencies
import com.valvovo.merchant.customView.chipview.FlowLayout
import com.valvovo.merchant.customView.chipview.TagAdapter
import com.valvovo.merchant.customView.chipview.TagFlowLayout
import com.valvovo.merchant.listeners.OnListItemSelectedListeners
import com.valvovo.merchant.listeners.OnListMultipleItemSelectedListeners
import com.valvovo.merchant.structure.BaseFragment
import com.talreRix.models.AppConfig.CustomFieldOption
import com.talreRix.models.AppConfig.ListingCustomField

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import org.json.JSONArray
import org.json.JSONObject

/**
 * Holds the per-field input state for this step; the maps below are seeded as views are built,
 * updated as the user edits, and only read by validation on the next tap.
 */
class CreateListingThreeFragment : BaseFragment() {

    /**
     * Read from the arguments in onViewCreated; its listingCustomFields decide which inputs are
     * built.
     */
    var selectedCatogery: Category? = null
    /**
     * Copy of the category's fields; building and validation both iterate it, so they see the
     * fields in the same order.
     */
    var listingCustomFields: ArrayList<ListingCustomField>? = ArrayList()
    /**
     * Deserialized from the arguments; isEditListing switches the labels, and the object is passed
     * to postListingApi with the built JSON.
     */
    var postListingData: PostListingData = PostListingData()
    /**
     * Rebuilt from scratch at the start of every validation pass; holds field id strings mapped to
     * the values sent.
     */
    var emptyObject=JSONObject()
    /**
     * Checkbox field id mapped to the list of selected option id strings, not the display names.
     */
    var seletedDropDownHashMapList:HashMap<String, ArrayList<String>?> = HashMap()
    /**
     * Shared by TextField and DropdownField: maps the field id to the typed text or to the chosen
     * option id.
     */
    var seletedtextHashMap:HashMap<String,String> = HashMap()
    /**
     * Numeric field id mapped to the raw typed text, which is parsed only during validation.
     */
    var seletedNumber:HashMap<String,String> = HashMap()
    /**
     * Description field id mapped to the full text of its multi-line box.
     */
    var seletedtextDiscHashMap:HashMap<String,String> = HashMap()

    /**
     * Date field id mapped to a yyyy-MM-dd string; entries exist only for prefilled or picked
     * dates.
     */
    var selectDataHashMap:HashMap<String, String> =HashMap()

    /**
     * Only inflates the container; field views are added in onViewCreated because they need the
     * arguments and requireView().
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_create_listing_three, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both arguments must be present with these serializable types, otherwise the !! or the
        // cast throws while the view is created.
        postListingData= arguments!!.getSerializable("postListingData") as PostListingData
        selectedCatogery= arguments!!.getSerializable("SelectedCategory") as Category
        // The category's list must be non-null; its entries are copied so building and validating
        // walk the same fields.
        listingCustomFields!!.addAll(selectedCatogery!!.listingCustomFields!!)
        // Passes the next, previous and back views with this fragment to Utils.setOnClickListener;
        // onClick below handles their ids.
        Utils.setOnClickListener(this,requireView().findViewById<Button>(R.id.nextBT),requireView().findViewById<TextView>(R.id.previousTV),requireView().findViewById<ImageView>(R.id.backIV))

        // isEditListing is compared with true, so null counts as a new listing; editing changes
        // the header and relabels the next button to save.
        if (postListingData.isEditListing == true) {
            requireView().findViewById<TextView>(R.id.stepTV).text = getString(R.string.edit_) + " " + Dependencies.getConfig(activity!!).listingLabel
            requireView().findViewById<Button>(R.id.nextBT).text=this.getString(R.string.save)
        } else {
            requireView().findViewById<TextView>(R.id.stepTV).text =Dependencies.getConfig(activity!!).postNewListingButton
        }

        // Each builder appends its view to customeFieldsLL and seeds its value map, so the form
        // follows the category's field order and validation finds entries.
        for (index in 0 until listingCustomFields!!.size){
            val customFiledData=listingCustomFields!![index]
            when (customFiledData.type) {
                "DropdownField" -> {
                    addDropDownField(customFiledData)
                }
                "NumericField" -> {
                    addNumberField(customFiledData)
                }
                "DescriptionField" ->{
                    addTextDiscriptionField(customFiledData)
                }
                "TextField" -> {
                    addTextField(customFiledData)
                }
                "CheckboxField" -> {
                    addCheckBox(customFiledData)
                }
                "DateField" ->{
                    addDateFields(customFiledData)
                }
                else -> {
                    print("x is neither 1 nor 2")
                }
            }
        }

    }

    /**
     * Back and previous both just delegate to the activity's back handling; only next leads to
     * validation.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            com.dietbuddy.expert.R.id.backIV-> {
                baseActivity!!.onBackPressed()
            }

            com.dietbuddy.expert.R.id.nextBT->{
                // On a failing field the first call shows its toast and returns null, so nothing
                // is posted; on success the object is rebuilt for the log and again for
                // postListingApi, each time with the same content.
                if(validationCustomeFields()!=null){
                    Log.e("json object==", ""+validationCustomeFields())
                    postListingApi(validationCustomeFields()!!,postListingData)
                }
            }
            com.dietbuddy.expert.R.id.previousTV->{
                baseActivity!!.onBackPressed()
            }
        }
    }


    /* Builds the JSON for the API from the entered custom field values, keyed by the field id.
    *
    * Returns null after showing a toast when a field fails validation.
    * */
    private fun validationCustomeFields():JSONObject?{
        // Resetting here means values from an earlier failed attempt are never carried over; every
        // call returns a new object.
        emptyObject=JSONObject()
        for (index in 0 until listingCustomFields!!.size){
            val customFiledData=listingCustomFields!![index]

            if(customFiledData.type=="NumericField"){
                if(numberValidation(customFiledData,emptyObject)){
                    return null
                }
            }
            else if(customFiledData.type=="TextField"){
                // This size check covers the map shared with dropdown fields, so it only fails
                // when no text or dropdown field has seeded an entry; getValue then reads this
                // field's own entry.
                if(seletedtextHashMap.size ==0) {
                    showToast(customFiledData.name + " " + this.getString(R.string.is_required))
                    return  null
                }
                val responseCustomFiled=seletedtextHashMap.getValue(customFiledData.id.toString())
                // A required text field is rejected when empty, while an optional one is sent even
                // when empty, as an empty string.
                if(customFiledData.required){
                    if(responseCustomFiled.isNullOrEmpty() ||responseCustomFiled=="" ){
                        showToast(customFiledData.name + " " + this.getString(R.string.is_required))
                        return  null
                    }
                    else{
                        emptyObject.put(customFiledData.id.toString(),responseCustomFiled)
                    }
                }else{
                    emptyObject.put(customFiledData.id.toString(),responseCustomFiled)
                }

            }
            else if(customFiledData.type=="DateField"){
                // selectDataHashMap only gets entries from a prefilled value or a picked date.
                // Until one exists, a required date field is rejected.
                if(selectDataHashMap.size ==0 && customFiledData.required) {
                    showToast(customFiledData.name + " " + this.getString(R.string.is_required))
                    return  null
                }
                // A date field with no entry reads as empty, even if another date field
                // has one.
                val responseCustomFiled=selectDataHashMap[customFiledData.id.toString()].orEmpty()
                if(customFiledData.required){
                    if(responseCustomFiled.isEmpty()){
                        showToast(customFiledData.name + " " + this.getString(R.string.is_required))
                        return  null
                    }
                    else{
                        // A stored yyyy-MM-dd value splits into three parts, giving keys "(1i)",
                        // "(2i)" and "(3i)" for year, month and day; count is shifted to one-based
                        // for the key and back for the index.
                        val cd = responseCustomFiled.split("-").toTypedArray()
                        val jsonObject = JSONObject()
                        for((count, _) in cd.withIndex()){
                            val count = count + 1
                            val key = "("+count+"i)"
                            jsonObject.put(key, cd[count-1])
                        }
                        emptyObject.put(customFiledData.id.toString(),jsonObject)
                    }
                }else if(responseCustomFiled.isNotEmpty()){
                    // This repeats the required branch, so an optional date, when set, is sent with the same
                    // "(ni)" part keys.
                    val cd = responseCustomFiled.split("-").toTypedArray()
                    val jsonObject = JSONObject()
                    for((count, _) in cd.withIndex()){
                        val count = count + 1
                        val key = "("+count+"i)"
                        jsonObject.put(key, cd[count-1])
                    }
                    emptyObject.put(customFiledData.id.toString(),jsonObject)
                }

            }
            else if(customFiledData.type=="CheckboxField"){
                val jsonArray = JSONArray()
                val selectMutipleSearchBase=seletedDropDownHashMapList[customFiledData.id.toString()]!!
                // An empty selection is rejected when the field is marked required.
                if( selectMutipleSearchBase.size==0 && customFiledData.required){
                    showToast(customFiledData.name + " " + this.getString(R.string.is_required))
                    return  null
                }
                // Example: options picked with ids 4 and 9 are stored as "4" and "9" and sent as
                // ["4","9"] under the field id; an optional field with nothing picked sends [].
                for (index in selectMutipleSearchBase.indices) {
                    jsonArray.put(selectMutipleSearchBase[index])
                }
                emptyObject.put(customFiledData.id.toString(),jsonArray)
            }

            else if(customFiledData.type=="DropdownField"){
                // Same shared-map size check as for text fields; the value read below is the
                // option id chosen in the dialog or prefilled, not the label shown in the box.
                if(seletedtextHashMap.size ==0) {
                    showToast(customFiledData.name + " " + this.getString(R.string.is_required))
                    return  null
                }
                val responseCustomFiled=seletedtextHashMap[customFiledData.id.toString()]
                // An optional dropdown left untouched is sent as the empty string it was seeded
                // with in addDropDownField.
                if(customFiledData.required){

                    if(responseCustomFiled.isNullOrEmpty() ||responseCustomFiled=="" ){
                        showToast(customFiledData.name + " " + this.getString(R.string.is_required))
                        return  null
                    }
                    else{
                        emptyObject.put(customFiledData.id.toString(),responseCustomFiled)
                    }
                }else{
                    emptyObject.put(customFiledData.id.toString(),responseCustomFiled)
                }

            }

            else if(customFiledData.type=="DescriptionField"){

                // Description values live in their own map; an empty map rejects the field
                // whatever its required flag, and the value is read by the field id.
                if(seletedtextDiscHashMap.size ==0) {
                    showToast(customFiledData.name + " " + this.getString(R.string.is_required))
                    return  null
                }
                val responseCustomFiled=seletedtextDiscHashMap.getValue(customFiledData.id.toString())
                if(customFiledData.required){
                    if(responseCustomFiled.isNullOrEmpty() ||responseCustomFiled=="" ){
                        showToast(customFiledData.name + " " + this.getString(R.string.is_required))
                        return  null
                    }
                    else{
                        emptyObject.put(customFiledData.id.toString(),responseCustomFiled)
                    }
                }else{
                    emptyObject.put(customFiledData.id.toString(),responseCustomFiled)
                }

            }

        }
        // Each field's value sits under its id string as a string, a JSON array or a part object,
        // depending on its type.
        return emptyObject

    }

    /**
     * Returns true when the field fails and a toast has been shown, or false after putting the raw
     * text into emptyObject under the field id.
     */
    private fun numberValidation(data: ListingCustomField, emptyObject: JSONObject): Boolean {
        // Unlike the other types, a numeric field with no map entry fails even when optional;
        // addNumberField seeds an entry for every numeric field.
        if(seletedNumber.isEmpty()){
            showToast(data.name + " " + this.getString(R.string.is_required))
            return  true
        }
        else if(!seletedNumber.containsKey(data.id.toString())){
            showToast(data.name + " " + this.getString(R.string.is_required))
            return  true
        }
        else{
            val responseCustomFiled=seletedNumber.getValue(data.id.toString())
            if(data.required){
                if(responseCustomFiled.isNullOrEmpty() ||responseCustomFiled=="" ){
                    showToast(data.name+" "+this.getString(R.string.is_required))
                    return true
                }
                // min and max must be set for a required numeric field, and both bounds are
                // inclusive: with min 1 and max 10, "10" passes while "12" fails because 10 <
                // 12.0.
                if(data.min!!>responseCustomFiled.toDouble()||data.max!!<responseCustomFiled.toDouble() ){
                    showToast(data.name+" "+this.getString(R.string.should_be_between)+" "+data.min + " - " + data.max )
                    return true
                }

            }else{
                // An optional number is range-checked only when something was typed, so an empty
                // optional value passes and is put as the empty string.
                if(!responseCustomFiled.isNullOrEmpty() &&responseCustomFiled!="" &&(data.min!!>responseCustomFiled.toDouble()||data.max!!<responseCustomFiled.toDouble()) ){
                    showToast(data.name+" "+this.getString(R.string.should_be_between)+" "+data.min + " - " + data.max )
                    return true
                }
            }
            // The text is put as typed, so the JSON carries a string such as "5" rather than a
            // number.
            emptyObject.put(data.id.toString(),responseCustomFiled)
        }
        return  false
    }


    /**
     * Builds a chip row for a checkbox field; tapping the row opens the multiple selection dialog,
     * and the selected option ids are kept in seletedDropDownHashMapList under the field id.
     */
    private fun addCheckBox(pos: ListingCustomField) {
        val inflater = LayoutInflater.from(baseActivity!!)
        val layoutView: View = inflater.inflate(R.layout.post_listing_checkbox, null)
        if (pos.required){
            layoutView.findViewById<TextView>(R.id.headerFields).text=pos.name
        }else{
            layoutView.findViewById<TextView>(R.id.headerFields).text=pos.name+" "+this.getString(R.string.option_)
        }

        // The tag carries the field id so the dialog callback can find the map entry from the view
        // alone.
        layoutView.findViewById<RelativeLayout>(R.id.chipLayoutRL).tag=pos.id.toString()
        // In edit mode the chips show the stored names from finalValue, while the map keeps the
        // matching ids from optionSelectedIds, which must be non-null whenever finalValue has
        // entries.
        if (pos.finalValue != null && pos.finalValue!!.isNotEmpty()) {
            val data=ArrayList<String>()
            val dataId=ArrayList<String>()
            data.addAll(pos.finalValue!!)
            for (j in 0 until pos.optionSelectedIds!!.size){
                dataId.add(pos.optionSelectedIds!![j].toString())
            }
            seletedDropDownHashMapList.put(pos.id.toString(), dataId)
            layoutView.findViewById<TextView>(R.id.selectTV).visibility=View.GONE
            layoutView.findViewById<TagFlowLayout>(R.id.chiplayout).visibility=View.VISIBLE
            layoutView.findViewById<TagFlowLayout>(R.id.chiplayout).setMaxSelectCount(10)
            // The chip adapter gets only the display names; the ids stay in the map for
            // validation.
            layoutView.findViewById<TagFlowLayout>(R.id.chiplayout).adapter = object : TagAdapter<String>(data as List<String>) {
                override fun getView(mFlowLayout: FlowLayout, position: Int, text: String): View {
                    val view: View = LayoutInflater.from(this@CreateListingThreeFragment.context).inflate(R.layout.chip_layout, mFlowLayout, false)
                    view.findViewById<TextView>(R.id.textview).text = text
                    return view
                }
            }
        } else {
            layoutView.findViewById<TextView>(R.id.selectTV).visibility=View.VISIBLE
            // An empty list is seeded so that validation can use !! on this key, and an untouched
            // required field fails as empty.
            seletedDropDownHashMapList.put(pos.id.toString(), ArrayList())
        }

        layoutView.findViewById<RelativeLayout>(R.id.chipLayoutRL).setOnClickListener {openMultiSelection(layoutView,pos)}
        requireView().findViewById<LinearLayout>(R.id.customeFieldsLL).addView(layoutView)
    }

    /**
     * The dialog gets the field's options, the currently stored ids and the field name; its
     * callback replaces the stored ids and rebuilds the chips from the returned names.
     */
    private fun openMultiSelection(view: View, pos: ListingCustomField) {
        val seletedName= ArrayList<String>()

        // The row's tag, set to the field id in addCheckBox, chooses which map entry is passed to
        // the dialog and which one the callback replaces.
        val seletedMarket: ArrayList<String>? = seletedDropDownHashMapList[view.findViewById<RelativeLayout>(R.id.chipLayoutRL).tag as String]
        val sortListNew_filters = pos.customFieldOptions
        val dialogFragment = MultiSelectionFragment(
            sortListNew_filters, object :
                OnListMultipleItemSelectedListeners {
                override fun onListItemSelected(
                    seletedName: ArrayList<String>?,
                    seletedId: ArrayList<String>?
                ) {
                    // The whole list is replaced, not merged, so the dialog's result becomes the
                    // full new selection.
                    seletedDropDownHashMapList[view.findViewById<RelativeLayout>(R.id.chipLayoutRL).tag as String] =  seletedId

                    // An empty selection hides the chips and shows the placeholder again, which
                    // then fails validation when the field is required.
                    if(seletedName!!.size==0){
                        view.findViewById<TextView>(R.id.selectTV).visibility=View.VISIBLE
                        view.findViewById<TagFlowLayout>(R.id.chiplayout).visibility=View.GONE
                        view.findViewById<TagFlowLayout>(R.id.chiplayout).removeAllViews()
                    } else{
                        view.findViewById<TextView>(R.id.selectTV).visibility=View.GONE
                        view.findViewById<TagFlowLayout>(R.id.chiplayout).visibility=View.VISIBLE
                        view.findViewById<TagFlowLayout>(R.id.chiplayout).setMaxSelectCount(10)
                        view.findViewById<TagFlowLayout>(R.id.chiplayout).adapter = object : TagAdapter<String>(seletedName as List<String>?) {
                            override fun getView(mFlowLayout: FlowLayout, position: Int, text: String): View {
                                val view: View = LayoutInflater.from(this@CreateListingThreeFragment.context).inflate(R.layout.chip_layout, mFlowLayout, false)
                                view.findViewById<TextView>(R.id.textview).text = text
                                return view
                            }
                        }

                    }

                }
            },seletedMarket,pos.name
        )
        // Shown through childFragmentManager, so the dialog is tied to this fragment.
        dialogFragment.show(childFragmentManager, "")

    }

    /**
     * Dropdown fields reuse the text input layout but are non-focusable and clickable, so a tap
     * opens the single selection dialog instead of the keyboard; the box shows the option label
     * while the map holds the option id.
     */
    private fun addDropDownField(pos: ListingCustomField) {
        val inflater = LayoutInflater.from(baseActivity!!)
        val layoutView: View = inflater.inflate(R.layout.post_listing_textview, null)

        if (pos.required){
            layoutView.findViewById<TextInputLayout>(R.id.textInput).hint = pos.name
        }else{
            layoutView.findViewById<TextInputLayout>(R.id.textInput).hint = pos.name+" "+this.getString(R.string.option_)
        }

        layoutView.findViewById<TextInputEditText>(R.id.fieldValueET).setCompoundDrawablesWithIntrinsicBounds( 0, 0, R.drawable.ic_next, 0 )
        layoutView.findViewById<TextInputEditText>(R.id.fieldValueET).tag=pos.id.toString()
        layoutView.findViewById<TextInputEditText>(R.id.fieldValueET).setSingleLine(true)
        layoutView.findViewById<TextInputEditText>(R.id.fieldValueET).isFocusable=false
        layoutView.findViewById<TextInputEditText>(R.id.fieldValueET).isClickable=true

        if (pos.finalValue != null){
            if(pos.finalValue!!.isNotEmpty()){
                layoutView.findViewById<TextInputEditText>(R.id.fieldValueET).setText(pos.finalValue?.get(0))
                // A prefilled dropdown shows the first stored name and stores the first selected
                // option id, so optionSelectedIds needs an element whenever finalValue has one.
                seletedtextHashMap.put(pos.customFieldId.toString(), pos.optionSelectedIds!![0]!!.toString())
            }else{
                // Seeding an empty string makes an untouched optional dropdown go out as "" and a
                // required one fail validation.
                seletedtextHashMap.put(pos.id.toString(), "")
            }
        }else{
            seletedtextHashMap.put(pos.id.toString(), "")
        }

        // The options list must be non-null for a dropdown field, or the tap throws.
        layoutView.findViewById<TextInputEditText>(R.id.fieldValueET).setOnClickListener { openSingleSelection(layoutView, pos.customFieldOptions!!,pos.name) }
        requireView().findViewById<LinearLayout>(R.id.customeFieldsLL).addView(layoutView)
    }

    /**
     * The callback maps the picked position back to customFieldOptions to store that option's id,
     * then shows the returned label; the stored id is passed to the dialog along with the title.
     */
    private fun openSingleSelection(viewChild: View, customFieldOptions: ArrayList<CustomFieldOption>,title:String?) {
        val dialogFragment = SingleSelectionFragment(customFieldOptions,object : OnListItemSelectedListeners {
                override fun onListItemSelected(item: String,arrayList: ArrayList<Any>?,postion:Int){
                    seletedtextHashMap[ viewChild.findViewById<TextInputEditText>(R.id.fieldValueET).tag  as String]=customFieldOptions[postion].id.toString()
                    viewChild.findViewById<TextInputEditText>(R.id.fieldValueET).setText(item)
                }
            },seletedtextHashMap[viewChild.findViewById<TextInputEditText>(R.id.fieldValueET).tag as String],title
        )

        // Shown through childFragmentManager, like the multiple selection dialog.
        dialogFragment.show(childFragmentManager, "")
    }



    /**
     * Each keystroke overwrites this field's entry in seletedtextHashMap under the id tag, so
     * validation sees the current text.
     */
    private fun addTextField(pos: ListingCustomField) {
        val inflater = LayoutInflater.from(baseActivity!!)
        val layoutView: View = inflater.inflate(R.layout.post_listing_textview, null)
        if (pos.required){
            layoutView.findViewById<TextInputLayout>(R.id.textInput).hint = pos.name
        }else{
            layoutView.findViewById<TextInputLayout>(R.id.textInput).hint = pos.name+" "+this.getString(R.string.option_)
        }
        layoutView.findViewById<TextInputEditText>(R.id.fieldValueET).tag=pos.id.toString()
        layoutView.findViewById<TextInputEditText>(R.id.fieldValueET).setSingleLine(true)
        if (pos.finalValue != null){
            if(pos.finalValue!!.isNotEmpty()){
                // A prefilled text field shows and stores the first value, so saving without edits
                // sends it back unchanged.
                layoutView.findViewById<TextInputEditText>(R.id.fieldValueET).setText(pos.finalValue?.get(0))
                seletedtextHashMap.put(pos.customFieldId.toString(), pos.finalValue?.get(0)!!)
            }else{
                seletedtextHashMap.put(pos.id.toString(), "")
            }
        }else{
            seletedtextHashMap.put(pos.id.toString(), "")
        }

        layoutView.findViewById<TextInputEditText>(R.id.fieldValueET).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
               // onTextChanged receives the whole current text in s, so storing it on every change
               // keeps the map in step with the box.
               seletedtextHashMap[ layoutView.findViewById<TextInputEditText>(R.id.fieldValueET).tag as String]=s.toString()
            }

            override fun afterTextChanged(s: Editable?) {}
        })
        // The listener runs on both gaining and losing focus and asks the input method to show the
        // keyboard each time.
        layoutView.findViewById<TextInputEditText>(R.id.fieldValueET).setOnFocusChangeListener {
            _, _ ->
            val imm = baseActivity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(layoutView.findViewById<TextInputEditText>(R.id.fieldValueET), 0) }

        requireView().findViewById<LinearLayout>(R.id.customeFieldsLL).addView(layoutView)
    }


    /**
     * Number fields show only the name as hint, without the optional suffix, and use number-class
     * input; the text is stored raw and only parsed as a double during validation.
     */
    private fun addNumberField(pos: ListingCustomField) {
        val inflater = LayoutInflater.from(baseActivity!!)
        val layoutView: View = inflater.inflate(R.layout.post_listing_textview, null)
        layoutView.findViewById<TextInputLayout>(R.id.textInput).hint = pos.name

        if (pos.finalValue != null){
            if(pos.finalValue!!.isNotEmpty()){
                layoutView.findViewById<TextInputEditText>(R.id.fieldValueET).setText(pos.finalValue?.get(0))
                seletedNumber.put(pos.customFieldId.toString(), pos.finalValue?.get(0)!!)
            }else{
                seletedNumber.put(pos.id.toString(), "")
            }
        }else{
            seletedNumber.put(pos.id.toString(), "")
        }
        // The tag is the id itself, not its string; the watcher calls toString on it so the key
        // matches customFiledData.id.toString() in validation.
        layoutView.findViewById<TextInputEditText>(R.id.fieldValueET).tag=pos.id
        layoutView.findViewById<TextInputEditText>(R.id.fieldValueET).inputType=InputType.TYPE_CLASS_NUMBER
        layoutView.findViewById<TextInputEditText>(R.id.fieldValueET).addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
            // Uses afterTextChanged instead of onTextChanged, as the text fields do; either way
            // the full current text is stored.
            override fun afterTextChanged(s: Editable?) {
                seletedNumber.put((layoutView.findViewById<TextInputEditText>(R.id.fieldValueET).tag).toString(), s.toString())
            }

        })

        layoutView.findViewById<TextInputEditText>(R.id.fieldValueET).setOnFocusChangeListener {
                _, _ ->
            val imm = baseActivity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(layoutView.findViewById<TextInputEditText>(R.id.fieldValueET), 0) }

        requireView().findViewById<LinearLayout>(R.id.customeFieldsLL).addView(layoutView)
    }

    /**
     * Description fields use their own layout, with a header label and a multi-line, top-aligned
     * box; their text goes to seletedtextDiscHashMap under the id tag.
     */
    private fun addTextDiscriptionField(pos: ListingCustomField) {
        val inflater = LayoutInflater.from(baseActivity!!)
        val layoutView: View = inflater.inflate(R.layout.layout_custom_field_two_textview, null)

        if (pos.required){
            layoutView.findViewById<TextView>(R.id.tvCustomFieldHeadName).text=pos.name
        }else{
            layoutView.findViewById<TextView>(R.id.tvCustomFieldHeadName).text=pos.name+" "+this.getString(R.string.option_)
        }


        // Here the id tag is a string, so the watcher uses it directly as the map key.
        layoutView.findViewById<EditText>(R.id.etCustomFieldValue).tag=pos.id.toString()
        layoutView.findViewById<EditText>(R.id.etCustomFieldValue).setBackgroundResource(android.R.drawable.editbox_background_normal)
        // setPadding takes raw pixels, so the spacing does not scale with screen density.
        layoutView.findViewById<EditText>(R.id.etCustomFieldValue).setPadding(23, 23, 15, 15);
        layoutView.findViewById<EditText>(R.id.etCustomFieldValue).gravity= Gravity.TOP
        layoutView.findViewById<EditText>(R.id.etCustomFieldValue).hint =this.getString(R.string.enter_here_)+" "+pos.name
        layoutView.findViewById<EditText>(R.id.etCustomFieldValue).minLines = 3
        layoutView.findViewById<EditText>(R.id.etCustomFieldValue).minLines = 8

        if (pos.finalValue != null){
            if(pos.finalValue!!.isNotEmpty()){
                layoutView.findViewById<EditText>(R.id.etCustomFieldValue).setText(pos.finalValue?.get(0))
                seletedtextDiscHashMap.put(pos.customFieldId.toString(), pos.finalValue?.get(0)!!)
            }else{
                seletedtextDiscHashMap.put(pos.id.toString(), "")
            }
        }else{
            seletedtextDiscHashMap.put(pos.id.toString(), "")
        }

        layoutView.findViewById<EditText>(R.id.etCustomFieldValue).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Same whole-text update as for text fields, repeated on every change.
                seletedtextDiscHashMap[ layoutView.findViewById<EditText>(R.id.etCustomFieldValue).tag as String]=s.toString()
            }

            override fun afterTextChanged(s: Editable?) {}
        })
        layoutView.findViewById<EditText>(R.id.etCustomFieldValue).setOnFocusChangeListener {
                _, _ ->
            val imm = baseActivity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(layoutView.findViewById<EditText>(R.id.etCustomFieldValue), 0) }

        requireView().findViewById<LinearLayout>(R.id.customeFieldsLL).addView(layoutView)

    }

    /**
     * Date fields are picked, not typed: the box is non-focusable and opens a date picker, showing
     * "dd MMM yyyy" in English while selectDataHashMap keeps "yyyy-MM-dd".
     */
    private fun addDateFields(pos: ListingCustomField) {
        val inflater = LayoutInflater.from(baseActivity!!)
        val layoutView: View = inflater.inflate(R.layout.post_listing_textview, null)

        if (pos.required){
            layoutView.findViewById<TextInputLayout>(R.id.textInput).hint = pos.name
        }else{
            layoutView.findViewById<TextInputLayout>(R.id.textInput).hint = pos.name+" "+this.getString(R.string.option_)
        }

        layoutView.findViewById<TextInputEditText>(R.id.fieldValueET).isFocusable=false
        layoutView.findViewById<TextInputEditText>(R.id.fieldValueET).isClickable=true
        // The tag is the raw id; keys are built with toString so they match those used in
        // validation.
        layoutView.findViewById<TextInputEditText>(R.id.fieldValueET).tag=pos.id
        val drawable: Drawable? = ContextCompat.getDrawable(baseActivity!!, R.drawable.ic_date)
        layoutView.findViewById<TextInputEditText>(R.id.fieldValueET).setCompoundDrawablesWithIntrinsicBounds( null, null, drawable, null )

        if (pos.finalValue != null){
            if(pos.finalValue!!.isNotEmpty()){
                // A prefilled value is parsed as yyyy-MM-dd and reformatted for display, and a
                // parse failure throws; the map keeps the raw finalValue so the value sent keeps
                // its yyyy-MM-dd shape.
                val format = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                val newDate = format.parse(pos.finalValue?.get(0).toString())
                val format1 = SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH)
                val date: String = format1.format(newDate!!)

                layoutView.findViewById<TextInputEditText>(R.id.fieldValueET).setText(date)
                selectDataHashMap.put(layoutView.findViewById<TextInputEditText>(R.id.fieldValueET).tag.toString(), pos.finalValue!![0])
            }
        }

        // The click handler passes the edit box itself, so the picker can read its text for the
        // start date and its tag for the map key.
        layoutView.findViewById<TextInputEditText>(R.id.fieldValueET).setOnClickListener { openDatePicker(layoutView.findViewById<TextInputEditText>(R.id.fieldValueET) as EditText) }
        requireView().findViewById<LinearLayout>(R.id.customeFieldsLL).addView(layoutView)
    }

    /**
     * Starts the picker on the date already shown, parsed back from the display text, or on today
     * when the box is empty.
     */
    private fun openDatePicker(etDateValue:EditText) {
        val myCalendar = Calendar.getInstance()
        if (etDateValue.text.isNullOrEmpty().not()) {
            val date = etDateValue.text.toString()
            val sdf = SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH)
            // Parsing uses the English locale because the box text was written with English month
            // names.
            myCalendar.time = sdf.parse(date)
        }
        val date = DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
            myCalendar[Calendar.YEAR] = year
            // monthOfYear arrives zero-based from the picker, matching Calendar.MONTH, so it is
            // set as is.
            myCalendar[Calendar.MONTH] = monthOfYear
            myCalendar[Calendar.DAY_OF_MONTH] = dayOfMonth
            val myFormat = "dd MMM yyyy"
            val sdf = SimpleDateFormat(myFormat, Locale.ENGLISH)

            val myFormat1 = "yyyy-MM-dd"
            val sdf1 = SimpleDateFormat(myFormat1, Locale.ENGLISH)
            etDateValue.setText(sdf.format(myCalendar.time))

            // Both formats read the same calendar, so the visible text and the stored value always
            // name the same day.
            val stDate1 = sdf1.format(myCalendar.time)
            selectDataHashMap[etDateValue.tag.toString()]=stDate1
        }
        val datePickerDialog = DatePickerDialog(baseActivity!!, date, myCalendar[Calendar.YEAR], myCalendar[Calendar.MONTH], myCalendar[Calendar.DAY_OF_MONTH])
        val datePickerMin = datePickerDialog.datePicker
        val calendar = Calendar.getInstance()
        // minDate is the current moment, so the picker offers no day before today.
        datePickerMin.minDate = calendar.timeInMillis
        datePickerDialog.show()
    }

}
