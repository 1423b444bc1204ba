/*
 * Builds and submits a promo code form, either blank for a new code or prefilled from an
 * ExpertPromo passed in the arguments under "promoData". Taps on radio buttons, the spinner and
 * picker dialogs become string codes and ID lists in the fragment's fields, and onClick routes
 * each tap to the helper that updates those fields and the matching views. Start and end are
 * picked in a fixed order (start date, start time, end date, end time), and each accepted pick is
 * kept both as display text and as a UTC ISO string. Saving runs checkPromoData, where the first
 * failing check shows a toast; if all pass, createPromoApi posts an update or a create and, on
 * success, sets RESULT_OK and goes back.
 */
package com.valvovo.merchant.profile.promocode

import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.DatePicker
import android.widget.TimePicker
import android.widget.Toast

import com.valvovo.merchant.Module.AppConfig.AppConfig
import com.valvovo.merchant.Module.AppConfig.BaseModel
import com.valvovo.merchant.Module.AppConfig.promocode.ExpertPromo
import com.valvovo.merchant.Module.AppConfig.promocode.ListingCourses
import com.valvovo.merchant.R
import com.valvovo.merchant.Utility.DateUtils
import com.valvovo.merchant.Utility.Utils
import com.valvovo.merchant.appdata.Dependencies
import com.valvovo.merchant.appdata.Keys
import com.valvovo.merchant.listeners.OnListMultipleItemSelectedListeners
import com.valvovo.merchant.postListing.MultiSelectionFragment
import com.valvovo.merchant.retrofit2.APIError
import com.valvovo.merchant.retrofit2.CommonParams
import com.valvovo.merchant.retrofit2.ResponseResolver
import com.valvovo.merchant.retrofit2.RestClient
import com.valvovo.merchant.structure.BaseFragment
import com.talreRix.models.AppConfig.CustomFieldOption

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

import kotlinx.android.synthetic.main.fragment_promo_code.*

import org.json.JSONObject

/**
 * State that onClick and the picker callbacks change lives in the fields below, and checkPromoData
 * and createPromoApi read it back when saving.
 */
class AddPromoCodeFragment : BaseFragment() {

    /**
     * Percentage is "0" and flat is "1", set by percentDiscountUI and flatDiscountUI; "0" also
     * makes the max discount value required and sent.
     */
    private var promoType = "0"
    /**
     * Target sent as promo_for: "1" for listings and "2" for courses, set by applyOn.
     */
    private var promoFor = "1"
    /**
     * Code sent as promo_mode, mapped from the spinner's selected text: public "0", auto apply
     * "1", hidden "2".
     */
    private var promoMode = "0"
    /**
     * "0" applies to all items, "1" to chosen items and "2" to chosen categories; any value other
     * than "0" makes a selection in tvCategoryListing required.
     */
    private var promoApplicableType = "0"

    /**
     * Picker state as text. startDate and endDate are read back by splitting on "-", and startTime
     * and endTime by splitting on ":", so they must stay in year-month-day and hour-minute order;
     * an empty value makes the pickers open at today or at the current time.
     */
    private var startDate = ""
    private var endDate = ""
    private var startTime = ""
    private var endTime = ""

    /**
     * isUpdate switches saving to the update call and keeps onViewCreated from resetting edit
     * data; isCategory and isCourse choose which of the four lists below the picker and its result
     * use.
     */
    private var isUpdate: Boolean = false
    private var isCategory: Boolean = false
    private var isCourse: Boolean = false

    private lateinit var appConfig: AppConfig

    /**
     * Options filled by getListingApi and getCoursesApi and offered in the multi-selection picker.
     */
    private var arrListing = ArrayList<CustomFieldOption>()
    private var arrListingCategory = ArrayList<CustomFieldOption>()
    private var arrCourses = ArrayList<CustomFieldOption>()
    private var arrCoursesCategory = ArrayList<CustomFieldOption>()

    /**
     * IDs sent on save. applyOn and each picker result clear all four, so after either of them at
     * most one list holds IDs.
     */
    private var arrListingID = ArrayList<String>()
    private var arrListingCatID = ArrayList<String>()
    private var arrCoursesID = ArrayList<String>()
    private var arrCoursesCatID = ArrayList<String>()
    /**
     * True only while editing, until the spinner callback has moved to the saved promo mode once.
     */
    private var isSpinner = false

    private var selPromoMode = ""
    private lateinit var editPromoData: ExpertPromo
    /**
     * UTC strings in yyyy-MM-dd'T'HH:mm:ss.SSS'Z' form, sent as start_date and end_date; set only
     * when edit data loads or a start or end time is accepted.
     */
    private var currStartDateFormat = ""
    private var currEndDateFormat = ""
    /**
     * Calendars of the picked start and end days, each holding the time of day at which it was
     * built; selectEndDate compares them to reject an end day before the start day.
     */
    private var selectedStart: Calendar = Calendar.getInstance()
    private lateinit var selectedEnd: Calendar
    /**
     * Picked end day with a zero-based month, compared with startDate in selectEndTime.
     */
    private lateinit var selectedEndDate: String
    /**
     * Decides whether the max-times field is checked and sent.
     */
    private var multipleTimeAllowedSingleUser = false
    /**
     * HH:mm strings of the picked start and end times; startTimeCalendar stays uninitialized until
     * a start time is picked, and selectEndTime checks for that before comparing.
     */
    private lateinit var startTimeCalendar: String
    private lateinit var endTimeCalendar: String


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_promo_code, container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Labels from this config name the radio buttons here, and again in applyOn and
        // chooseCategory.
        appConfig = Dependencies.getConfig(baseActivity!!)

