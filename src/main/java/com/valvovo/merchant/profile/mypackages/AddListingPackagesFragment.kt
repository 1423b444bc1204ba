/*
 * Runs a screen that creates or edits a package of appointments, sessions or courses.
 * onViewCreated builds the type tabs from appConfig.marketPlaceType, pre-fills the fields in edit
 * mode from the "product_detail" argument, then loads the merchant's listings. The chosen tab sets
 * selectedPackageType, which decides which fields are visible and which validator the done button
 * runs. Each validator builds a CommonParams request that addPackageApi sends as a create or an
 * update. The listing and duration pickers share arrayListing, durationListing, selectedListingId
 * and selectedDurationId; in edit mode selectedListingId must be set before the listing call
 * returns so that the durations for that listing get loaded.
 */
package com.valvovo.merchant.profile.mypackages

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.google.android.material.tabs.TabLayout
import com.valvovo.merchant.Module.AppConfig.AppConfig
import com.valvovo.merchant.Module.AppConfig.BaseModel
import com.valvovo.merchant.Module.AppConfig.CustomPriceSlot
import com.valvovo.merchant.Module.AppConfig.PackagesData
import com.valvovo.merchant.Module.AppConfig.promocode.ListingCourses
import com.valvovo.merchant.R
import com.valvovo.merchant.Utility.Utils
import com.valvovo.merchant.appdata.Dependencies
import com.valvovo.merchant.listeners.OnListItemSelectedListeners
import com.valvovo.merchant.postListing.SingleSelectionFragment
import com.valvovo.merchant.retrofit2.APIError
import com.valvovo.merchant.retrofit2.CommonParams
import com.valvovo.merchant.retrofit2.ResponseResolver
import com.valvovo.merchant.retrofit2.RestClient
import com.valvovo.merchant.structure.BaseFragment
import com.talreRix.models.AppConfig.CustomFieldOption

import kotlinx.android.synthetic.main.fragment_add_listing_packages.*

class AddListingPackagesFragment : BaseFragment(), View.OnClickListener {
    // Set in onViewCreated before setTabLayouts reads labels and marketPlaceType from it; reading
    // it earlier throws UninitializedPropertyAccessException.
    private lateinit var appConfig: AppConfig
    var isEdit = false
    var packageData: PackagesData? = null
    // 0 is appointment, 1 is session and 2 is course, the same values used as tab tags, as
    // setViewForOther cases and in the onClick dispatch.
    var selectedPackageType = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_add_listing_packages, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        appConfig = Dependencies.getConfig(baseActivity!!)
        setTabLayouts()
        Utils.setOnClickListener(this, doneBT, backTv,selectListingET,durationET)
        // The arguments bundle is required here, because the !! throws if the fragment has none.
        // Edit mode depends only on the "edit_task" key being present, not on its value.
        val intent = arguments
        if (intent!!.containsKey("edit_task")) {
            isEdit = true
            title.text = getString(R.string.update_packages)
            packageData = intent.getSerializable("product_detail") as PackagesData
            // The package type comes from the flags, checked in the order appointment, session,
            // course. If no flag is set, selectedPackageType keeps whatever setTabLayouts gave it.
            if (packageData!!.appointmentEnabled) {
                selectedPackageType = 0
                // tabList is empty when marketPlaceType is 2 or an unhandled value, so the tabs
                // are rebuilt instead of selected.
                if (tabList.size > 0) {
                    tabLayout.selectTab(tabList[0])
                } else {
                    setTabLayouts()
                }
                // The duration is shown as its minute count, e.g. 30 becomes "30 " plus
                // R.string.mins. The duration options themselves only arrive later, through
                // getListingSlot after getListingApi.
                selectedDurationId = packageData!!.duration
                durationET.setText("" + selectedDurationId + " " + getString(R.string.mins))

                // Only the first linked listing is used, which matches checkValidation sending a
                // single-element listing_ids list.
                val packageListings = packageData!!.listingIds!!
                selectedListingId = packageListings[0].id!!
                selectListingET.setText(packageListings[0].title!!)
                numberOfAppointmentET.setText("" + packageData!!.appointmentsCount!!)
            } else {
                if (packageData!!.sessionEnabled) {
                    selectedPackageType = 1
                    numberOfAppointmentET.setText("" + packageData!!.sessionsCount!!)
                    if (tabList.size > 0) {
                        tabLayout.selectTab(tabList[1])
                    } else {
                        setTabLayouts()
                    }
                } else if (packageData!!.courseEnabled) {
                    selectedPackageType = 2
                    numberOfAppointmentET.setText("" + packageData!!.coursesCount!!)
                    // A course tab at index 2 exists only when marketPlaceType is 3. With type 1,
                    // tabList has two tabs, so this branch runs. setTabLayouts then resets the
                    // type to 0 and shows the appointment view, and the next two lines switch both
                    // back to courses.
                    if (tabList.size > 2) {
                        tabLayout.selectTab(tabList[2])
                    } else {
                        setTabLayouts()
                        selectedPackageType = 2
                        setViewForOther(2)
                    }
                }
            }
            titleET.setText(packageData!!.title!!)
            priceET.setText(packageData!!.price!!.toString())
            // A zero discount is shown as an empty field, so on save the validators skip the
            // discount comparison and send an empty discount_price.
            if (packageData!!.discountPrice == 0.0) {
                discountPriceET.setText("")
            } else {
                discountPriceET.setText(packageData!!.discountPrice.toString())
            }
        }

