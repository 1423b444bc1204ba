/*
 * Runs the form for creating or editing a scheduled session. The user picks a category, a date, an
 * interval and then a slot, plus an enrollment value, a cover image and a price. Submitting sends
 * a "session" JSON object to either the create or the update endpoint. The choices are held in
 * shared fields: dateSelected, the interval field's tag, slotListList, selectedSlot, sessionImage,
 * categoryId and roomType. The order matters: the interval popup needs a date, the slot dialog
 * needs an interval and fetched slots, and the image must finish uploading so sessionImage holds a
 * URL. In edit mode the form is prefilled from the "sessionData" argument, and the category is
 * marked only after the category list arrives.
 */
package com.valvovo.merchant.homeTab.sessions

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.net.ParseException
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.github.dhaval2404.imagepicker.ImagePicker
import com.valvovo.merchant.Module.AppConfig.AppConfig
import com.valvovo.merchant.Module.AppConfig.BaseModel
import com.valvovo.merchant.Module.AppConfig.Category
import com.valvovo.merchant.Module.AppConfig.ListingSession
import com.valvovo.merchant.Module.AppConfig.SubcategoriesModule
import com.valvovo.merchant.Module.AppConfig.TimeSlotModel
import com.valvovo.merchant.Module.AppConfig.product.ProductDescription
import com.valvovo.merchant.Module.AppConfig.userdata.CustomerModel
import com.valvovo.merchant.R
import com.valvovo.merchant.Utility.DateUtils
import com.valvovo.merchant.Utility.Log
import com.valvovo.merchant.Utility.Utils
import com.valvovo.merchant.appdata.AppManager
import com.valvovo.merchant.appdata.Dependencies
import com.valvovo.merchant.appdata.Keys
import com.valvovo.merchant.listeners.OnListItemSelectedListeners
import com.valvovo.merchant.postListing.SelectCategoryFragment
import com.valvovo.merchant.postListing.SelectSubCategoryFragment
import com.valvovo.merchant.retrofit2.APIError
import com.valvovo.merchant.retrofit2.CommonParams
import com.valvovo.merchant.retrofit2.ResponseResolver
import com.valvovo.merchant.retrofit2.RestClient
import com.valvovo.merchant.structure.BaseFragment
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import com.talreRix.listeners.AWSUploadListener

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale

import kotlinx.android.synthetic.main.fragment_add_session.*

import org.json.JSONObject

class AddSessionFragment : BaseFragment() {
    /**
     * Loaded in onViewCreated before any label is built. Supplies sessionLabel for the texts and
     * allowGooglemeetSession for the tool choice.
     */
    private lateinit var  appConfig : AppConfig
    /**
     * Holds the picked file's local path, then the uploaded URL once the upload succeeds, or null
     * if it fails. In edit mode it starts as the existing cover URL. checkValidation only requires
     * it to be non-empty.
     */
    private var sessionImage:String?=null
    /**
     * Sent as session_category_id. It holds the subcategory id when one was chosen, otherwise the
     * top category id. It is set to null while a category that has subcategories waits for its
     * subcategory.
     */
    private var categoryId: Int? = null
    private var userData: CustomerModel?=null
    /**
     * Enrollment choices shown by enrollSelection. seleectedPostion is the checked index into this
     * array, and -1 means none is checked.
     */
    val listItems = arrayOf("5", "10", "15", "30", "45", "60","120")
    var seleectedPostion = -1
    var isEditSession: Boolean = false
    private var sessionData= ListingSession()
    /**
     * Index of the chosen slot in slotListList, passed to the slot dialog so it can mark the
     * choice. Reset to -1 when a new date is picked.
     */
    var selectiedIndex = -1
    /**
     * Its start and end time strings are appended to the chosen date and parsed with "h:mm a", so
     * they must be 12-hour times with an AM/PM marker.
     */
    var selectedSlot: TimeSlotModel = TimeSlotModel()
    /**
     * One Calendar per day, within the next 90 days, that falls on a weekday the user marked
     * unavailable. These days are disabled in the date picker.
     */
    private val blockedDays = ArrayList<Calendar>()
    /**
     * Slots for dateSelected at the current interval. getTimeSlotApi clears it and refills it when
     * its response arrives.
     */
    val slotListList = ArrayList<TimeSlotModel>()
    var listingDetail= ProductDescription()
    /**
     * The chosen date as "dd MMM yyyy" text. It stays empty until a date is picked, which blocks
     * the interval popup.
     */
    private var dateSelected = ""
    private var dialog: SelectCategoryFragment? = null
    private var dialogSubCat: SelectSubCategoryFragment? = null
    private var catogeryAppConfig:AppConfig?=null
    private val arrayListCategory = java.util.ArrayList<Category>()
    private var selectedCategory: Category?=null
    private var selectedSubcategory: SubcategoriesModule?=null
    /**
     * The communication tool: 1 is the default, 2 is rbZoom, 3 is rbDaily and 4 is googleMeetRB.
     * It is sent as room_type only when creating a session.
     */
    private var roomType: Int=1

