/*
 * Runs the first screen for posting or editing a listing. It loads the category tree and walks the
 * user through a category dialog, an optional subcategory dialog and a listing shape dialog. It
 * also collects the title, specialization, location, per-slot prices and a free trial duration,
 * then hands a PostListingData to CreateListingTwoFragment. Selections form a chain: the category
 * dialog leads either to the subcategory dialog or straight to a shape request, and each shape
 * request can open the shape dialog, whose callback commits the chosen ids. In edit mode the
 * product passed in the arguments prefills the form, and once the tree and the shapes load, the
 * stored category, subcategory, shape and custom field values are selected again. Text edits and
 * picks feed nextButtonEnable, which keeps the next button dimmed until the required inputs are
 * present; goToNextStep repeats the checks with toasts.
 */
package com.valvovo.merchant.postListing

import android.annotation.SuppressLint
import android.app.Activity
import android.os.AsyncTask
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.google.android.gms.maps.model.LatLng
import com.google.android.material.textfield.TextInputEditText
import com.valvovo.merchant.Module.AppConfig.AppConfig
import com.valvovo.merchant.Module.AppConfig.BaseModel
import com.valvovo.merchant.Module.AppConfig.Category
import com.valvovo.merchant.Module.AppConfig.CustomPriceSlot
import com.valvovo.merchant.Module.AppConfig.ListingShape
import com.valvovo.merchant.Module.AppConfig.SubcategoriesModule
import com.valvovo.merchant.Module.AppConfig.product.ProductDescription
import com.valvovo.merchant.Module.poduct.Location
import com.valvovo.merchant.R
import com.valvovo.merchant.Utility.LocationUtils
import com.valvovo.merchant.Utility.Log
import com.valvovo.merchant.Utility.Utils
import com.valvovo.merchant.Utility.placeapi.CustomPlacemodel
import com.valvovo.merchant.appdata.Dependencies
import com.valvovo.merchant.listeners.OnListItemSelectedListeners
import com.valvovo.merchant.listeners.OnLocationSelectionListener
import com.valvovo.merchant.mapfiles.MapUtils
import com.valvovo.merchant.profile.SearchBottomSheetFragment
import com.valvovo.merchant.retrofit2.APIError
import com.valvovo.merchant.retrofit2.CommonParams
import com.valvovo.merchant.retrofit2.ResponseResolver
import com.valvovo.merchant.retrofit2.RestClient
import com.valvovo.merchant.structure.BaseFragment
import com.talreRix.models.AppConfig.CustomFieldOption
import com.talreRix.models.AppConfig.ListingCustomField

import java.util.ArrayList
import java.util.Locale
import java.util.Timer
import java.util.TimerTask

import kotlinx.android.synthetic.main.fragment_create_listing_one.*

class CreateListingOneFragment : BaseFragment(), OnLocationSelectionListener,TextWatcher {
    // Committed selection ids, where 0 means nothing is chosen. isSeletedcatId changes only in
    // setListingData, in the edit prefill and in the shape dialog callback. While the category
    // dialog is open it therefore still holds the previously committed category.
    private var isSeletedcatId = 0
    private var isSeletedcatShapeId = 0
    private var isSeletedSubCateId= 0
    // Root categories from the tree request. The category dialog callback indexes into this list
    // by position.
    private val arrayListCategory: ArrayList<Category> = ArrayList()
    private var selectedCategory: Category? = null
    private var selectedSubcategory: SubcategoriesModule? = null
    // Price per slot interval, filled from the tree response and updated in place by each slot
    // row's price field and checkbox. The same list object is handed to step two as
    // customPriceSlotList.
    private val customSlotPriceing = ArrayList<CustomPriceSlot>()
    // Tree response, which also supplies minPriceAsDouble for checkCustomPrice. It is non-null
    // only after apiGetCategory succeeds.
    private var catogeryAppConfig: AppConfig?=null
    // True when the picked category has no subcategories. The shape callback then hides the
    // subcategory label and resets its id to 0.
    private var isSubCatgerySkip = false
    // Holds one option per slot interval, with the interval in minutes as the id. It is the choice
    // list for the free trial duration.
    private val timeSlotList = ArrayList<CustomFieldOption>()
    // Dialogs are kept so allDialogDismiss can close every step of the chain once a shape is
    // picked.
    private var dialog: SelectCategoryFragment? = null
    private var dialogSubCat: SelectSubCategoryFragment? = null
    private var dialogServiceType: ServiceTypeFragment?=null

