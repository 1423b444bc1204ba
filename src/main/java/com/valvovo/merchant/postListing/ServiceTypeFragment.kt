/*
 * Shows a frameless dialog of four service types and reports which row is tapped. onViewCreated
 * pairs each icon in imageIdArray with the title and description at the same index, stores the
 * rows in serviceList, and hands them to ServiceTypeAdapter along with selectedServiceType. Row
 * clicks from the adapter come back through a wrapper that passes them to callBack, while the back
 * control only dismisses.
 */
package com.valvovo.merchant.postListing

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView

import com.valvovo.merchant.R
import com.valvovo.merchant.listeners.OnListItemSelectedListeners

import java.util.ArrayList

/**
 * Dialog listing four service types. A tapped row goes to callBack, which only the secondary
 * constructor sets; rebuilt without it by the system, the dialog closes.
 */
class ServiceTypeFragment() : DialogFragment() {

    var callBack: OnListItemSelectedListeners? = null
    var selectedServiceType: Int? = null
    var titile: String? = null

    /**
     * Starts empty in init and is filled in onViewCreated, and the adapter receives this same
     * list.
     */
    var serviceList: ArrayList<ServiceData>

    init {
        serviceList = ArrayList()
    }

    constructor(callBack: OnListItemSelectedListeners, selectedServiceType: Int, titile: String?) : this() {
        this.callBack = callBack
        this.selectedServiceType = selectedServiceType
        this.titile = titile
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Called in onCreate so the style is in place before the dialog is built.
        setStyle(STYLE_NO_FRAME, R.style.AppThemeDialog)

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_service_type, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (callBack == null) {
            dismiss()
            return
        }
        requireView().findViewById<TextView>(R.id.tvHeading).text = titile
        val imageIdArray = intArrayOf(
            R.drawable.ic_instant_con_only,
            R.drawable.ic_appointment_service,
            R.drawable.ic_session_service,
            R.drawable.ic_both_service
        )

        val serviceTypeArray = arrayOf(
            getString(R.string.service_one_titile),
            getString(R.string.service_two_title),
            getString(R.string.service_three_title),
            getString(R.string.service_four_title)

        )

        val serviceTypeDescription = arrayOf(
            getString(R.string.service_one_desc),
            getString(R.string.service_two_desc),
            getString(R.string.service_three_desc),
            getString(R.string.service_four_desc)

        )

        // The index walks all three parallel arrays, so they must keep the same length and order.
        // weekDay is the drawable id at that index: for example, index 1 pairs the appointment
        // icon with the service_two title and description.
        for ((index, weekDay) in imageIdArray.withIndex()) {
            val data = ServiceData()
            data.title = serviceTypeArray[index]
            data.description = serviceTypeDescription[index]
            data.imageId = weekDay

            serviceList.add(data)
        }
        // selectedServiceType is set together with callBack by the secondary constructor.
        val adapter = ServiceTypeAdapter(serviceList, selectedServiceType!!)
        requireView().findViewById<RecyclerView>(R.id.servicesRV).adapter = adapter
        // Taps are passed on with item, list and position unchanged, and this dialog stays open
        // after a tap.
        adapter.setOnClickCallBacK(object : OnListItemSelectedListeners {
            override fun onListItemSelected(
                item: String,
                arrayListCategory: ArrayList<Any>?,
                postion: Int,
            ) {
                // callBack was checked for null at the top of onViewCreated.
                callBack!!.onListItemSelected(item,arrayListCategory,postion)
            }
        })
        requireView().findViewById<RelativeLayout>(R.id.llBack).setOnClickListener {
            dismiss()
        }
    }

    /**
     * Row holder, and the loop above always replaces all three defaults.
     */
    class ServiceData {
        var imageId: Int = 0
        var title: String = ""
        var description: String = ""
    }
}