    /**
     * The ids below are handed to the selection dialogs so they can mark the current choice. They
     * are reset when a different top category is picked.
     */
    private var isSeletedcatShapeId = 0
    private var isSubCatgerySkip = false
    private var isSeletedcatId = 0
    private var isSeletedSubCateId = 0
    val myFormat = "dd MMM yyyy" // mention the format you need
    val formatedDate = "yyyy-MM-dd"
    /**
     * Formats picker dates as a two-digit day, an English month abbreviation and a four-digit
     * year. The English locale keeps month names parseable by the fixed-locale parsers below.
     */
    val sdf = SimpleDateFormat(myFormat, Locale.ENGLISH)
    var popup=PopupWindow()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_add_session, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The user data and config must be loaded before the label and header setup below, because
        // both read them.
        userData = Dependencies.getCustomerInfo(getBaseActivity()!!)
        appConfig = Dependencies.getConfig(getBaseActivity()!!)
        // This fragment is the click listener for all these views; clicks are routed by id in
        // onClick.
        Utils.setOnClickListener(this, schedulingDate, sessionTimeInterval,
            sessionTimeTV, enrollET, savePBT, tvUpload,categoryRL,rbZoom,rbDaily,googleMeetRB,rbDefault)
        // setHeader appends the currency to the price label that setTerminologyText writes, so the
        // two must run in this order.
        setTerminologyText()
        setHeader()
        // The arguments bundle must be present, otherwise this line throws.
        isEditSession=arguments!!.getBoolean("isEdit", false)
        // In edit mode the category is marked from this request's success callback, because the
        // list is still empty at this point.
        categoryApi()
        // nonAvlWeekDays must not be null, since getBlockDates dereferences it.
        getBlockDates(userData!!.data!!.nonAvlWeekDays)
        if(isEditSession){
            setEditData()
        }
        // Each tool option is shown only when the user has that tool configured. Google Meet also
        // needs the app-wide flag.
        if(userData!!.data!!.zoomKeysAdded){
            llCommTool.visibility=View.VISIBLE
            rbZoom.visibility=View.VISIBLE
        }
        if(userData!!.data!!.dailykeysAdded){
            llCommTool.visibility=View.VISIBLE
            rbDaily.visibility=View.VISIBLE
        }
        if(appConfig.allowGooglemeetSession){
            if(userData!!.data!!.calendarEnabled){
                llCommTool.visibility=View.VISIBLE
                googleMeetRB.visibility=View.VISIBLE
            }
        }
        // Taken together, these branches show rbDefault exactly when at least one of the other
        // three options is visible. If none are visible, roomType stays 1.
        if(!userData!!.data!!.zoomKeysAdded) {
            if(!userData!!.data!!.dailykeysAdded) {
                if(appConfig.allowGooglemeetSession){
                    if(userData!!.data!!.calendarEnabled){
                        rbDefault.visibility=View.VISIBLE
                    }
                }
            }else{
                rbDefault.visibility=View.VISIBLE
            }
        }else{
            rbDefault.visibility=View.VISIBLE
        }
        // Let the description field scroll inside the parent scroll view
        etDescriptionContent.setOnTouchListener { v, event ->
            v.parent.requestDisallowInterceptTouchEvent(true)
            // Releasing on finger-up hands scroll gestures back to the parent. Returning false
            // lets the EditText still handle the touch.
            if ((event.action and MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                v.parent.requestDisallowInterceptTouchEvent(false)
            }
            false
        }
    }
    /**
     * Builds the field labels from the configurable sessionLabel plus string resources. For
     * example, a sessionLabel of "Class" yields "Class" followed by the name string as the name
     * hint.
     */
    private fun setTerminologyText() {
        tvSessionCategory.text=appConfig.sessionLabel + " " + getString(R.string.category)
        tfSessionName.hint =appConfig.sessionLabel+" "+getString(R.string.name)
        tfSessoinDuration.hint ="${getString(R.string.select_)} ${appConfig.sessionLabel} ${getString(R.string.duration)}"
        tfSessionTiming.hint ="${getString(R.string.select_)} ${appConfig.sessionLabel} ${getString(R.string.timing)}"
        tvSessionDisplayPic.text =appConfig.sessionLabel+ " "+ getString(R.string.display_picture)
        tvSessionDescription.text =appConfig.sessionLabel+ " "+getString(R.string.description)
        etDescriptionContent.hint =getString(R.string.description_about_this) + " "+ appConfig.sessionLabel +"..."
        allowOnlinePayment.text =getString(R.string.make_this_)+ " "+ appConfig.sessionLabel + getString(R.string.free)
        sessionPrice.text =appConfig.sessionLabel+ " "+ getString(R.string.price)
    }