        // Runs in both modes. In edit mode, selectedListingId was set above, so the success
        // callback can find that listing and load its durations.
        getListingApi()
    }

    // Holds the tabs in the order they are added, so an index into it equals the tag of each tab
    // built here.
    private var tabList = ArrayList<TabLayout.Tab>()
    // Options for the duration picker. getListingSlot fills it from the selected listing, and
    // openDurationDialog does nothing while it is empty.
    val durationListing = ArrayList<CustomFieldOption>()
    // marketPlaceType 3 gives all three tabs. Type 1 gives appointment and session tabs and
    // defaults to appointment. Type 2 adds no tabs and fixes the course layout. Any other value
    // leaves no tabs and leaves the type unchanged.
    private fun setTabLayouts() {
        // Clearing first lets the edit path call this again without adding the tabs twice.
        tabLayout.removeAllTabs()
        tabList.clear()
        selectelistingLayout.hint = getString(R.string.select_) + " " + appConfig.listingsLabel
        if (appConfig.marketPlaceType == 3) {
            var appointmentTab = tabLayout.newTab()
            appointmentTab.text = getString(R.string.appointmnt)
            appointmentTab.tag = 0
            tabList.add(appointmentTab)

            var sessionTab = tabLayout.newTab()
            sessionTab.text = appConfig.sessionLabel
            sessionTab.tag = 1
            tabList.add(sessionTab)

            var courseTab = tabLayout.newTab()
            courseTab.text = appConfig.courseSLabel
            courseTab.tag = 2
            tabList.add(courseTab)
        } else if (appConfig.marketPlaceType == 2) {
            setViewForOther(2)
            selectedPackageType = 2
        } else if (appConfig.marketPlaceType == 1) {
            var appointmentTab = tabLayout.newTab()
            appointmentTab.text = getString(R.string.appointmnt)
            appointmentTab.tag = 0
            tabList.add(appointmentTab)

            var sessionTab = tabLayout.newTab()
            sessionTab.text = appConfig.sessionLabel
            sessionTab.tag = 1
            tabList.add(sessionTab)
            selectedPackageType = 0
            setViewForOther(0)
        }

        // The tabs are added before the listener is attached, so the automatic selection of the
        // first added tab never reaches onTabSelected. That is why the type 1 branch sets its view
        // and type directly.
        for (index in 0..tabList.size - 1) {
            tabLayout.addTab(tabList[index])
        }

        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // The tag holds the Int type assigned above. It drives both the visible fields and
                // the validator that the done button runs.
                selectedPackageType = (tab.tag as Int)
                setViewForOther(tab.tag as Int)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
            }
        })
    }

    // Only appointments (0) show the listing and duration pickers. Sessions and courses hide them
    // and drop ll1.weightSum to 1, and the count hint is relabelled with the configured label. Any
    // other pos changes nothing.
    private fun setViewForOther(pos: Int) {
        when (pos) {
            0 -> {
                inputLayoutAppointment.hint = "No of appointment"
                selectDurationIL.visibility = View.VISIBLE
                selectelistingLayout.visibility = View.VISIBLE
                ll1.weightSum = 2f
            }
            1 -> {
                ll1.weightSum = 1f
                inputLayoutAppointment.hint = "No of " + appConfig.sessionLabel
                selectDurationIL.visibility = View.GONE
                selectelistingLayout.visibility = View.GONE
            }
            2 -> {
                ll1.weightSum = 1f
                inputLayoutAppointment.hint = "No of " + appConfig.courseSLabel
                selectDurationIL.visibility = View.GONE
                selectelistingLayout.visibility = View.GONE
            }
        }
    }

    private fun addDuration() {
        durationListing.add(addItem("15 " + getString(R.string.mins), 15))
        durationListing.add(addItem("30 " + getString(R.string.mins), 30))
        durationListing.add(addItem("45 " + getString(R.string.mins), 45))
        durationListing.add(addItem("60 " + getString(R.string.mins), 60))
    }

    // Wraps a label and a numeric id in a CustomFieldOption, the row type SingleSelectionFragment
    // takes. For durations the id is the minute count, e.g. ("30 mins", 30).
    private fun addItem(title: String, id: Int): CustomFieldOption {
        val customFieldOption = CustomFieldOption()
        customFieldOption.title = title
        customFieldOption.id = id
        return customFieldOption
    }

    private var arrayListing = ArrayList<CustomFieldOption>()
    var selectedListingId = -1
    // Fetches the listings with headerValues and appends them to arrayListing for the listing
    // picker. In edit mode it finds the first listing whose id equals selectedListingId and loads
    // its slots as duration options. If nothing matches, durationListing stays empty and the
    // duration picker will not open.
    private fun getListingApi() {
        val call = RestClient.getApiInterface(activity!!).getPromoListing(headerValues)
        call.enqueue(object : ResponseResolver<BaseModel>(activity!!, true, true) {
            override fun success(baseModel: BaseModel?) {
                val listinResponse = baseModel!!.toResponseModel(ListingCourses::class.java)
                // Appends rather than replaces, so arrayListing only reflects a single response
                // when this runs once per view.
                arrayListing.addAll(listinResponse.listing!!)
                if (isEdit) {
                    for (index in 0..arrayListing.size - 1) {
                        if (selectedListingId == arrayListing.get(index).id) {
                            getListingSlot(arrayListing.get(index))
                            break
                        }
                    }
                }
            }
            override fun failure(error: APIError?) {
                showToast(error!!.message)
            }
        })
    }

    // The done button dispatches on selectedPackageType to the validator for that type; any other
    // value does nothing.
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.backTv -> baseActivity!!.onBackPressed()
            R.id.durationET -> openDurationDialog()
            R.id.selectListingET -> openListingDialog()
            R.id.doneBT -> if (selectedPackageType == 0) {
                checkValidation()
            } else if (selectedPackageType == 1) {
                checkEventValidation()
            } else if (selectedPackageType == 2) {
                checkCoursesValidation()
            }
        }
    }

    // The duration in minutes, where -1 means none is chosen. It is reset to -1 whenever a
    // different listing is picked.
    var selectedDurationId = -1
    // Checks run in order and stop at the first failure, which shows its toast. A count of 0 is
    // caught only as the exact text "0", and counts above 30 are rejected, so "31" shows the
    // too-many toast. The discount is compared as a Double and may equal the price here, while
    // checkValidation rejects equality.
    private fun checkCoursesValidation() {
        if (titleET!!.text.toString().length == 0) {
            showToast(getString(R.string.please_enter_package_name))
        } else if (numberOfAppointmentET!!.text.toString().length == 0) {
            showToast(getString(R.string.please_enter_no_of_courses))
        } else if (numberOfAppointmentET!!.text.toString() == "0") {
            showToast(getString(R.string.please_enter_no_of_grater_then_))
        } else if (numberOfAppointmentET!!.text.toString().toInt() > 30) {
            showToast(getString(R.string.please_enter_courses_less_than))
        } else if (priceET!!.text.toString().length == 0) {
            showToast(getString(R.string.please_enter_price))
        } else if (priceET!!.text.toString() == "0") {
            showToast(getString(R.string.price_should_be_greater_than_0))
        } else {
            if (discountPriceET!!.text.toString().length != 0) {
                if (discountPriceET!!.text.toString().toDouble() > priceET!!.text.toString().toDouble()) {
                    showToast(getString(R.string.discount_price_less_then_price) + " " + priceET!!.text)
                    return
                }
            }
            // The course request carries no listing or duration. addPackageApi may still add
            // package_id to this builder for an update.
            val requestModel = CommonParams.Builder()
            requestModel.add("title", titleET!!.text.toString())
            requestModel.add("offset", Utils.getCurrentTimezoneOffset())
            requestModel.add("price", priceET!!.text.toString())
            requestModel.add("discount_price", discountPriceET!!.text.toString())
            requestModel.add("course_count", numberOfAppointmentET!!.text.toString())
            requestModel.add("course_enabled", 1)
            requestModel.build()
            addPackageApi(requestModel)
        }
    }

    // The same sequence as checkCoursesValidation, but for group sessions: it sends sessions_count
    // and session_enabled, and a discount equal to the price is allowed.
    private fun checkEventValidation() {
        if (titleET!!.text.toString().length == 0) {
            showToast(getString(R.string.please_enter_package_name))
        } else if (numberOfAppointmentET!!.text.toString().length == 0) {
            showToast(getString(R.string.please_enter_no_of_session))
        } else if (numberOfAppointmentET!!.text.toString() == "0") {
            showToast(getString(R.string.no_of_session_greater_then_zero))
        } else if (numberOfAppointmentET!!.text.toString().toInt() > 30) {
            showToast(getString(R.string.please_eneter_group_session_less_than))
        } else if (priceET!!.text.toString().length == 0) {
            showToast(getString(R.string.please_enter_price))
        } else if (priceET!!.text.toString() == "0") {
            showToast(getString(R.string.price_should_be_greater_than_0))
        } else {
            if (discountPriceET!!.text.toString().length != 0) {
                if (discountPriceET!!.text.toString().toDouble() > priceET!!.text.toString().toDouble()) {
                    showToast(getString(R.string.discount_price_less_then_price) + " " + priceET!!.text)
                    return
                }
            }
            val requestModel = CommonParams.Builder()
            requestModel.add("title", titleET!!.text.toString())
            requestModel.add("offset", Utils.getCurrentTimezoneOffset())
            requestModel.add("price", priceET!!.text.toString())
            requestModel.add("discount_price", discountPriceET!!.text.toString())
            requestModel.add("sessions_count", numberOfAppointmentET!!.text.toString())
            requestModel.add("session_enabled", 1)
            requestModel.build()
            addPackageApi(requestModel)
        }
    }

    // Appointments also require a selected listing and a selected duration. The discount must be
    // strictly below the price, so a price of 100 with a discount of 100 is rejected, while 99.5
    // passes.
    private fun checkValidation() {
        if (titleET!!.text.toString().length == 0) {
            showToast(getString(R.string.please_enter_package_name))
        } else if (selectListingET!!.text.toString().length == 0) {
            showToast(getString(R.string.please_select_listing))
        } else if (numberOfAppointmentET!!.text.toString().length == 0) {
            showToast(getString(R.string.please_enter_no_of_appo))
        } else if (numberOfAppointmentET!!.text.toString() == "0") {
            showToast(getString(R.string.no_of_appoitement_greater_then_zero))
        } else if (numberOfAppointmentET!!.text.toString().toInt() > 30) {
            showToast(getString(R.string.please_eneter_appointment_less_then))
        } else if (durationET!!.text.toString().length == 0) {
            showToast(getString(R.string.please_select_duration))
        } else if (priceET!!.text.toString().length == 0) {
            showToast(getString(R.string.please_enter_price))
        } else if (priceET!!.text.toString() == "0") {
            showToast(getString(R.string.price_should_be_greater_than_0))
        } else {
            if (discountPriceET!!.text.toString().length != 0) {
                if (discountPriceET!!.text.toString().toDouble() >= priceET!!.text.toString().toDouble()) {
                    showToast(getString(R.string.discount_price_less_then_price) + " " + priceET!!.text)
                    return
                }
            }
            // The server receives the listing as a list holding the single selectedListingId.
            var listinIds = ArrayList<Int>()
            listinIds.add(selectedListingId)

            val requestModel = CommonParams.Builder()
            requestModel.add("title", titleET!!.text.toString())
            requestModel.add("duration", selectedDurationId)
            requestModel.add("offset", Utils.getCurrentTimezoneOffset())
            requestModel.add("price", priceET!!.text.toString())
            requestModel.add("listing_ids", listinIds)
            requestModel.add("discount_price", discountPriceET!!.text.toString())
            requestModel.add("appointments_count", numberOfAppointmentET!!.text.toString())
            requestModel.add("appointment_enabled", 1)
            requestModel.build()
            addPackageApi(requestModel)
        }
    }

    // In edit mode the existing package id is added and updatePackages is called; otherwise
    // createPackages is called with the same fields. On success the host activity gets RESULT_OK
    // and goes back, so the caller can react to the change. A failure only shows the API error
    // message and keeps the form.
    private fun addPackageApi(requestModel: CommonParams.Builder) {
        if (isEdit) {
            requestModel.add("package_id", packageData!!.id!!)
            requestModel.build()
            val call = RestClient.getApiInterface(activity!!).updatePackages(requestModel.map, headerValues)
            call.enqueue(object : ResponseResolver<BaseModel>(activity!!, true, true) {
                override fun success(baseModel: BaseModel?) {
                    baseActivity!!.setResult(Activity.RESULT_OK, Intent())
                    baseActivity!!.onBackPressed()
                }

                override fun failure(error: APIError?) {
                    showToast(error!!.message)
                }
            })
        } else {
            val call = RestClient.getApiInterface(activity!!).createPackages(requestModel.map, headerValues)
            call.enqueue(object : ResponseResolver<BaseModel>(activity!!, true, true) {
                override fun success(baseModel: BaseModel?) {
                    baseActivity!!.setResult(Activity.RESULT_OK, Intent())
                    baseActivity!!.onBackPressed()
                }

                override fun failure(error: APIError?) {
                    showToast(error!!.message)
                }
            })
        }
    }

    // Returns silently until durations are loaded, that is, before a listing is chosen or when the
    // chosen listing has no enabled slot with a price above 0.
    private fun openDurationDialog() {
        if (durationListing.isNullOrEmpty()) {
            return
        }
        val durationFragment = SingleSelectionFragment(durationListing, object : OnListItemSelectedListeners {
            override fun onListItemSelected(name: String, `object`: ArrayList<Any>?, position: Int) {
                // position indexes durationListing, whose ids are minute counts, so choosing "45
                // mins" stores 45.
                selectedDurationId = durationListing.get(position).id!!
                durationET.setText(durationListing.get(position).title!!)
            }
        }, selectedDurationId.toString(), "Duration")
        durationFragment.show(childFragmentManager, "")
    }

    // Durations depend on the listing, so picking a listing clears the previous duration and
    // reloads the duration options from the new listing's slots.
    private fun openListingDialog() {
        val durationFragment = SingleSelectionFragment(arrayListing, object : OnListItemSelectedListeners {
            override fun onListItemSelected(name: String, `object`: ArrayList<Any>?, position: Int) {
                selectedDurationId = -1
                durationET.setText("")
                selectedListingId = arrayListing.get(position).id!!
                selectListingET.setText(arrayListing.get(position).title!!)
                getListingSlot(arrayListing.get(position))
            }
        }, selectedListingId.toString(), "Listings")
        durationFragment.show(childFragmentManager, "")
    }

    // Duration options come from the listing's enabled slots that have a price
    private fun getListingSlot(selectedlisting: CustomFieldOption) {
        // Cleared first so options from an earlier listing do not remain. For example, slots of 15
        // (enabled, price 10), 30 (disabled) and 45 (enabled, price 0) leave only "15 mins" with
        // id 15.
        durationListing.clear()
        for (j in 0..selectedlisting.customSlotPricing.size - 1) {
            if ((selectedlisting.customSlotPricing.get(j) as CustomPriceSlot).enabled!!
                && (selectedlisting.customSlotPricing.get(j) as CustomPriceSlot).price!! > 0) {
                durationListing.add(
                    addItem((
                        selectedlisting.customSlotPricing.get(j)
                            as CustomPriceSlot).slotInterval.toString() + " " + getString(R.string.mins),
                        (selectedlisting.customSlotPricing.get(j) as CustomPriceSlot).slotInterval!!))
            }
        }
    }
}