        rbCourses.text = appConfig.courseSLabel
        rbListing.text = appConfig.listingsLabel
        rbAllProducts.text = getString(R.string.all_) + " " + appConfig.listingsLabel
        rbChooseCategory.text = getString(R.string.choose_) + " " + appConfig.listingLabel + " " + getString(R.string._category)
        rbChooseCourse.text = getString(R.string.choose_) + " " + appConfig.listingsLabel

        // arguments must be set or this throws; a non-null promoData switches the form into edit
        // mode before the listeners and the spinner are set up.
        if (arguments!!.getSerializable("promoData") != null) {

            editPromoData = arguments!!.getSerializable("promoData") as ExpertPromo

            setEditPromoData()
            // Set after setEditPromoData so the marketplace block below sees edit mode and skips
            // applyOn, which would clear the restored selection.
            isUpdate = true
            // Arms the one-time move of the spinner to the saved promo mode.
            isSpinner = true
        }

        Utils.setOnClickListener(this,
                rbYes,
                rbNo,
                rbCourses,
                rbListing,
                rbAllProducts,
                rbChooseCategory,
                rbChooseCourse,
                tvStartDate,
                tvEndDate,
                tvCancel,
                tvSave,
                backTv,
                rbFlatDiscount,
                rbPercentageDiscount,
                tvCategoryListing)


        // The spinner shows the promo_application_mode array; onItemSelected matches its items by
        // text, not by position.
        val strArr = activity!!.resources.getStringArray(R.array.promo_application_mode)
        val adapter = ArrayAdapter(activity!!, android.R.layout.simple_spinner_item, strArr)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spPromoMode!!.adapter = adapter
        edDescription.setOnTouchListener { v, event ->
            // Lets the multi-line description scroll inside the outer scroll view
            v.parent.requestDisallowInterceptTouchEvent(true)
            // Hands touch handling back to the parent when the finger lifts; returning false lets
            // the field still handle the event itself.
            if ((event.action and MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                v.parent.requestDisallowInterceptTouchEvent(false)
            }
            false
        }
        spPromoMode.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {


            override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                // Maps the chosen text to its code; text that matches none of the three strings
                // leaves promoMode unchanged.
                selPromoMode = spPromoMode.selectedItem.toString()

                if (selPromoMode == getString(R.string.public_))
                    promoMode = "0"
                else if (selPromoMode == getString(R.string.auto_apply))
                    promoMode = "1"
                else if (selPromoMode == getString(R.string.hidden))
                    promoMode = "2"

                // When editing, select the saved promo mode once
                if (isSpinner) {
                    // Saved mode 1 selects position 2 and saved mode 2 selects position 1.
                    // setSelection fires this listener again, and with isSpinner now false that
                    // second call only maps the new text.
                    when (editPromoData.promoMode) {
                        0 -> {
                            spPromoMode.setSelection(0)
                            promoMode = "0"
                            isSpinner = false

                        }
                        1 -> {


                            spPromoMode.setSelection(2)
                            promoMode = "1"
                            isSpinner = false


                        }
                        2 -> {

                            spPromoMode.setSelection(1)
                            promoMode = "2"
                            isSpinner = false

                        }
                    }
                }
            }


            override fun onNothingSelected(parent: AdapterView<*>) {
            }
        }