    /**
     * Prefills the form from the serialized ListingSession. The UTC ISO start and end times are
     * converted to the date format and to "hh:mm aa" times with DateUtils.
     */
    private fun setEditData() {
        tvHeading.text=getString(R.string.edit_session)
        sessionData= arguments!!.getSerializable("sessionData") as ListingSession
        sessionNameTV.setText(sessionData.name)
        sessionImage=sessionData.coverPictureUrl
        categoryId=sessionData.parentId
        val predate =DateUtils.getFormattedDateUTC(sessionData.startTime!!, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'","dd MMM yyyy")
        schedulingDate.setText(predate)
        val pretime1 = DateUtils.getFormattedDateUTC(sessionData.startTime!!, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'","hh:mm aa")
        val pretime2 =DateUtils.getFormattedDateUTC(sessionData.endTime!!, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'","hh:mm aa")
        sessionTimeTV.setText(pretime1 + "-" + pretime2)
        enrollET.setText(sessionData.enrollBefore.toString())
        enterPriceET.setText(sessionData.price.toString())
        etDescriptionContent.setText(sessionData.description)
        Glide.with(activity!!).load(sessionData.coverPictureUrl).placeholder(R.drawable.default_image).into(ivSessionPicture)
        selectedSlot.startTime = pretime1
        selectedSlot.endTime = pretime2
        // The interval tag must be set before getTimeSlotApi, because that request sends the tag
        // as slot_interval.
        sessionTimeInterval.setText(sessionData.enrollmentTime.toString() +" "+ getString(R.string.mins))
        sessionTimeInterval.tag =sessionData.enrollmentTime
        // selectedSlot.startTime is already set here, so the slot fetch keeps the session's own
        // booked slot.
        dateSelected = predate
        getTimeSlotApi(predate)
        // indexOf returns -1 when enrollBefore is not one of listItems, which leaves no item
        // pre-checked in the enrollment dialog.
        seleectedPostion=listItems.indexOf(sessionData.enrollBefore.toString())
        if (sessionData.isFree){
            onlineSwitich.isChecked=true

        }
        // The stored room type is checked and all four radios are disabled and dimmed. The update
        // request never sends room_type, so the tool cannot change while editing.
        if (sessionData.roomType==2){
            rbZoom.isChecked=true
            roomType=2
            rbDefault.isEnabled=false
            rbDaily.isEnabled=false
            rbZoom.isEnabled=false
            googleMeetRB.isEnabled=false
            rbZoom.alpha= 0.5f
            rbDaily.alpha= 0.5f
            googleMeetRB.alpha= 0.5f
            rbDefault.alpha= 0.5f
        }else if(sessionData.roomType==3) {
            rbDaily.isChecked=true
            roomType=3
            rbDefault.isEnabled=false
            rbDaily.isEnabled=false
            rbZoom.isEnabled=false
            googleMeetRB.isEnabled=false
            rbZoom.alpha = 0.5f
            rbDaily.alpha = 0.5f
            googleMeetRB.alpha = 0.5f
            rbDefault.alpha = 0.5f
        } else if(sessionData.roomType==4) {
            googleMeetRB.isChecked=true
            roomType=4
            rbDefault.isEnabled=false
            rbDaily.isEnabled=false
            googleMeetRB.isEnabled=false
            rbZoom.isEnabled=false
            rbZoom.alpha = 0.5f
            rbDaily.alpha = 0.5f
            googleMeetRB.alpha = 0.5f
            rbDefault.alpha = 0.5f
        }else{
            rbDefault.isChecked=true
            roomType=1
            rbDefault.isEnabled=false
            rbDaily.isEnabled=false
            rbZoom.isEnabled=false
            googleMeetRB.isEnabled=false
            rbZoom.alpha= 0.5f
            rbDaily.alpha= 0.5f
            rbDefault.alpha= 0.5f
            googleMeetRB.alpha= 0.5f
        }

        // The price row is shown in edit mode whatever the free switch state.
        priceLL.visibility=View.VISIBLE
    }

    /**
     * Requests session categories with the session token and a locale. The locale is the stored
     * one if present, otherwise the config's default locale ident.
     */
    private fun categoryApi() {
        val createProduct = CommonParams.Builder().add("session_token", Dependencies.getSessionToken(activity!!))
            .add("locale", if (Dependencies.hasLocale(activity!!)) Dependencies
                .getLocale(activity!!) else Dependencies.getConfig(activity!!).defaultLocale!!.ident!!)
            .build()
        RestClient.getApiInterface(activity!!)
            .getSessionCategory(createProduct.map).enqueue(object : ResponseResolver<BaseModel>(activity!!, true, true) {
                override fun success(baseModel: BaseModel?) {
                    // The response is read as an AppConfig, and its sessionCategories are appended
                    // to arrayListCategory.
                    catogeryAppConfig = baseModel!!.toResponseModel(AppConfig::class.java)
                    if (catogeryAppConfig!!.sessionCategories != null) {
                        arrayListCategory.addAll(catogeryAppConfig!!.sessionCategories!!)
                    }
                    if (isEditSession) {
                        setCategoryData()
                    }
                }
                override fun failure(error: APIError?) {
                    showToast(error!!.message)
                }
            })
    }
    /**
     * Maps the stored ids to the two levels. If categoryId is positive, it is the top category and
     * parentId is the subcategory. Otherwise parentId is the top category and subId is -1. For
     * example, categoryId 12 with parentId 40 marks category 12 and subcategory 40, while
     * categoryId 0 with parentId 40 marks category 40 only.
     */
    private fun setCategoryData() {
        val catId = sessionData.categoryId
        val subCatId = sessionData.parentId
        val cateId = if (catId != null && catId > 0) catId else subCatId!!
        val subId = if (catId != null && catId > 0) subCatId!! else -1
        val arrayListCategorySize = arrayListCategory.size
        for (i in 0 until arrayListCategorySize) {
            if (arrayListCategory[i].id != null && arrayListCategory[i].id == cateId) {
                arrayListCategory[i].isSelected = true
                selectedCategory = arrayListCategory[i]
                setCategoryName(arrayListCategory[i].name)
                isSeletedcatId = arrayListCategory[i].id!!
                // A matched category must have a non-null subCategories list.
                val subCategory = selectedCategory!!.subCategories!!.size
                for (j in 0 until subCategory) {
                    if (selectedCategory!!.subCategories!![j].id != null && subId == selectedCategory!!.subCategories!![j].id) {
                        setSubCategoryName(selectedCategory!!.subCategories!![j].name)
                        isSeletedSubCateId = selectedCategory!!.subCategories!![j].id!!
                        selectedSubcategory = selectedCategory!!.subCategories!![j]
                        break
                    }
                }
                break
            }
        }
    }
    /**
     * Closes whichever selection dialogs are open; the category dialog stays open beneath the
     * subcategory one until this runs.
     */
    private fun allDialogDismiss() {
        dialog?.dismiss()
        dialogSubCat?.dismiss()
    }
    private fun setCategoryName(item: String?) {
        selectCategoryTV.text = item
        // The rounded background and white text mark that a category has been chosen.
        selectCategoryTV.background=ContextCompat.getDrawable(getBaseActivity()!!,R.drawable.button_rounded)
        selectCategoryTV.setTextColor(ContextCompat.getColor(getBaseActivity()!!,R.color.white))
    }

    private fun setSubCategoryName(item: String?) {
        subCategoryTV.visibility = View.VISIBLE
        subCategoryTV.text = item
    }

    /**
     * position indexes this fragment's own arrayListCategory. Picking a category other than the
     * one in isSeletedcatId resets the subcategory selection ids.
     */
    private fun openCatogeyDialog() {
        dialog =SelectCategoryFragment(arrayListCategory, object : OnListItemSelectedListeners {
            override fun onListItemSelected(item: String, arrayListCategory: java.util.ArrayList<Any>?, postion: Int) {
                this@AddSessionFragment.selectedCategory=this@AddSessionFragment.arrayListCategory[postion]
                if (selectedCategory!=null){
                    if (selectedCategory!!.id!=isSeletedcatId){
                        isSeletedSubCateId=0
                        isSeletedcatShapeId=0
                    }
                }
                // A category without subcategories is final: its own id becomes categoryId and the
                // dialogs close.
                if (selectedCategory!!.subCategories!!.isEmpty()) {

                    setCategoryName(selectedCategory!!.name)
                    subCategoryTV.visibility = View.GONE
                    categoryId = selectedCategory!!.id
                    isSeletedcatId = categoryId!!
                    isSubCatgerySkip = true
                    allDialogDismiss()
                }else{
                    categoryId = null
                    // Clearing the label makes checkValidation reject the form until a subcategory
                    // is chosen.
                    selectCategoryTV.text = ""
                    isSubCatgerySkip=false
                    openSubCatogery()
                }
            }
        },
            isSeletedcatId)
        dialog!!.show(childFragmentManager, "")
    }
    /**
     * The picked subcategory's id becomes categoryId, the parent stays as isSeletedcatId, and both
     * dialogs close.
     */
    private fun openSubCatogery() {
        dialogSubCat = SelectSubCategoryFragment(selectedCategory!!.subCategories,
            object : OnListItemSelectedListeners {
                override fun onListItemSelected(item: String, arrayListCategory: java.util.ArrayList<Any>?, postion: Int) {
                    isSeletedSubCateId=selectedCategory!!.subCategories!![postion].id!!
                    selectedSubcategory=selectedCategory!!.subCategories!![postion]
                    setCategoryName(selectedCategory!!.name)
                    setSubCategoryName(selectedSubcategory!!.name)
                    categoryId = selectedSubcategory!!.id
                    isSeletedcatId = selectedCategory!!.id!!
                    allDialogDismiss()
                }
            }, isSeletedSubCateId, selectedCategory!!.name)
        dialogSubCat!!.show(childFragmentManager, "")
    }
    /**
     * Walks 90 days starting today and maps Calendar weekdays to the list's numbering, where 1 is
     * Monday and 7 is Sunday. Matching days are collected. For example, [6, 7] blocks every
     * Saturday and Sunday in the range. An empty list leaves blockedDays untouched.
     */
    private fun getBlockDates(nonAvlWeekDays: java.util.ArrayList<Int>?) {
        if(nonAvlWeekDays!!.isNotEmpty()) {
            blockedDays.clear()
            val cal = Calendar.getInstance(Locale.ENGLISH)
            for (i in 0..89) {
                Log.e("days", cal.get(Calendar.DAY_OF_MONTH).toString() + "--" + cal.get(Calendar.DAY_OF_WEEK))
                if (if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY) nonAvlWeekDays.indexOf(1) != -1
                    else if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.TUESDAY)
                        nonAvlWeekDays.indexOf(2) != -1
                    else if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY)
                        nonAvlWeekDays.indexOf(3) != -1
                    else if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY)
                        nonAvlWeekDays.indexOf(4) != -1
                    else if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY)
                        nonAvlWeekDays.indexOf(5) != -1
                    else if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY)
                        nonAvlWeekDays.indexOf(6) != -1
                    else cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY && nonAvlWeekDays.indexOf(7) != -1
                ) {
                    // A fresh Calendar is stored for each day, because cal itself is advanced in
                    // place on every iteration.
                    val bookedTime = Calendar.getInstance(Locale.ENGLISH)
                    bookedTime.setTime(cal.time)
                    blockedDays.add(bookedTime)
                }
                cal.add(Calendar.DAY_OF_MONTH, 1)
            }
        }
    }

    /**
     * Appends the currency symbol to the price label in brackets. The switch listener shows the
     * price row when the switch is turned off but never hides it when turned on.
     */
    private fun setHeader() {
        tvHeading.text = getString(R.string.add) + " " + appConfig.sessionLabel
        llBack.visibility = View.VISIBLE
        sessionPrice.text =
           sessionPrice.text.toString()+" (" + Dependencies.getCurrencySymbol(activity!!) + ")"
        llBack.setOnClickListener {
            activity!!.onBackPressed()
        }
        onlineSwitich.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, ischeck: Boolean) {
                if (!ischeck) {
                    priceLL.visibility = View.VISIBLE
                }
            }
        })

    }


    override fun onClick(v: View?) {
        super.onClick(v)
        when (v!!.id) {
            R.id.schedulingDate -> {
                // Seven unavailable weekdays would leave no pickable day, so the picker is not
                // opened.
                if (userData!!.data!!.nonAvlWeekDays!!.size==7){
                    showToast("Working hours not set.")
                }else{
                    openCalendar(schedulingDate)
                }
            }
            R.id.sessionTimeTV -> openSlotDialog()
            R.id.sessionTimeInterval -> displayPopupWindow(v)
            R.id.enrollET -> enrollSelection()
            R.id.savePBT -> checkValidation()
            R.id.tvUpload -> setSessionImage()
            R.id.categoryRL -> {
                openCatogeyDialog()
            }
            // The radio buttons only record roomType; it is read later, and only by the create
            // request.
            R.id.rbZoom-> {
                roomType=2
            }
            R.id.rbDaily-> {
                roomType=3
            }
            R.id.googleMeetRB-> {
                roomType=4
            }
            R.id.rbDefault-> {
                roomType=1
            }
        }
    }
    /**
     * The picked image is cropped square and limited in size and resolution before
     * onActivityResult receives its path.
     */
    private fun setSessionImage() {
        // Request code PICKER_REQUEST_CODE must match the check in onActivityResult.
        ImagePicker.with(this)
            .cropSquare()
            .compress(1024)
            .maxResultSize(1080, 720)
            .start(Keys.Extras.PICKER_REQUEST_CODE)
    }

    /**
     * A single-choice list pre-checks seleectedPostion. Picking an item writes the value into
     * enrollET, stores its index and closes the dialog.
     */
    private fun enrollSelection() {
        val alertDialog = AlertDialog.Builder(getActivity()!!)
        alertDialog.setTitle(getString(R.string.choose_enrollment))
        alertDialog.setSingleChoiceItems(
            listItems, seleectedPostion,
            DialogInterface.OnClickListener { di, i ->
                seleectedPostion = i
                enrollET.setText(listItems.get(i))
                di.dismiss()
            })
        alertDialog.setNeutralButton(getString(R.string.dismusss),
            DialogInterface.OnClickListener { dialogInterface, _ -> dialogInterface.dismiss() })
        val dialoge = alertDialog.create()
        dialoge.show()
    }


    /**
     * The fields are checked in the order shown, and only the first empty one produces a toast.
     * The category check reads the label text, which is blank while a subcategory is pending.
     */
    private fun checkValidation() {
        val sessionName = sessionNameTV.text.toString().trim()
        val schedulingDate = schedulingDate.text.toString().trim()
        val sessionTimeTV = sessionTimeTV.text.toString().trim()
        val sessionTimeInterval = sessionTimeInterval.text.toString().trim()
        val sessionDescription = etDescriptionContent.text.toString().trim()
        val proce = enterPriceET.text.toString().trim()
        if(selectCategoryTV.text.toString().isEmpty()){
            showToast(getString(R.string.please_select_the_category))
        }else if (sessionName.isEmpty()) {
            Utils.showToast(activity!!, getString(R.string.please_enter)+" "+appConfig.sessionLabel+" "+getString(R.string.name))
        } else if (schedulingDate.isEmpty()) {
            Utils.showToast(activity!!, getString(R.string.please_select_schedule))
        } else if (sessionTimeInterval.isEmpty()) {
            Utils.showToast(activity!!, getString(R.string.please_select)+" "+appConfig.sessionLabel +" "+getString(R.string.time_interval))
        } else if (sessionTimeTV.isEmpty()) {
            Utils.showToast(activity!!, getString(R.string.please_select)+" "+appConfig.sessionLabel+" "+getString(R.string.time_slot))
        }  else if(sessionImage.isNullOrEmpty()) {
            Utils.showToast(activity!!, getString(R.string.please_add_image_for_your)+" "+appConfig.sessionLabel)
        }else if (sessionDescription.isEmpty()) {
            Utils.showToast(activity!!, getString(R.string.pleas_enter_description))
        } else if (proce.isEmpty()) {
            Utils.showToast(activity!!, getString(R.string.please_enter)+" "+appConfig.sessionLabel+" "+getString(R.string.price))
        }  else {
            // Only the exact texts "0" and "0.0" turn the free switch on, which then sends is_free
            // 1 with price 0.0.
            if (proce == "0" || proce =="0.0") onlineSwitich.isChecked = true
            val jsonObject = JSONObject()
            // Joins the date text and slot time and reformats them to "yyyy-MM-dd HH:mm:ss". For
            // example, a start of "02:30 PM" becomes "14:30:00". The value is null if parsing
            // fails.
            jsonObject.put("start_time", parseDateToddMMyyyy("$schedulingDate ${selectedSlot.startTime}"))
            jsonObject.put("end_time", parseDateToddMMyyyy("$schedulingDate ${selectedSlot.endTime}"))
            jsonObject.put("name", sessionName)
            jsonObject.put("offset", Utils.getCurrentTimezoneOffset())
            // enroll_before is sent from enrollET, or 5 when no value has been chosen.
            jsonObject.put("enroll_before", enrollET.text.toString().trim().toIntOrNull() ?: 5)

            jsonObject.put("price", proce.toDouble())
            jsonObject.put("price", proce.toDouble())
            jsonObject.put("session_category_id", categoryId)
            jsonObject.put("cover_picture_url", sessionImage)
            jsonObject.put("description", etDescriptionContent.text)
            // The interval is sent from the field's tag, which holds the raw config value rather
            // than the displayed "mins" text.
            jsonObject.put("slot_interval", this.sessionTimeInterval.tag)
            if (onlineSwitich.isChecked) {
                jsonObject.put("is_free", 1)
                jsonObject.put("price",0.0)
            } else {
                jsonObject.put("is_free", 0)
                jsonObject.put("price", proce.toDouble())
            }
            // Updates send the session id and no room_type. On success they return RESULT_OK to
            // the activity before going back.
            if (isEditSession){
                jsonObject.put("id", sessionData.id)
                val createProduct = CommonParams.Builder().addObj("session", jsonObject).buildObj()
                RestClient.getApiInterface(activity!!)
                    .updateSession(createProduct.objMap, getHeaderValues())
                    .enqueue(object : ResponseResolver<BaseModel>(activity!!, true, true) {
                        override fun success(baseModel: BaseModel) {
                            showToast(appConfig.sessionLabel+" "+getString(R.string.updated_successfully))
                            val intent = Intent()
                            activity!!.setResult(Activity.RESULT_OK, intent)
                            activity!!.onBackPressed()
                        }
                        override fun failure(error: APIError) {
                            Utils.showToast(activity!!, error.message)
                        }
                    })

            }else{
                // Only new sessions send room_type, taken from the radio choice or 1 by default.
                jsonObject.put("room_type", roomType)
                val createProduct = CommonParams.Builder().addObj("session", jsonObject).buildObj()
                RestClient.getApiInterface(activity!!)
                    .createSession(createProduct.objMap, getHeaderValues())
                    .enqueue(object : ResponseResolver<BaseModel>(activity!!, true, true) {
                        override fun success(baseModel: BaseModel) {
                            showToast(appConfig.sessionLabel+" "+getString(R.string.added_successfully))
                            activity!!.onBackPressed()
                        }
                        override fun failure(error: APIError) {
                            Utils.showToast(activity!!, error.message)
                        }
                    })
            }
        }
    }

    /**
     * Opens the slot picker only when an interval is set and slots are loaded. onSave stores the
     * slot and its index and fills the time field.
     */
    private fun openSlotDialog() {
        if (sessionTimeInterval.text!!.length>0 &&slotListList.size > 0) {
            val fr=ListingSlotFragment()
            val bundle = Bundle()
            bundle.putSerializable("slotList", slotListList)
            bundle.putInt("selectedindex",selectiedIndex)
            fr.setArguments(bundle)
            fr.show(childFragmentManager, "")
            fr.onCallBackListener(object : ListingSlotFragment.slotCallBack{
                override fun onSave(
                    selectionTimeSlot: TimeSlotModel,
                    i: Int
                ) {
                    selectedSlot = selectionTimeSlot
                    selectiedIndex = i
                    sessionTimeTV.setText(selectionTimeSlot.startTime +"-"+ selectionTimeSlot.endTime)
                    fr.dismiss()
                }
                override fun onCancel() {
                    fr.dismiss()
                }
            })
        }else{
            // An empty slot list after both a date and an interval are chosen is reported as fully
            // booked. This includes the time while the slot request is still pending, because that
            // request clears the list first.
            if(dateSelected.isNotEmpty() && sessionTimeInterval.text!!.length>0){
                Utils.showToast(activity!!, getString(R.string.all_slot_full_try_another_date))
            }else{
                Utils.showToast(activity!!, getString(R.string.please_select_time_interval))
            }
        }
    }

    /**
     * Picking a date clears the slot, the interval text and the slot index, because slots depend
     * on both. The interval must then be re-picked, which refetches slots for the new date.
     */
    private fun openCalendar(editText: EditText) {
        val myCalendar = Calendar.getInstance(Locale.ENGLISH)
        val dialog = DatePickerDialog.newInstance(DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
            myCalendar.set(Calendar.YEAR, year)
            myCalendar.set(Calendar.MONTH, monthOfYear)
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
            val selectedDate = sdf.format(myCalendar.time)
            sessionTimeTV.setText("")
            sessionTimeInterval.setText("")
            selectiedIndex = -1
            editText.setText(selectedDate)
            dateSelected = selectedDate
        }, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH))
        // Dates can be picked from today up to 89 days ahead
        val lastDate = Calendar.getInstance(Locale.ENGLISH)
        lastDate.time = Date()
        lastDate.add(Calendar.DAY_OF_MONTH, 89)
        // The range runs from now to 89 days ahead, matching the 90 days scanned by getBlockDates.
        dialog.setMinDate(Calendar.getInstance(Locale.ENGLISH))
        dialog.setMaxDate(lastDate)
        dialog.setLocale(Locale(Dependencies.getLocale(activity!!)))
        if (blockedDays.size > 0) {
            dialog.setDisabledDays(blockedDays.toTypedArray())
        }
        dialog.show(fragmentManager!!, "")
    }

    /**
     * Clears the list, sends the date as "yyyy-MM-dd" along with the timezone offset and the
     * interval tag, and keeps only the available slots. The edit exception compares raw start-time
     * strings.
     */
    private fun getTimeSlotApi(date: String) {
        slotListList.clear()
        val apiDate = getApiDateFromate(date)
        val params = CommonParams.Builder().add("date", apiDate)
            .add("offset", Utils.getCurrentTimezoneOffset())
            .add("slot_interval", sessionTimeInterval.tag)
            .build()
        RestClient.getApiInterface(activity!!)
            .getListingSlots(params.map, getHeaderValues())
            .enqueue(object : ResponseResolver<BaseModel>(activity!!, true, true) {
                override fun success(baseModel: BaseModel) {
                    val slots = baseModel.toResponseModel(Array<TimeSlotModel>::class.java)
                    if (slots.isNotEmpty()) {
                        for (slot in slots) {
                            // While editing, keep the session's own slot even though it is booked
                            if (isEditSession && selectedSlot.startTime.equals(slot.startTime)) {
                                slotListList.add(slot)
                            } else if (slot.available) {
                                slotListList.add(slot)
                            }
                        }
                    }
                }
                override fun failure(error: APIError) {
                    Utils.showToast(activity!!, error.message)
                }
            })
    }

    /**
     * Converts the "dd MMM yyyy" display date to the "yyyy-MM-dd" form the slot endpoint receives.
     */
    fun getApiDateFromate(mytime: String): String {
        val sdf = SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH)
        var date: Date? = null
        try {
            date = sdf.parse(mytime)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        // English locale keeps the digits ASCII whatever the device's default locale is.
        val dateTimeFormat = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
        val timeFormat = dateTimeFormat.format(date)
        return timeFormat
    }
    /**
     * Returns null when the text does not match "dd MMM yyyy h:mm a". That null then goes into the
     * request as the start or end time.
     */
    fun parseDateToddMMyyyy(time: String): String? {
        val inputPattern = "dd MMM yyyy h:mm a"
        val outputPattern = "yyyy-MM-dd HH:mm:ss"
        val inputFormat = SimpleDateFormat(inputPattern, Locale.ENGLISH)
        val outputFormat = SimpleDateFormat(outputPattern, Locale.ENGLISH)
        var str: String? = null
        try {
            val date = inputFormat.parse(time)
            str = outputFormat.format(date)
        } catch (e: java.text.ParseException) {
            e.printStackTrace()
        }
        return str
    }

    /**
     * Builds one row per configured slot interval, showing its integer value and the "mins"
     * string. The row equal to the current tag is highlighted. Each row's tag is its index, which
     * the click handler reads back.
     */
    private fun displayPopupWindow(anchorView: View) {
        if (dateSelected.isEmpty())
            Utils.showToast(activity!!,getString(R.string.please_select_date))
        else {

                popup=PopupWindow(getActivity()!!)
                val layout = layoutInflater.inflate(R.layout.session_time_interval_view, null)
                popup!!.setContentView(layout)
                popup!!.height = ViewGroup.LayoutParams.WRAP_CONTENT
                popup!!.width = ViewGroup.LayoutParams.WRAP_CONTENT
                popup!!.isOutsideTouchable = true
                popup!!.isFocusable = true
                var value= sessionTimeInterval.tag
                val timeSlotArray = Dependencies.getConfig(getBaseActivity()!!).slotIntervalsList!!
                for (i in 0 until timeSlotArray.size) {
                    val childlayout = layoutInflater.inflate(R.layout.time_text_view, null)
                    childlayout.findViewById<TextView>(R.id.textView).text= timeSlotArray[i].toInt().toString() + " " + getString(R.string.mins)
                    childlayout.findViewById<TextView>(R.id.textView).tag=i
                    if (value==timeSlotArray[i]) {
                        childlayout.findViewById<TextView>(R.id.textView).background=ContextCompat.getDrawable(getBaseActivity()!!,R.drawable.button_rounded)
                        childlayout.findViewById<TextView>(R.id.textView).setTextColor(ContextCompat.getColor(getBaseActivity()!!,R.color.white))
                    }
                    childlayout.findViewById<TextView>(R.id.textView).setOnClickListener {
                        val position = childlayout.findViewById<TextView>(R.id.textView).tag as Int
                        sessionTimeInterval.setText(timeSlotArray[position].toInt().toString()+" "+getString(R.string.mins))
                        // The tag is set before getTimeSlotApi, because that request reads the
                        // tag. The old slot text is cleared, since it belonged to the previous
                        // interval.
                        sessionTimeInterval.tag=timeSlotArray[position]
                        getTimeSlotApi(dateSelected)
                        sessionTimeTV.setText("")
                        popup!!.dismiss()
                    }
                    layout.findViewById<LinearLayout>(R.id.timeSlotLL).addView(childlayout)
                }
            // A background drawable is set so that touches outside the popup dismiss it.
            popup!!.setBackgroundDrawable(BitmapDrawable())
            popup!!.showAsDropDown(anchorView)
        }
    }

    /**
     * Runs during an image upload. Save is disabled because sessionImage still holds the local
     * path until the upload returns.
     */
    private fun progressShow() {
        progressLLL.visibility = View.VISIBLE
        tvUpload.visibility = View.GONE
        savePBT.alpha = 0.7f
        savePBT.isEnabled = false
    }

    private fun progressHide() {
        progressLLL.visibility = View.GONE
        tvUpload.visibility = View.VISIBLE
        savePBT.alpha = 1f
        savePBT.isEnabled = true
    }

    /**
     * Only picker results with data are handled. The preview is shown straight from the local
     * path, and then the upload starts.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == Keys.Extras.PICKER_REQUEST_CODE && data != null) {
            sessionImage = ImagePicker.getFilePath(data)
            if (!sessionImage.isNullOrEmpty()) {
                Glide.with(activity!!).load(sessionImage).placeholder(R.drawable.default_image)
                    .into(ivSessionPicture)
                apiCheckoutFileUpload(sessionImage)

            }
        }
    }
    /**
     * Uploads with the listing upload config from AppConfig, which must be non-null, and that
     * config's key. The listener's callbacks update sessionImage and re-enable saving in both
     * outcomes.
     */
    private fun apiCheckoutFileUpload(imagePath: String?) {
        progressShow()
        val llistingUploadConfig = Dependencies.getConfig(getBaseActivity()!!).llistingUploadConfig!!
        AppManager.getInstance().uploadFile(getBaseActivity()!!,
            llistingUploadConfig,
            imagePath!!,
            llistingUploadConfig.key,
            object : AWSUploadListener {
                // Only after this does sessionImage hold the URL that is sent. If the upload
                // fails, sessionImage is cleared.
                override fun onUploaded(url: String) {
                    progressHide()
                    sessionImage = url
                }

                override fun onError(error: String) {
                    sessionImage = null
                    showToast(getString(R.string.something_went_wrong))
                    progressHide()
                }
            })

    }

}