    // Listing shapes for the last id sent to getListingShapeApi. The list is cleared and refilled
    // on each successful response.
    private var arrayListSubCategory = ArrayList<ListingShape>()
    private var  dialogShape : SelectListingShapFragment?=null
    private var location = Location()
    private var postListingData = PostListingData()
    // Set only in edit mode. Every read in this class sits behind an isEditListing check.
    private lateinit var productDescription: ProductDescription
    var appointmentsAllowed = false
    var sessionsAllowed = false
    private lateinit var appConfig :AppConfig
    // Custom fields of the picked subcategory, or of the category when no subcategory is picked.
    // goToNextStep writes this list back into selectedCategory before passing it on.
    private var  selectedCustomeFieldList: ArrayList<ListingCustomField>? = null
    // Free trial length in minutes. It comes from the id of the chosen timeSlotList option, or
    // from demoDuration when editing.
    private  var freeDurationSlot=0
    // Preselection for the subcategory and shape dialogs. openCatogeyDialog copies the committed
    // ids here and resets them to 0 when a different category is picked. Re-picking the same
    // category therefore keeps its earlier subcategory and shape highlighted.
    var tempSubCatID=0
    var tempCatShapeId=0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_create_listing_one, container, false)
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Requires an arguments Bundle; a missing 'is_edit_listing' defaults to false, which means
        // a new listing.
        postListingData.isEditListing = arguments!!.getBoolean("is_edit_listing",false)
        appConfig = Dependencies.getConfig(baseActivity!!)
        tfListingTitle.hint = appConfig.listingLabel+" "+getString(R.string._title_min_2_chars)
        tvListingDeatils.text = appConfig.listingLabel+" "+getString(R.string.details)
        specializationLayout.hint = appConfig.specializationLabel
        // MapRemove
        if (Dependencies.getConfig(baseActivity!!).mapRemoved) {
            locationLayout.visibility = View.GONE
        } else {
            locationLayout.visibility = View.VISIBLE
            // The device position seeds location, so a new listing has coordinates even if no
            // place is searched. onSelectedLocatoin replaces them.
            location.longitude = LocationUtils.getCurrentLocation(baseActivity!!).longitude
            location.latitude = LocationUtils.getCurrentLocation(baseActivity!!).latitude
            // Address lookup runs off the main thread. onPostExecute writes into locationET, and
            // that also triggers the debounced next-button check through the TextWatcher. An
            // edited listing keeps its own address.
            if (!postListingData.isEditListing) SetAddress().execute()
        }
        // Edit mode expects a ProductDescription under 'product_detail'. setListingData fills the
        // text fields now, while category, subcategory and shape are resolved later in
        // apiGetCategory and getListingShapeApi once their lists have loaded.
        if (postListingData.isEditListing) {
            productDescription = arguments!!.getSerializable("product_detail") as ProductDescription
            postListingData.productDescription = productDescription
            appointmentsAllowed = productDescription.appointmentsAllowed
            sessionsAllowed = productDescription.sessionsAllowed
            setListingData()
            stepTV.text = getString(R.string.edit_) +" "+Dependencies.getConfig(activity!!).listingLabel
            customTimeSlotLL.visibility = View.VISIBLE
        } else
        {
            stepTV.text = Dependencies.getConfig(activity!!).postNewListingButton
        }
        // One onClick handles all of these views. Tapping locationET or durationET opens a picker
        // instead of editing text.
        Utils.setOnClickListener(this, categoryRL, subCategoryRL,nextBT,serviceTypeRL,subListingShapeRL,locationET,durationET,backIV)
        // Must run before any selection dialog is used, since the dialogs read arrayListCategory,
        // the slot lists and the category config that this request fills.
        apiGetCategory()
        customConsultFreeTV.text = "${getString(R.string.consultation_fee_per_hour)} (${Dependencies.getCurrencySymbol(activity!!)})"
        myTextWatcher()
        // Shows the trial section when the config enables demos. A later shape pick can hide it
        // again through setPrePaymnetOnline and uiChanges.
        freeTrialDuration(true)
    }
    // Shows or hides the free trial section. Hiding also unchecks the switch and clears the
    // duration, so goToNextStep then sends isTrailEnable false. When shown in edit mode, the
    // stored demo state is reloaded: a demoDuration of 30 puts 30 followed by the mins string in
    // durationET, while 0 leaves the field empty. Each call installs the switch listener again,
    // and that listener reruns the next-button check and toggles the duration row.
    private fun freeTrialDuration(isShow: Boolean) {
        if (appConfig.demoListingEnabled && isShow) {
            freetrialRRL.visibility = View.VISIBLE
            freetrialSC.setOnCheckedChangeListener { _, ischeck ->
                nextButtonEnable()
                if (ischeck) {
                    freeDurationRL.visibility = View.VISIBLE
                } else {
                    freeDurationRL.visibility = View.GONE
                }
            }
            if (postListingData.isEditListing){
                freeDurationSlot = productDescription.demoDuration ?:0
                freetrialSC.isChecked = productDescription.enabledDemo ?:false
                if (productDescription.demoDuration > 0){
                    durationET.setText("${productDescription.demoDuration} ${getString(R.string.mins)}")
                }else{
                    durationET.setText("")
                }
            }
        }else{
            freetrialRRL.visibility = View.GONE
            freetrialSC.isChecked = false
            durationET.setText("")
        }
    }

    // Resolves the device position to an address on a background thread. onPostExecute then writes
    // the address into locationET on the main thread.
    private inner class SetAddress : AsyncTask<String, Void, String?>() {
        override fun doInBackground(vararg strings: String): String? {
            Log.i("doInBackground", "doInBackground")
            var currentLocation = LocationUtils.getCurrentLocation(baseActivity!!)
            currentLocation.latitude = currentLocation.latitude
            currentLocation.longitude = currentLocation.longitude
            return MapUtils.getGAPIAddress(baseActivity!!, LatLng(currentLocation.latitude, currentLocation.longitude));
        }
        @SuppressLint("SetTextI18n")
        override fun onPostExecute(address: String?) {
            Log.i("addresss===", address!!)
            locationET.setText(address)
        }
    }

    // Builds one row per entry in customSlotPriceing and fills timeSlotList. In edit mode without
    // custom pricing, prices come from the base price: slot i gets (i + 1) times
    // priceCentsAsDouble, so a base of 10.0 gives 10.0, 20.0, 30.0. A 120-minute slot instead
    // takes twice the previous slot's price, e.g. 40.0 after 20.0. With custom pricing, each slot
    // whose interval matches a stored entry is replaced by that entry.
    private fun customPriceSlotHandling() {
        if (postListingData.isEditListing) {
            if (!productDescription.customSlotPricingEnabled) {
                for (i in 0 until customSlotPriceing.size) {
                    val data = customSlotPriceing[i]
                    if (customSlotPriceing[i].slotInterval == 120){
                        data.priceString = (2 * customSlotPriceing[i-1].price).toString()
                        data.price = 2 * customSlotPriceing[i-1].price
                    }else {
                        data.priceString = ((i + 1) * productDescription.priceCentsAsDouble).toString()
                        data.price = ((i + 1) * productDescription.priceCentsAsDouble)
                    }
                    customSlotPriceing[i] = data
                }
            } else {
                for (i in 0 until customSlotPriceing.size) {
                    for (j in productDescription.customSlotPricing.indices) {
                        if (productDescription.customSlotPricing[j].slotInterval == customSlotPriceing[i].slotInterval) {
                            val data = productDescription.customSlotPricing[j]
                            data.priceString = data.price.toString()
                            customSlotPriceing[i] = data
                        }
                    }
                }
            }
        }
        // Cleared because the loop below adds one option per slot again.
        timeSlotList.clear()

        for (i in 0 until customSlotPriceing.size) {
            val layout = layoutInflater.inflate(R.layout.price_slot_layout, null)
            // The row index is stored as a tag on both inputs, so their listeners can find their
            // slot in customSlotPriceing.
            layout.findViewById<TextInputEditText>(R.id.priceET).tag = i
            layout.findViewById<CheckBox>(R.id.checkbox).tag = i
            layout.findViewById<TextView>(R.id.currencyTV).text = Dependencies.getCurrencySymbol(activity!!)
            layout.findViewById<TextInputEditText>(R.id.priceET).setText(customSlotPriceing[i].price.toString())
            layout.findViewById<TextInputEditText>(R.id.priceET).isEnabled = customSlotPriceing[i].enabled
            layout.findViewById<TextView>(R.id.slotTime).text = "${customSlotPriceing[i].slotInterval} ${getString(R.string.mins)}"
            layout.findViewById<CheckBox>(R.id.checkbox).isChecked = customSlotPriceing[i].enabled
            layout.findViewById<TextInputEditText>(R.id.priceET).addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                // Writes the typed price into the slot. Empty text stores 0.0 with an empty
                // priceString, which checkCustomPrice rejects for an enabled slot. Text starting
                // with '.' stores 0 with priceString '0'. Any other text is parsed, e.g. '15'
                // gives 15.0 and priceString '15.0'. If parsing throws, the catch leaves the slot
                // unchanged.
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    try {
                        val pos = layout.findViewById<TextInputEditText>(R.id.priceET)
                            .tag as Int
                        val s = s.toString()
                        val data = customSlotPriceing[pos]
                        if (s.isEmpty()) {
                            data.price = 0.0
                            data.priceString = ""

                        } else {
                            if (!s[0].toString().equals(".0") && !s[0].toString().equals(".") && !s[0].toString().equals("0.")) {
                                data.price = s.toDouble()
                                data.priceString = data.price.toString()
                            } else {
                                data.price = 0.0
                                data.priceString = "0"
                            }
                        }
                        customSlotPriceing[pos] = data
                        com.valvovo.merchant.Utility.Log.e("Position", "pos==$pos")
                    } catch (e: Exception) {
                    }
                }

                override fun afterTextChanged(s: Editable?) {

                }
            })
            // On an edited listing, unchecking a slot that was enabled needs server approval
            // first. Any other change is applied at once.
            layout.findViewById<CheckBox>(R.id.checkbox).setOnCheckedChangeListener { p0, p1 ->
                val pos = layout.findViewById<CheckBox>(R.id.checkbox)
                    .tag as Int
                val data = customSlotPriceing[pos]
                if (postListingData.isEditListing && !p1 && data.enabled) {
                    checkSlotUnderPackage(layout,customSlotPriceing,p1)
                } else {
                    checkboxEnable(layout,customSlotPriceing,p1)
                }
            }

            // Mirrors each slot into timeSlotList, so the trial duration can only be one of the
            // slot intervals.
            val customFieldOption=CustomFieldOption()
            customFieldOption.id=customSlotPriceing[i].slotInterval
            customFieldOption.title="${customSlotPriceing[i].slotInterval} ${getString(R.string.mins)}"
            timeSlotList.add(customFieldOption)
            // Rows are appended to customTimeSlotLL; apiGetCategory, the only caller, runs once
            // from onViewCreated, so one row is added per slot.
            customTimeSlotLL.addView(layout)
        }
    }
    // Asks the server whether this slot interval may be disabled for the edited listing. If
    // unmarkAllowed is true, the uncheck is applied. Otherwise the server message is shown and the
    // slot is marked enabled again. Setting isChecked back to true fires the checkbox listener
    // again with p1 true, which goes to checkboxEnable and re-enables the price field.
    private fun checkSlotUnderPackage(layout: View?, customSlotPriceing: ArrayList<CustomPriceSlot>, p1: Boolean) {
        val pos = layout!!.findViewById<CheckBox>(R.id.checkbox)
            .tag as Int
        val data = customSlotPriceing[pos]
        val params = CommonParams.Builder()
            .add("slot_interval",data.slotInterval)
            .add("listing_id",postListingData.productDescription.listingId!!)
            .build()
        RestClient.getApiInterface(baseActivity!!).getCheckSlotEnable(params.map,getHeaderValues()).enqueue(object : ResponseResolver<BaseModel>(baseActivity!! as Activity?,true,true){
            override fun success(responseModel: BaseModel?) {
                if (responseModel!!.unmarkAllowed) {
                    checkboxEnable(layout,customSlotPriceing,p1)
                } else {
                    showToast(responseModel.message)
                    data.enabled = true
                    customSlotPriceing[pos] = data
                    layout.findViewById<CheckBox>(R.id.checkbox).isChecked = true
                }
            }
            override fun failure(error: APIError?) {
                showToast(error!!.message)
            }

        })
    }

    // Copies the checkbox state into the slot's enabled flag and enables or disables its price
    // field to match. checkCustomPrice skips disabled slots.
    private fun checkboxEnable(layout: View, customSlotPriceing: ArrayList<CustomPriceSlot>, p1: Boolean) {
        val pos = layout.findViewById<CheckBox>(R.id.checkbox)
            .tag as Int
        val data = customSlotPriceing[pos]
        data.enabled = p1
        customSlotPriceing[pos] = data
        layout.findViewById<TextInputEditText>(R.id.priceET).isEnabled = p1
    }

    // Debounce timer for the text fields. It is replaced on every edit because a cancelled
    // java.util.Timer cannot schedule new tasks.
    private var timer = Timer()
    private val DELAY = 500L
    private fun myTextWatcher(){
        titleET.addTextChangedListener(this)
        specializationET.addTextChangedListener(this)
        locationET.addTextChangedListener(this)
    }
    // Each change cancels the pending check and schedules a new one 500 ms later, so typing runs
    // nextButtonEnable once after a pause. The TimerTask runs on the timer's own thread, which is
    // why nextButtonEnable posts its work to the UI thread.
    override fun afterTextChanged(s: Editable?) {
        timer.cancel()
        timer = Timer()
        timer.schedule(object : TimerTask() {
            override fun run() {
                nextButtonEnable()
            }
        }, DELAY)

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }
     // Enables next only when all of these hold: the title has at least 2 characters; the
     // specialization and location fields are filled when visible; a category or shape id is
     // committed; the selected category has no subcategories or a subcategory id is set; and an
     // enabled trial has a duration. Until a category is picked, selectedCategory is null, so the
     // !! throws into the inner catch and the button keeps its current state.
     private fun nextButtonEnable() {
         try {
             // Called from the timer thread as well as the UI thread, so views are touched only
             // inside runOnUiThread.
             baseActivity!!.runOnUiThread {
                 try {
                     if (titleET.text!!.isNotEmpty() && titleET.text!!.toString().length >= 2
                         && !(specializationLayout.visibility == View.VISIBLE && specializationET!!.text.toString().isEmpty())
                         && !(locationLayout.visibility == View.VISIBLE && locationET!!.text.toString().isEmpty())
                         && (isSeletedcatId != 0 || isSeletedcatShapeId != 0)
                         && (selectedCategory!!.subCategories!!.size <= 0 || isSeletedSubCateId != 0)
                         && !(freetrialSC.isChecked && durationET.text.toString().isEmpty())) {
                         bottomRL.alpha = 1f
                         nextBT.isEnabled = true
                     } else {
                         bottomRL.alpha = 0.5f
                         nextBT.isEnabled = false
                     }
                 } catch (e: Exception) {
                 }
             }
         } catch (e: Exception) {
             e.printStackTrace()
         }
    }

    // Copies the edited listing into the form and state. The root category is parentCategoryId
    // when it is positive, otherwise categoryId: parent 5 with category 12 gives 5, and parent 0
    // with category 7 gives 7. location now refers to the product's own Location object, so later
    // writes to location also change that object.
    @SuppressLint("SetTextI18n")
    private fun setListingData() {
        titleET.setText(productDescription.title)
        specializationET.setText(productDescription.specialization)
        locationET.setText(productDescription.location!!.address)
        location = productDescription.location!!
        isSeletedcatId = if(productDescription.parentCategoryId!! > 0){
            productDescription.parentCategoryId!!
        }else{
            productDescription.categoryId!!
        }
        isSeletedcatShapeId = productDescription.listingShapeId!!
        onlineSwitich.isChecked = productDescription.prePaymentEnabled
    }
    override fun onClick(v: View?) {
        when (v!!.id){
            R.id.backIV ->baseActivity!!.onBackPressed()
            R.id.categoryRL -> openCatogeyDialog()
            R.id.subCategoryRL -> openSubCatogery()
            R.id.subListingShapeRL -> openListingShapDialog(isSeletedcatShapeId)
            R.id.nextBT ->goToNextStep()
            R.id.locationET -> {
                val fragment = SearchBottomSheetFragment(this)
                fragment.show(childFragmentManager, fragment.tag)
            }
            R.id.durationET -> selectDuration()
        }
    }

    // Offers timeSlotList and stores the picked option's id, the slot interval in minutes, as
    // freeDurationSlot. The current value is passed as text for preselection. durationET is not
    // watched by the debounce, so the check is called directly.
    private fun selectDuration() {
        SingleSelectionFragment(timeSlotList, (object : OnListItemSelectedListeners {
            override fun onListItemSelected(item: String, arrayList: ArrayList<Any>?, postion: Int) {
                freeDurationSlot = timeSlotList[postion].id!!
                durationET.setText(timeSlotList[postion].title)
                nextButtonEnable()
            }
        }),freeDurationSlot.toString(),"Duration").show(childFragmentManager,"")
    }

    // Called by SearchBottomSheetFragment with the picked place. The change to locationET also
    // schedules the debounced next-button check.
    override fun onSelectedLocatoin(locationnamr: String, latlong: CustomPlacemodel.Geometry) {
        locationET.setText(locationnamr)
        location.address = locationnamr
        location.googleAddress = locationnamr
        location.latitude = latlong.location.lat
        location.longitude = latlong.location.lng
    }
    // Validates in order and shows a toast for the first failure: category, then the subcategory
    // and shape labels when visible, title, specialization and location when visible, and finally
    // slot prices when the price section is shown. On success it fills postListingData and opens
    // CreateListingTwoFragment on the back stack, with selectedCategory and postListingData as
    // arguments.
    private fun goToNextStep() {
            if (selectCategoryTV.text.toString().isEmpty()) {
                showToast(getString(R.string.please_select_the_category))
                return
            } else if (subCategoryTV.visibility==View.VISIBLE && subCategoryTV.text.isEmpty()) {
                showToast("Please select sub category")
                return
            }
            else if (listingShapeCategoryTV.visibility==View.VISIBLE && listingShapeCategoryTV.text.isEmpty()) {
                showToast("Please select listing type category")
                return
            }
            else if (titleET.text!!.isEmpty()) {
                showToast("${appConfig.listingLabel}"+getString(R.string._title_is_required))
                return
            }
            else if (specializationLayout!!.visibility == View.VISIBLE && specializationET!!.text.toString().isEmpty()) {
                showToast(getString(R.string.please_enter) + " " +appConfig.specializationLabel)
                return
            } else if (locationLayout!!.visibility == View.VISIBLE && locationET!!.text.toString().isEmpty())
            {
               showToast("Please select location")
               return
            }
            else if (customPriceFields.visibility == View.VISIBLE && checkCustomPrice()) {
                return
            } else {
                // The category sent is the subcategory when one is set. For example, root 5 with
                // sub 12 sends 12, and root 7 with no sub sends 7.
                if (isSeletedSubCateId==0){
                    postListingData.categoryID = isSeletedcatId
                }else{
                    postListingData.categoryID = isSeletedSubCateId
                }
                // Step two receives custom fields through SelectedCategory, so the subcategory's
                // list is placed there when a subcategory was picked.
                selectedCategory!!.listingCustomFields = selectedCustomeFieldList
                postListingData.subcategoryID = isSeletedSubCateId
                postListingData.listingShapeCategoryID = isSeletedcatShapeId
                postListingData.listingTitle = titleET.text!!.toString()
                postListingData.specialization = specializationET.text.toString()
                postListingData.location = location
                // The address is taken from the field text, overriding whatever onSelectedLocatoin
                // or the edited product stored.
                postListingData.location!!.address = locationET.text.toString()
                postListingData.location!!.googleAddress = locationET.text.toString()
                postListingData.onlineSwitich = onlineSwitich.isChecked
                // customPriceSlot is always true, and the slot list is passed even when the price
                // section is hidden.
                postListingData.customPriceSlot = true
                postListingData.customPriceSlotList = customSlotPriceing
                postListingData.isTrailEnable = freetrialSC.isChecked
                postListingData.trialDuration = freeDurationSlot
                titleET.clearFocus()
                specializationET.clearFocus()
                Utils.hideSoftKeyboard(baseActivity!! as Activity)
                val fragment = CreateListingTwoFragment()
                val args = Bundle()
                args.putSerializable("SelectedCategory", selectedCategory)
                args.putSerializable("postListingData", postListingData)
                fragment.arguments = args
                addFragmentToBackStack(fragment, R.id.frameCreateListing)
            }
    }

    // Returns true to block the step. Only enabled slots are checked. The first one with an empty
    // priceString, or with a price below catogeryAppConfig.minPriceAsDouble, shows a toast and
    // ends the scan; for example, a minimum of 5.0 and a price of 3.0 blocks. If no slot is
    // enabled at all, flag stays true and the user is asked to select a time slot.
    private fun checkCustomPrice():Boolean {
        var isValues = false
        var flag = true
        for (i in 0 until customSlotPriceing.size){
            if (customSlotPriceing[i].enabled){
                flag = false
                if (customSlotPriceing[i].priceString!!.isEmpty()){
                    showToast(getString(R.string.please_enter_price))
                    isValues = true
                    break
                } else if (customSlotPriceing[i].price < catogeryAppConfig!!.minPriceAsDouble){
                     showToast(getString(R.string.please_enter_greater_than_or_equle)+" ${catogeryAppConfig!!.minPriceAsDouble}")
                    isValues = true
                    break
                }
            }
        }
        if (flag){
            showToast(getString(R.string.please_selct_time_slot))
            return true
        }
        return isValues

    }

    // Starts the selection chain. Picking a category sets selectedCategory and its custom fields
    // at once, but the committed ids change only when a shape is picked. If the picked id equals
    // the committed isSeletedcatId, the saved subcategory and shape stay as preselection;
    // otherwise both reset to 0. A category without subcategories goes straight to the shape
    // request, whose response opens the shape dialog.
    private fun openCatogeyDialog() {
        tempSubCatID=isSeletedSubCateId
        tempCatShapeId = isSeletedcatShapeId
        dialog = SelectCategoryFragment(arrayListCategory, (object : OnListItemSelectedListeners {
            override fun onListItemSelected(item: String, arrayListCategory: ArrayList<Any>?, postion: Int) {
                selectedCategory = this@CreateListingOneFragment.arrayListCategory[postion]
                selectedCustomeFieldList = selectedCategory!!.listingCustomFields
                if (selectedCategory!=null&&selectedCategory!!.id!=null&&selectedCategory!!.id == isSeletedcatId){

                }else{
                    tempSubCatID = 0
                    tempCatShapeId = 0
                }
                if (selectedCategory!!.subCategories!!.isEmpty()) {
                    isSubCatgerySkip = true
                    getListingShapeApi(selectedCategory!!.id!!,true)
                } else {
                    isSubCatgerySkip = false
                    openSubCatogery()
                }
            }
        }),isSeletedcatId)
        dialog!!.show(childFragmentManager,"")

    }

    // Lists the subcategories of selectedCategory with tempSubCatID preselected. A pick sets
    // isSeletedSubCateId and selectedSubcategory right away, then requests that subcategory's
    // shapes. The response opens the shape dialog.
    private fun openSubCatogery() {
        dialogSubCat =  SelectSubCategoryFragment(selectedCategory!!.subCategories,(object : OnListItemSelectedListeners {
            override fun onListItemSelected(item: String, arrayListCategory: ArrayList<Any>?, postion: Int) {
                isSeletedSubCateId = selectedCategory!!.subCategories!![postion].id!!
                selectedSubcategory = selectedCategory!!.subCategories!![postion]
                selectedCustomeFieldList = selectedSubcategory!!.listingCustomFields
                getListingShapeApi(isSeletedSubCateId,true)
            }
        }),tempSubCatID,selectedCategory!!.name)
        dialogSubCat!!.show(childFragmentManager,"")

    }

    private fun openServiceTypeDialog(serviceType :Int) {
        val subType: String? = if (selectedCategory!!.subCategories!!.isEmpty()) {
            selectedCategory!!.name
        } else {
            selectedSubcategory!!.name
        }
        dialogServiceType = ServiceTypeFragment((object : OnListItemSelectedListeners {
            override fun onListItemSelected(item: String, arrayListCategory: ArrayList<Any>?, postion: Int) {
                if (selectedCategory!!.subCategories!!.isEmpty()) {
                    getListingShapeApi(selectedCategory!!.id!!,true)
                } else {
                    getListingShapeApi(isSeletedSubCateId,true)
                }
            }
        }),serviceType,subType)
        dialogServiceType!!.show(childFragmentManager,"")
    }

    // Opens only after the category tree has loaded at least one category. A pick commits the
    // whole chain: the shape label and id, the category label and id, and the subcategory unless
    // the category had none. In that case the sub label is hidden and its id reset to 0. It then
    // applies the payment and price rules, refreshes the next button and closes every selection
    // dialog still open.
    private fun openListingShapDialog(listingShapeID: Int) {
        // subType titles the dialog. With isSeletedSubCateId at 0 the category name is used,
        // otherwise selectedSubcategory's name.
        val subType: String? = if (isSeletedSubCateId==0) {
            selectedCategory!!.name
        } else {
            selectedSubcategory!!.name
        }
        if (arrayListCategory.isNotEmpty()) {
            dialogShape = SelectListingShapFragment(arrayListSubCategory, object : OnListItemSelectedListeners {
                override fun onListItemSelected(item: String, arrayListCategory: ArrayList<Any>?, postion: Int) {
                    setCategoryShapeName(item)
                    setCategoryName(selectedCategory!!.name)
                    isSeletedcatId = selectedCategory!!.id!!
                    if (selectedSubcategory!=null && !isSubCatgerySkip) {
                        setSubCategoryName(selectedSubcategory!!.name)
                        isSeletedSubCateId  = selectedSubcategory!!.id!!
                    } else {
                        subCategoryTV.visibility = View.GONE
                        isSeletedSubCateId = 0
                        subCategoryTV.setText("")
                    }
                    isSeletedcatShapeId = arrayListSubCategory[postion].id!!
                    // setPrePaymnetOnline runs before uiChanges, so the trial section ends up as
                    // uiChanges leaves it. For example, a price-enabled shape shows the section
                    // even when online payments are not allowed.
                    setPrePaymnetOnline(arrayListSubCategory[postion])
                    uiChanges(postion)
                    nextButtonEnable()
                    allDialogDismiss()
                }
            },listingShapeID,subType)
            dialogShape!!.show(childFragmentManager,"")
        }
    }

    // A shape with priceEnabled shows the slot price section and the trial section. Otherwise both
    // are hidden, and goToNextStep then skips the price check.
    private fun uiChanges(postion: Int) {
        if (!arrayListSubCategory[postion].priceEnabled) {
            customPriceFields.visibility = View.GONE
            freeTrialDuration(false)
        } else if (arrayListSubCategory[postion].priceEnabled) {
            customPriceFields.visibility = View.VISIBLE
            freeTrialDuration(true)
        }
        stepUi()
    }

    // Shows '1/3' when the chosen custom field list has entries, otherwise '1/2'.
    // selectedCustomeFieldList must be non-null by this point.
    private fun stepUi() {
        if (selectedCustomeFieldList!!.size>0){
            stepTv.text = "1/3"
        }else{
            stepTv.text = "1/2"
        }
    }

    // Called only from the shape callback, so dialogShape is set. The other dialogs may never have
    // been opened, hence the null checks.
    private fun allDialogDismiss() {
        dialogShape!!.dismiss()
        if (dialog != null){dialog!!.dismiss()}
        if (dialogSubCat != null){dialogSubCat!!.dismiss()}
        if (dialogServiceType != null){dialogServiceType!!.dismiss()}
    }

    // Fills the label and gives it the rounded background with white text, marking it as chosen.
    @SuppressLint("SetTextI18n")
    private fun setCategoryName(name: String) {
        selectCategoryTV.text = name
        selectCategoryTV.background = ContextCompat.getDrawable(baseActivity!!, R.drawable.button_rounded)
        selectCategoryTV.setTextColor(ContextCompat.getColor(baseActivity!!, R.color.white))
    }
    @SuppressLint("SetTextI18n")
    private fun setServiceTypeName( name: String) {
        serviceTypeTV.visibility = View.VISIBLE
        serviceTypeTV.text = name
        serviceTypeTV.background = ContextCompat.getDrawable(baseActivity!!, R.drawable.button_rounded)
        serviceTypeTV.setTextColor(ContextCompat.getColor(baseActivity!!, R.color.white))
    }
    @SuppressLint("SetTextI18n")
    private fun setSubCategoryName(name: String) {
        subCategoryTV.visibility = View.VISIBLE
        subCategoryTV.text = name
        subCategoryTV.background = ContextCompat.getDrawable(baseActivity!!, R.drawable.button_rounded)
        subCategoryTV.setTextColor(ContextCompat.getColor(baseActivity!!, R.color.white))
    }
    // Unlike the other labels, the shape label keeps its background and uses black text.
    @SuppressLint("SetTextI18n")
    private fun setCategoryShapeName(name: String) {
        listingShapeCategoryTV.visibility = View.VISIBLE
        listingShapeCategoryTV.text = name
        listingShapeCategoryTV.setTextColor(ContextCompat.getColor(baseActivity!!, R.color.black))
    }

    // When the shape disallows online payments, the prepayment switch is turned off and its row
    // hidden, and the trial section is hidden. Otherwise the switch row is left as it was and the
    // trial section is shown if demos are enabled.
    private fun setPrePaymnetOnline(selectlistingShape: ListingShape) {
        if (selectlistingShape.allowOnlinePayments) {
            freeTrialDuration(true)
        } else {
            onlineSwitich.isChecked = false
            onlineRL.visibility = View.GONE
            freeTrialDuration(false)
        }

    }

    // Forces the stored app locale on the activity, then requests the category tree. On success it
    // stores categories and slot prices, builds the slot rows, shows or hides specialization, and
    // in edit mode restores the stored selections.
    private fun apiGetCategory(){
        val language = Dependencies.getLocale(baseActivity!!)
        val myLocale  = Locale(language)
        Utils.forceLocale(baseActivity!!, myLocale)
        RestClient.getApiInterface(baseActivity!!).getAllCategoryTree(getHeaderValues()).enqueue(object : ResponseResolver<BaseModel>(baseActivity!! as Activity?,true,true){
            override fun success(responseModel: BaseModel?) {
                catogeryAppConfig = responseModel!!.toResponseModel(AppConfig::class.java)
                if (catogeryAppConfig!!.categories != null)
                    arrayListCategory.addAll(catogeryAppConfig!!.categories!!)
                // addAll appends to the list, and this request runs only once, from onViewCreated.
                customSlotPriceing.addAll(catogeryAppConfig!!.customSlotPricings)
                customPriceSlotHandling()
                if (catogeryAppConfig!!.showSpecialization!!) {
                    specializationLayout.visibility = View.VISIBLE
                } else {
                    specializationLayout.visibility = View.GONE
                }
                // Finds the root category of the edited listing. rootID and subCatId use the same
                // split as setListingData: parent 5 with category 12 gives root 5 and sub 12, and
                // parent 0 with category 7 gives root 7 and sub -1, which matches no subcategory.
                if (postListingData.isEditListing) {
                    for (i in 0 until arrayListCategory.size) {
                        val rootID = if (productDescription.parentCategoryId!! > 0){
                            productDescription.parentCategoryId!!
                        }else{
                            productDescription.categoryId!!
                        }
                        val subCatId = if (productDescription.parentCategoryId!! > 0){
                            productDescription.categoryId!!
                        }else{
                            -1
                        }
                        if (arrayListCategory[i].id!=null&&arrayListCategory[i].id!! == rootID) {
                            arrayListCategory[i].isSelected = true
                            selectedCategory = arrayListCategory[i]
                            setCategoryName(arrayListCategory[i].name)
                            isSeletedcatId = arrayListCategory[i].id!!
                            selectedCustomeFieldList = selectedCategory!!.listingCustomFields
                            for (j in 0 until selectedCategory!!.subCategories!!.size){
                                if (selectedCategory!!.subCategories!![j].id!=null &&subCatId == selectedCategory!!.subCategories!![j].id){
                                    setSubCategoryName(selectedCategory!!.subCategories!![j].name)
                                    isSeletedSubCateId = selectedCategory!!.subCategories!![j].id!!
                                    selectedSubcategory = selectedCategory!!.subCategories!![j]
                                    selectedCustomeFieldList = selectedSubcategory!!.listingCustomFields
                                    break
                                }
                            }
                            // Copies saved values into the chosen custom field list by matching
                            // field ids, so step two starts from the listing's current values.
                            for (j in 0 until selectedCustomeFieldList!!.size) {
                                val customFieldID = selectedCustomeFieldList!![j].id
                                for (k in 0 until productDescription.customFieldValues!!.size){
                                    if(customFieldID == productDescription.customFieldValues!![k].customFieldId){
                                        selectedCustomeFieldList!![j].finalValue = productDescription.customFieldValues!![k].finalValue
                                        selectedCustomeFieldList!![j].customFieldId = productDescription.customFieldValues!![k].customFieldId
                                        selectedCustomeFieldList!![j].optionSelectedIds = productDescription.customFieldValues!![k].optionSelectedIds
                                    }
                                }
                            }
                            // Shapes for the root id are fetched without opening the dialog. The
                            // response selects the stored shape again and applies its price rules.
                            getListingShapeApi(isSeletedcatId,false)
                            stepUi()
                            break
                        }
                    }
                }
            }
            override fun failure(error: APIError?) {
                showToast(error!!.message)
            }
        }
        )}
     // Fetches the listing shapes for a category or subcategory id and replaces
     // arrayListSubCategory with them. In edit mode, when selectedCategory is the listing's parent
     // or own category, the stored listingShapeId is selected again and its payment and price
     // rules applied. With show true, the shape dialog then opens with tempCatShapeId preselected.
     private fun getListingShapeApi(catID: Int, show: Boolean) {
      val params = CommonParams.Builder()
          .add("category_id",catID)
          .add("session_token",Dependencies.getSessionToken(baseActivity!!)).build()
         val language = Dependencies.getLocale(baseActivity!!)
     val myLocale  = Locale(language)
     Utils.forceLocale(baseActivity!!, myLocale)
      RestClient.getApiInterface(baseActivity!!).getSubCategory(params.map,getHeaderValues()).enqueue(object :ResponseResolver<BaseModel>(baseActivity!! as Activity?,true,true){
          override fun success(responseModel: BaseModel?) {
              arrayListSubCategory.clear()
              val  catogeryAppConfig = responseModel!!.toResponseModel(Category::class.java)
              if (catogeryAppConfig.listingShapes != null)
                  arrayListSubCategory.addAll(catogeryAppConfig.listingShapes!!)
              if (postListingData.isEditListing) {
                  if (selectedCategory!=null && (selectedCategory!!.id == productDescription.parentCategoryId || selectedCategory!!.id == productDescription.categoryId)){
                      for (i in 0 until arrayListSubCategory.size) {
                          if (productDescription.listingShapeId == arrayListSubCategory[i].id) {
                              isSeletedcatShapeId = arrayListSubCategory[i].id!!
                              setCategoryShapeName(arrayListSubCategory[i].name!!)
                              setPrePaymnetOnline(arrayListSubCategory[i])
                              uiChanges(i)
                              break
                          }
                      }
                  }
              }
              if (show){
                  openListingShapDialog(tempCatShapeId)
              }
          }
          override fun failure(error: APIError?) {
              showToast(error!!.message)
          }

      }) }
}