        // When editing, applyOn is skipped so the restored target, selection and IDs stay; for
        // type 3 nothing is preset, and promoFor keeps "1" unless edit data changed it.
        when (Dependencies.getConfig(baseActivity!!).marketPlaceType) {

            1 -> { // listings only
                rbCourses.visibility = View.GONE
                rbListing.visibility = View.VISIBLE
                isCourse = false
                if (!isUpdate) applyOn(false)
            }
            2 -> { // courses only
                rbCourses.visibility = View.VISIBLE
                rbListing.visibility = View.GONE
                rbCourses.isChecked = true
                isCourse = true
                if (!isUpdate) applyOn(true)

            }
            3 -> { // listings and courses
                rbCourses.visibility = View.VISIBLE
                rbListing.visibility = View.VISIBLE

            }
        }
    }

    /**
     * view must be non-null; a tap on a view not listed here does nothing.
     */
    override fun onClick(view: View?) {

        when (view!!.id) {

            // Switching target resets to all items and drops any chosen IDs through applyOn.
            R.id.rbCourses -> {
                isCourse = true
                applyOn(true)


            }
            R.id.rbListing -> {
                isCourse = false
                applyOn(false)


            }
            R.id.rbAllProducts -> {
                chooseAllProduct()

            }
            // isCategory is set before chooseCategory so that a later tap on tvCategoryListing
            // opens the matching list.
            R.id.rbChooseCategory -> {

                isCategory = true
                chooseCategory(true, isCourse)


            }
            R.id.rbChooseCourse -> {
                isCategory = false
                chooseCategory(false, isCourse)


            }
            R.id.rbFlatDiscount -> {
                flatDiscountUI()

            }
            R.id.rbPercentageDiscount -> {
                percentDiscountUI()
            }
            R.id.tvStartDate -> {

                selectStartDate()
            }
            R.id.tvEndDate -> {

                // Picking an end needs a start date; startDate is empty only in a new form before
                // a start date has been picked.
                if (startDate.isEmpty()) {
                    val msg = getString(R.string.please_select_start_date)
                    showToast(msg)
                } else
                    selectEndDate()
            }
            R.id.tvCancel -> {
                activity!!.onBackPressed()
            }
            // Validation runs first, and the request is sent only if every check passes.
            R.id.tvSave -> {

                checkPromoData()
            }
            R.id.backTv -> {

                activity!!.onBackPressed()

            }
            R.id.tvCategoryListing -> {
                checkIfCourseOrListing()
            }
            // Only toggles the field; the flag decides whether the value is checked and sent.
            R.id.rbYes -> {
                multipleTimeAllowedSingleUser = true
                maxTimesPromoApplied(true)

            }
            R.id.rbNo -> {
                multipleTimeAllowedSingleUser = false
                maxTimesPromoApplied(false)
            }

        }
    }

    /**
     * Only visibility changes here; a hidden field keeps its typed value, but createPromoApi sends
     * an empty value unless multipleTimeAllowedSingleUser is true.
     */
    private fun maxTimesPromoApplied(isShow: Boolean) {
        if (isShow) {
            tvMaxTimePromoApplied.visibility = View.VISIBLE
            edMaxTimePromoApplied.visibility = View.VISIBLE
        } else {
            tvMaxTimePromoApplied.visibility = View.GONE
            edMaxTimePromoApplied.visibility = View.GONE

        }
    }

    /**
     * Order matters: applyOn and chooseCategory clear the IDs and the selection text, so the saved
     * IDs are filled in last, after the target and the applicable type are restored.
     */
    private fun setEditPromoData() {
        edPromoName.setText(editPromoData.promo_code)
        edDiscount.setText("${editPromoData.promo_value}")
        edDescription.setText(editPromoData.description)
        edMaxUserAllowed.setText("${editPromoData.max_allowed_users}")
        edMaxDiscountValue.setText("${editPromoData.max_discount_value}")
        edMinOrderAmount.setText("${editPromoData.min_order_value}")
        // Display text of the saved times in yyyy-MM-dd HH:mm, the same form the pickers write, so
        // selectStartDate and selectEndDate can parse it back.
        val apiSDate = DateUtils.getApiDateFromate(editPromoData.start_datetime!!, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd HH:mm:ss")
        val apiEDate = DateUtils.getApiDateFromate(editPromoData.end_datetime!!, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd HH:mm:ss")
        tvStartDate.text = apiSDate
        tvEndDate.text = apiEDate

        // Seeds picker state so the dialogs open at the saved date and time.
        startDate = DateUtils.getApiDateFromate(editPromoData.start_datetime!!, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd")
        endDate = DateUtils.getApiDateFromate(editPromoData.end_datetime!!, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd")
        startTime = DateUtils.getFormattedDateUTC(editPromoData.start_datetime!!, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "HH:mm")
        endTime = DateUtils.getFormattedDateUTC(editPromoData.end_datetime!!, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "HH:mm")

        // Rebuilds the API form from the shown text, with seconds set to :00, so saving without
        // touching the dates still sends both.
        currStartDateFormat = apiSDate + ":00"
        currStartDateFormat = DateUtils.getFormattedDateUTC(currStartDateFormat, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
        currEndDateFormat = apiEDate + ":00"
        currEndDateFormat = DateUtils.getFormattedDateUTC(currEndDateFormat, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")




        // promoFor 2 means courses; every other value is treated as listings.
        when (editPromoData.promoFor) {
            2 -> {
                rbCourses.isChecked = true
                rbListing.isChecked = false
                isCourse = true
                applyOn(true)
            }
            else -> {
                rbCourses.isChecked = false
                rbListing.isChecked = true
                isCourse = false
                applyOn(false)

            }
        }

        // promo_type 0 is percentage; any other value shows the flat layout.
        when (editPromoData.promo_type) {
            0 -> {
                rbPercentageDiscount.isChecked = true
                rbFlatDiscount.isChecked = false
                percentDiscountUI()
            }
            else -> {
                rbPercentageDiscount.isChecked = false
                rbFlatDiscount.isChecked = true
                flatDiscountUI()
            }
        }

        // multiple_allowed_single_user must be present; when it is true, the saved count fills the
        // max-times field.
        if (editPromoData.multiple_allowed_single_user!!) {
            multipleTimeAllowedSingleUser = true
            rbYes.isChecked = true
            rbNo.isChecked = false
            edMaxTimePromoApplied.setText("${editPromoData.max_allowed_count_single_user}")
            maxTimesPromoApplied(true)
        } else {
            rbYes.isChecked = false
            rbNo.isChecked = true
            maxTimesPromoApplied(false)
        }

        // Values other than 0, 1 and 2 leave the applicability that applyOn set, which is all
        // items.
        when (editPromoData.promo_applicable_type) {
            0 -> {
                chooseAllProduct()
                rbAllProducts.isChecked = true
                rbChooseCourse.isChecked = false
                rbChooseCategory.isChecked = false

            }
            1 -> {
                isCategory = false
                chooseCategory(false, isCourse)
                rbAllProducts.isChecked = false
                rbChooseCourse.isChecked = true
                rbChooseCategory.isChecked = false

            }
            2 -> {
                isCategory = true
                chooseCategory(true, isCourse)
                rbAllProducts.isChecked = false
                rbChooseCourse.isChecked = false
                rbChooseCategory.isChecked = true


            }
        }

        // Only the first non-empty list is restored, in the order listings, listing categories,
        // courses, course categories; when all are empty, the course category list is used, which
        // may itself be empty.
        if (editPromoData.listingID!!.isNotEmpty()) {
            setIdInArrayList(editPromoData.listingID!!, arrListingID)

        } else if (editPromoData.listingCatID!!.isNotEmpty()) {
            setIdInArrayList(editPromoData.listingCatID!!, arrListingCatID)

        } else if (editPromoData.courseID!!.isNotEmpty()) {
            setIdInArrayList(editPromoData.courseID!!, arrCoursesID)
        } else {
            setIdInArrayList(editPromoData.courseCatID!!, arrCoursesCatID)

        }


    }

    /**
     * Appends the titles as comma-joined display text and the IDs, as strings, to arrSetID,
     * without clearing arrSetID first; titles must be non-null. Example: options (7, "A") and (9,
     * "B") show "A,B" and add "7" and "9".
     */
    private fun setIdInArrayList(apiListData: ArrayList<CustomFieldOption>, arrSetID: ArrayList<String>) {

        val arr = ArrayList<String>()
        for (i in 0 until apiListData.size) {
            arr.add(apiListData[i].title!!)
            arrSetID.add("${apiListData[i].id}")
        }
        val joinedString = TextUtils.join(",", arr)
        tvCategoryListing.text = joinedString
    }

    /**
     * Checks run top to bottom and stop at the first failure, so each save attempt shows only one
     * toast.
     */
    private fun checkPromoData() {
        when {
            edPromoName.text.isNullOrEmpty() -> {

                val msg = getString(R.string.please_enter_promotion_name)
                showToast(msg)
            }
            edDiscount.text.isNullOrEmpty() -> {

                val msg = getString(R.string.please_enter_discount)
                showToast(msg)
            }
            "${edDiscount.text}" == "0" -> {

                val msg = getString(R.string.discount_shouldbe_greater_than_0)
                showToast(msg)
            }

            edDescription.text.isNullOrEmpty() -> {

                val msg = getString(R.string.pleas_enter_description)
                showToast(msg)
            }

            tvStartDate.text.isNullOrEmpty() -> {

                val msg = getString(R.string.please_select_start_date)
                showToast(msg)
            }

            tvEndDate.text.isNullOrEmpty() -> {
                val msg = getString(R.string.please_select_end_date)
                showToast(msg)
            }
            edMaxUserAllowed.text.isNullOrEmpty() -> {

                val msg = getString(R.string.please_enter_max_number_of_allowed_user)
                showToast(msg)
            }
            "${edMaxUserAllowed.text}".trim() == "0" -> {
                val msg = getString(R.string.max_allowed_user_greater_than_0)
                showToast(msg)
            }
            // Max discount matters only for percentage promos, so a flat promo skips both of these
            // checks.
            promoType == "0" && edMaxDiscountValue.text.isNullOrEmpty() -> {
                val msg = getString(R.string.please_enter_max_discount_value)
                showToast(msg)
            }
            promoType == "0" && "${edMaxDiscountValue.text}" == "0" -> {
                val msg = getString(R.string.max_discount_value_should_greater_than_0)
                showToast(msg)
            }

            edMinOrderAmount.text.isNullOrEmpty() -> {
                val msg = getString(R.string.please_enter_min_order_amount)
                showToast(msg)
            }
            "${edMinOrderAmount.text}" == "0" -> {
                val msg = getString(R.string.min_order_amount_should_greater_than_0)
                showToast(msg)
            }
            multipleTimeAllowedSingleUser && edMaxTimePromoApplied.text.isNullOrEmpty() -> {
                val msg = getString(R.string.please_enter_max_number_time_promo_applied)
                showToast(msg)
            }
            multipleTimeAllowedSingleUser && "${edMaxTimePromoApplied.text}" == "0" -> {
                val msg = getString(R.string.max_number_promo_applied_greater_than_0)
                showToast(msg)
            }


            // The message is the please string followed by the label that chooseCategory set, for
            // example the categories label for a category promo.
            promoApplicableType != "0" && tvCategoryListing.text.toString().isEmpty() -> {
                val msg = getString(R.string.please) + tvSelCategoryListing.text.toString()
                showToast(msg)

            }
            else -> {
                createPromoApi()
            }
        }

    }

    /**
     * Dates are sent as the UTC strings built when the pickers were accepted, not read from the
     * text fields; optional values become empty strings when their section is off.
     */
    private fun createPromoApi() {
        val params = JSONObject()
                .put("promo_for", promoFor)
                .put("promo_type", promoType)
                .put("promo_code", "${edPromoName.text}")
                .put("promo_value", "${edDiscount.text}")
                .put("description", "${edDescription.text}")
                .put("max_allowed_count_single_user", "${if (multipleTimeAllowedSingleUser) edMaxTimePromoApplied.text else ""}")
                .put("start_date", "$currStartDateFormat")
                .put("end_date", "$currEndDateFormat")
                .put("max_allowed_users", "${edMaxUserAllowed.text}")
                .put("max_discount_value", "${if (promoType == "0") edMaxDiscountValue.text else ""}")
                .put("min_order_value", "${edMinOrderAmount.text}")
                .put("promo_mode", promoMode)
                .put("multiple_allowed_single_user", multipleTimeAllowedSingleUser)
                .put("promo_applicable_type", promoApplicableType)
                .put("listing_ids", arrListingID)
                .put("category_ids", arrListingCatID)
                .put("course_ids", arrCoursesID)
                .put("course_category_ids", arrCoursesCatID)
                .put("community_id", Keys.DeviceConst.COMMUNITY_ID)


        // The promo object is wrapped under "promo", and id is added only for an update.
        val param =
                CommonParams.Builder()
                        .add("promo", params)
        if (isUpdate) {
            param.add("id", editPromoData.id!!)

        }

        param.build()

        // Both branches handle the result the same way: on success they set RESULT_OK on the host
        // activity and go back, and on failure they show the error message.
        if (isUpdate) {
            val apiService = RestClient.getApiInterface(activity!!)
            val call = apiService.updatePromo(param.map, headerValues)
            call.enqueue(object : ResponseResolver<BaseModel>(activity!!, true, true) {
                override fun success(model: BaseModel?) {


                    val intent = Intent()
                    baseActivity!!.setResult(Activity.RESULT_OK, intent)

                    baseActivity!!.onBackPressed()

                }

                override fun failure(error: APIError?) {
                    showToast(error!!.message)
                }
            })


        } else {
            val apiService = RestClient.getApiInterface(activity!!)
            val call = apiService.createPromoCode(param.map, headerValues)
            call.enqueue(object : ResponseResolver<BaseModel>(activity!!, true, true) {
                override fun success(model: BaseModel?) {


                    val intent = Intent()
                    baseActivity!!.setResult(Activity.RESULT_OK, intent)

                    baseActivity!!.onBackPressed()

                }

                override fun failure(error: APIError?) {
                    showToast(error!!.message)
                }
            })
        }


    }

    /**
     * Chooses the options list from isCourse and isCategory; a list can still be empty if its
     * fetch has not finished or did not succeed.
     */
    private fun checkIfCourseOrListing() {

        if (isCourse) {
            if (isCategory) {
                selectListingOrCourseCategory(arrCoursesCategory)
            } else {
                selectListingOrCourseCategory(arrCourses)

            }
        } else {
            if (isCategory) {
                selectListingOrCourseCategory(arrListingCategory)
            } else {
                selectListingOrCourseCategory(arrListing)

            }
        }


    }

    /**
     * The parameter shadows the field, so callers set the isCourse field themselves. Every call
     * resets applicability to all items and clears all four ID lists, so chosen items never carry
     * over between listings and courses.
     */
    private fun applyOn(isCourse: Boolean) {
        if (isCourse) {
            promoFor = "2"
            rbAllProducts.text = getString(R.string.all_) + " " + appConfig.courseSLabel
            rbChooseCategory.text = getString(R.string.choose_) + " " + appConfig.courseLabel + " " + getString(R.string._category)
            rbChooseCourse.text = getString(R.string.choose_) + " " + appConfig.courseSLabel

        } else {
            promoFor = "1"
            rbAllProducts.text = getString(R.string.all_) + " " + appConfig.listingsLabel
            rbChooseCategory.text = getString(R.string.choose_) + " " + appConfig.listingLabel + " " + getString(R.string._category)
            rbChooseCourse.text = getString(R.string.choose_) + " " + appConfig.listingsLabel

        }
        rbAllProducts.isChecked = true
        rbChooseCourse.isChecked = false
        rbChooseCategory.isChecked = false
        llCategoryListing.visibility = View.GONE
        promoApplicableType = "0"
        arrCoursesID.clear()
        arrListingID.clear()
        arrCoursesCatID.clear()
        arrListingCatID.clear()

    }

    /**
     * Hides the picker row without clearing the ID lists.
     */
    private fun chooseAllProduct() {
        promoApplicableType = "0"
        llCategoryListing.visibility = View.GONE

    }

    /**
     * Clears the shown selection text but not the ID lists, which the next picker result replaces.
     * Courses are fetched when course is true and arrCourses is empty; otherwise listings are
     * fetched if arrListing is empty.
     */
    private fun chooseCategory(isCategory: Boolean, course: Boolean) {

        llCategoryListing.visibility = View.VISIBLE
        tvCategoryListing.text = ""
        tvCategoryListing.hint = getString(R.string.select_)
        if (isCategory) {
            promoApplicableType = "2"
            tvSelCategoryListing.text = getString(R.string.select_categories)
        } else {
            promoApplicableType = "1"
            if (course)
                tvSelCategoryListing.text = getString(R.string.select_) + " " + appConfig.courseSLabel
            else
                tvSelCategoryListing.text = getString(R.string.select_) + " " + appConfig.listingsLabel
        }

        if (course && arrCourses.isEmpty())
            getCoursesApi()
        else if (arrListing.isEmpty())
            getListingApi()

    }

    /**
     * Runs asynchronously; only a status of 200 replaces both listing lists, and both fields of
     * the response must be non-null.
     */
    private fun getListingApi() {
        val apiService = RestClient.getApiInterface(activity!!)
        val call = apiService.getPromoListing(headerValues)
        call.enqueue(object : ResponseResolver<BaseModel>(activity!!, true, true) {
            override fun success(model: BaseModel?) {

                if (model!!.status == 200) {
                    val listingCourseModel = model.toResponseModel(ListingCourses::class.java)

                    arrListing.clear()
                    arrListingCategory.clear()
                    arrListing.addAll(listingCourseModel.listing!!)
                    arrListingCategory.addAll(listingCourseModel.listingCategory!!)
                }

            }

            override fun failure(error: APIError?) {
                showToast(error!!.message)
            }
        })


    }

    /**
     * Same flow as getListingApi, filling the course and course category lists.
     */
    private fun getCoursesApi() {

        val apiService = RestClient.getApiInterface(activity!!)
        val call = apiService.getPromoCourses(headerValues)
        call.enqueue(object : ResponseResolver<BaseModel>(activity!!, true, true) {
            override fun success(model: BaseModel?) {

                if (model!!.status == 200) {
                    val listingCourseModel = model.toResponseModel(ListingCourses::class.java)

                    arrCourses.clear()
                    arrCoursesCategory.clear()
                    arrCourses.addAll(listingCourseModel.courses!!)
                    arrCoursesCategory.addAll(listingCourseModel.coursesCategory!!)

                }

            }

            override fun failure(error: APIError?) {
                showToast(error!!.message)
            }
        })


    }

    /**
     * Percentage mode shows the max discount field, which checkPromoData then requires.
     */
    private fun percentDiscountUI() {
        promoType = "0"
        tvDiscount.text = getString(R.string.discount)
        tvMaxDiscountValue.visibility = View.VISIBLE
        edMaxDiscountValue.visibility = View.VISIBLE
    }

    /**
     * Flat mode hides the max discount field; its value is then neither checked nor sent.
     */
    private fun flatDiscountUI() {
        promoType = "1"
        tvDiscount.text = getString(R.string.discount_value)
        tvMaxDiscountValue.visibility = View.GONE
        edMaxDiscountValue.visibility = View.GONE


    }

    /**
     * Reparses the shown start, if there is one, so the dialog opens at it; this also puts
     * startDate back into one-based month form.
     */
    private fun selectStartDate() {
        if (tvStartDate.text.isNotEmpty()) {
            val time = tvStartDate.text.toString() + ":00"
            startDate = DateUtils.getFormattedDateUTC(time, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd")
            startTime = DateUtils.getFormattedDateUTC(time, "yyyy-MM-dd HH:mm:ss", "HH:mm")
        }


        var cal = Calendar.getInstance()


        var year = 0
        var month = 0
        var day = 0

        val dialog: DatePickerDialog
        if (startDate.isNotEmpty()) {
            // Expects startDate as year-month-day with a one-based month here; the month is made
            // zero-based for the dialog.
            val dateSeperate = startDate.split("-".toRegex())
            year = Integer.parseInt(dateSeperate[0])
            month = Integer.parseInt(dateSeperate[1]) - 1
            day = Integer.parseInt(dateSeperate[2])

        } else {
            year = cal.get(Calendar.YEAR)
            month = cal.get(Calendar.MONTH)
            day = cal.get(Calendar.DAY_OF_MONTH)

        }

        // startDate keeps the picker's zero-based month, while the string passed on uses a
        // one-based month: for selMonth 2 and day 5, startDate ends in -2-5 and the passed string
        // in -3-5. selectEndDate and selectEndTime read startDate in this zero-based form.
        val dDate = object : DatePickerDialog.OnDateSetListener {
            override fun onDateSet(view: DatePicker?, selYear: Int, selMonth: Int, selDay: Int) {

                val resultCalender = Calendar.getInstance()
                resultCalender.set(Calendar.YEAR, selYear)
                resultCalender.set(Calendar.MONTH, selMonth)
                resultCalender.set(Calendar.DAY_OF_MONTH, selDay)
                selectedStart = resultCalender
                startDate = "" + selYear + "-" + selMonth + "-" + selDay
                val dDate = "" + selYear + "-" + (selMonth + 1) + "-" + selDay
                selectStartTime(dDate)
            }
        }

        dialog = DatePickerDialog(activity!!, dDate, year, month, day)
        // Days before today cannot be picked.
        dialog.datePicker.minDate = cal.timeInMillis
        dialog.show()
    }

    /**
     * s is the picked day as year-month-day with a one-based month and no zero padding, matching
     * how sDate is built below.
     */
    private fun selectStartTime(s: String) {
        var cal = Calendar.getInstance()
        var hour = 0
        var minute = 0

        // Opens at the previous start time if one is known, otherwise at the current time.
        if (startTime.isNotEmpty()) {
            val timeSeperate = startTime.split(":".toRegex())
            hour = Integer.parseInt(timeSeperate[0])
            minute = Integer.parseInt(timeSeperate[1])
        } else {
            hour = cal.get(Calendar.HOUR_OF_DAY)
            minute = cal.get(Calendar.MINUTE)
        }

        val dTime = object : TimePickerDialog.OnTimeSetListener {
            override fun onTimeSet(picker: TimePicker?, hourOfDay: Int, minuteOfHour: Int) {

                val fromMillis = Calendar.getInstance()


                val selectedDate = Calendar.getInstance()


                selectedDate.set(Calendar.HOUR_OF_DAY, hourOfDay)
                selectedDate.set(Calendar.MINUTE, minuteOfHour)
                // Today's date in the same unpadded form as s, so equality means the picked day is
                // today.
                var sDate = "${selectedDate[Calendar.YEAR]}" + "-" + "${selectedDate[Calendar.MONTH] + 1}" + "-" + "${selectedDate[Calendar.DAY_OF_MONTH]}"

                when {
                    s == sDate -> {
                        // On today, the picked time must not be earlier than now; for example, at
                        // 14:30, picking 14:00 shows a toast and clears the start text.
                        if (selectedDate.timeInMillis >= fromMillis.timeInMillis) {
                            var selTime = "${hourOfDay}"
                            var mintues = "${minuteOfHour}"
                            // Zero-pads to HH:mm, so 9 and 5 give "09:05".
                            if (hourOfDay < 10)
                                selTime = "0$hourOfDay"
                            if (minuteOfHour < 10)
                                mintues = "0$minuteOfHour"
                            val selTime2 = "$selTime:$mintues"
                            tvStartDate.text = "$s $selTime2"
                            startTimeCalendar = selTime2
                            // Any accepted start clears the end, so the end must be picked again
                            // afterwards.
                            tvEndDate.text = ""
                            currStartDateFormat = "$s $selTime2" + ":00"
                            currStartDateFormat = DateUtils.getFormattedDateUTC(currStartDateFormat, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")


                        } else {

                            val msg = getString(R.string.please_select_valid_start_time)
                            showToast(msg)
                            tvStartDate.text = ""
                        }

                    }
                    else -> {
                        var selTime = "${hourOfDay}"
                        var mintues = "${minuteOfHour}"
                        if (hourOfDay < 10)
                            selTime = "0$hourOfDay"
                        if (minuteOfHour < 10)
                            mintues = "0$minuteOfHour"
                        val selTime2 = "$selTime:$mintues"
                        tvStartDate.text = "$s $selTime2"
                        startTimeCalendar = selTime2
                        tvEndDate.text = ""
                        currStartDateFormat = "$s $selTime2" + ":00"
                        currStartDateFormat = DateUtils.getFormattedDateUTC(currStartDateFormat, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")

                    }
                }
            }

        }
        // true selects the 24-hour layout.
        val timePickerDialog = TimePickerDialog(activity!!, dTime, hour, minute, true)
        timePickerDialog.show()
    }

    /**
     * Reparses the shown end, if there is one, so the dialog opens at it.
     */
    private fun selectEndDate() {

        if (tvEndDate.text.isNotEmpty()) {
            val time = tvEndDate.text.toString() + ":00"
            endDate = DateUtils.getApiDateFromate(time, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd")
            endTime = DateUtils.getApiDateFromate(time, "yyyy-MM-dd HH:mm:ss", "HH:mm")
        }


        var cal = Calendar.getInstance()


        var year = 0
        var month = 0
        var day = 0
        val dialog: DatePickerDialog
        // With a previous end, the dialog opens there and the minimum stays today; otherwise it
        // opens at the start day, and that day becomes the minimum.
        if (endDate.isNotEmpty()) {
            val dateSeperate = endDate.split("-".toRegex())
            year = Integer.parseInt(dateSeperate[0])
            month = Integer.parseInt(dateSeperate[1]) - 1
            day = Integer.parseInt(dateSeperate[2])
        } else {
            // No one is subtracted from the month here, which matches the zero-based month that
            // onDateSet stores in startDate; for example, -2-5 opens the dialog at month index 2.
            val dateSeperate = startDate.split("-".toRegex())
            year = Integer.parseInt(dateSeperate[0])
            month = Integer.parseInt(dateSeperate[1])
            day = Integer.parseInt(dateSeperate[2])
            cal.set(year, month, day)

        }

        val dDate = object : DatePickerDialog.OnDateSetListener {
            override fun onDateSet(view: DatePicker?, selYear: Int, selMonth: Int, selDay: Int) {

                val resultCalender = Calendar.getInstance()
                resultCalender.set(Calendar.YEAR, selYear)
                resultCalender.set(Calendar.MONTH, selMonth)
                resultCalender.set(Calendar.DAY_OF_MONTH, selDay)
                selectedEnd = resultCalender

                // Both calendars carry the time of day at which they were built, and the end one
                // is built later, so an end on the same day as the start passes this check.
                if (selectedStart.after(selectedEnd)) {
                    Toast.makeText(activity!!, getString(R.string.please_select_valid_end_date), Toast.LENGTH_SHORT).show()
                    selectedEnd.clear()
                    tvEndDate.text = ""
                } else {
                    // selectedEndDate uses the zero-based month to match startDate, while endDate
                    // uses a one-based month for display and for the API string.
                    selectedEndDate = "" + selYear + "-" + selMonth + "-" + selDay
                    val dDate = "" + selYear + "-" + (selMonth + 1) + "-" + selDay
                    endDate = dDate
                    selectEndTime()
                }

            }
        }
        dialog = DatePickerDialog(activity!!, dDate, year, month, day)
        dialog.datePicker.minDate = cal.timeInMillis
        dialog.show()
    }

    private fun selectEndTime() {
        var cal = Calendar.getInstance()
        var hour = 0
        var minute = 0

        // Opens at the previous end time if one is known, otherwise at the current time.
        if (endTime.isNotEmpty()) {
            val timeSeperate = endTime.split(":".toRegex())
            hour = Integer.parseInt(timeSeperate[0])
            minute = Integer.parseInt(timeSeperate[1])
        } else {
            hour = cal.get(Calendar.HOUR_OF_DAY)
            minute = cal.get(Calendar.MINUTE)
        }

        val dTime = object : TimePickerDialog.OnTimeSetListener {
            override fun onTimeSet(picker: TimePicker?, hourOfDay: Int, minuteOfHour: Int) {

                var selTime = "${hourOfDay}"
                var mintues = "${minuteOfHour}"
                if (hourOfDay < 10)
                    selTime = "0$hourOfDay"
                if (minuteOfHour < 10)
                    mintues = "0$minuteOfHour"
                val selTime2 = "$selTime:$mintues"
                // endDate is year-month-day with a one-based month, giving display text such as
                // ...-3-5 09:05.
                val resultFormateEnd = "$endDate" + " " + "$selTime2"
                endTimeCalendar = selTime2

                // Time order is checked only when a start time was picked on this screen and the
                // end day equals the start day; otherwise any time is accepted.
                if (::startTimeCalendar.isInitialized && startDate == selectedEndDate) {
                    val sdf = SimpleDateFormat("HH:mm")
                    val d1 = sdf.parse(startTimeCalendar)
                    val d2 = sdf.parse(endTimeCalendar)


                    // isTimeAfter allows equal times, so 10:00 to 10:00 on the same day is
                    // accepted.
                    if (isTimeAfter(d1, d2)) {
                        tvEndDate.text = resultFormateEnd
                        currEndDateFormat = resultFormateEnd + ":00"
                        currEndDateFormat = DateUtils.getFormattedDateUTC(currEndDateFormat, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
                    } else {
                        val msg = getString(R.string.please_select_valid_end_time)
                        showToast(msg)
                        tvEndDate.text = ""
                    }

                } else {
                    tvEndDate.text = resultFormateEnd
                    currEndDateFormat = resultFormateEnd + ":00"
                    currEndDateFormat = DateUtils.getFormattedDateUTC(currEndDateFormat, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
                }
            }

        }
        val timePickerDialog = TimePickerDialog(activity!!, dTime, hour, minute, true);
        timePickerDialog.show();
    }

    /**
     * Returns true when endTime is the same as or later than startTime.
     */
    fun isTimeAfter(startTime: Date?, endTime: Date): Boolean {
        return !endTime.before(startTime)
    }

    /**
     * Picks, from isCourse and isCategory, which ID list preselects items in the dialog and which
     * title the dialog shows.
     */
    private fun selectListingOrCourseCategory(customFieldOptions: ArrayList<CustomFieldOption>) {

        val selectedIDList: ArrayList<String>
        val title: String

        if (isCourse) {
            if (isCategory) {
                selectedIDList = arrCoursesCatID
                title = getString(R.string.category)
            } else {
                selectedIDList = arrCoursesID
                title = Dependencies.getConfig(baseActivity!!).courseSLabel
            }
        } else {
            if (isCategory) {
                selectedIDList = arrListingCatID
                title = getString(R.string.category)
            } else {
                selectedIDList = arrListingID
                title = Dependencies.getConfig(baseActivity!!).listingsLabel
            }
        }

        val selectListingOrCourseCat = MultiSelectionFragment(customFieldOptions,
                object : OnListMultipleItemSelectedListeners {
                    override fun onListItemSelected(selectedName: ArrayList<String>?, selectedIds: ArrayList<String>?) {

                        // All four lists are cleared, so after a pick only the list for the
                        // current target and type holds IDs; that list is then replaced by the
                        // dialog's list itself, not a copy.
                        arrCoursesID.clear()
                        arrListingID.clear()
                        arrCoursesCatID.clear()
                        arrListingCatID.clear()

                        // Names are joined with ", " here, while setIdInArrayList joins restored
                        // edit data with ",".
                        tvCategoryListing.text =TextUtils.join(", ", selectedName!!)

                        if(isCourse){
                            if(isCategory){
                                arrCoursesCatID= selectedIds!!
                            }else{
                                arrCoursesID= selectedIds!!
                            }
                        }else{
                            if(isCategory){
                                arrListingCatID= selectedIds!!
                            }else{
                                arrListingID= selectedIds!!
                            }

                        }

                    }
                }, selectedIDList, title)

        selectListingOrCourseCat.show(childFragmentManager, "")


    }

}
