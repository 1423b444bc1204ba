/*
 * Shows a frameless dialog that lists time zones for the availability screen. The caller builds it
 * with the owning YourAvailabilityFragment, a click listener and the current selection.
 * onViewCreated then sets the header, starts the network request and attaches the adapter. The
 * request reuses the owning fragment's headers and toast. On success it fills timeZoneList and
 * pushes that list into the adapter, which reports picks through the caller's listener.
 */
package com.valvovo.merchant.profile

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView

import com.valvovo.merchant.Module.AppConfig.BaseModel
import com.valvovo.merchant.Module.AppConfig.TimeZoneModule
import com.valvovo.merchant.R
import com.valvovo.merchant.adapter.TimeZoneAdapter
import com.valvovo.merchant.retrofit2.APIError
import com.valvovo.merchant.retrofit2.ResponseResolver
import com.valvovo.merchant.retrofit2.RestClient

/**
 * The constructor takes the caller's fragment, listener and selection. The system rebuilds the
 * dialog through the no-argument constructor, without them, and then it closes.
 */
class TimeZoneFragment : DialogFragment {

    lateinit var fragment: YourAvailabilityFragment
    lateinit var selectedTime: TimeZoneModule
    private lateinit var timeZoneAdapter: TimeZoneAdapter
    /**
     * Collects every server result. Entries are appended and never cleared, so the list grows if
     * the request succeeds more than once for this instance.
     */
    var timeZoneList: ArrayList<TimeZoneModule>? = ArrayList<TimeZoneModule>()
    lateinit var onItemClickListener : TimeZoneAdapter.OnItemClickListener

    constructor() : super()

    constructor(fragment: YourAvailabilityFragment, onItemClickListener: TimeZoneAdapter.OnItemClickListener, selectedTime: TimeZoneModule) : super() {
        this.fragment = fragment
        this.onItemClickListener = onItemClickListener
        this.selectedTime = selectedTime
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // STYLE_NO_FRAME removes the default dialog frame and title, and the dialog is drawn with
        // AppThemeDialog.
        setStyle(STYLE_NO_FRAME, R.style.AppThemeDialog)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {


        val dialog = super.onCreateDialog(savedInstanceState)
        return dialog

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The last two arguments ensure LayoutParams are inflated
        // properly.
        return inflater.inflate(R.layout.fragment_time_zone, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Checking the listener alone is enough, because the argument constructor sets all three
        // fields together.
        if (!::onItemClickListener.isInitialized) {
            dismiss()
            return
        }
        setHeader()
        // The request is enqueued and returns at once, so setTimeZoneAdapter below runs before
        // success can touch the lateinit timeZoneAdapter.
        getAllTimeZone()
        setTimeZoneAdapter()
    }

    private fun setTimeZoneAdapter() {
        timeZoneAdapter = TimeZoneAdapter(onItemClickListener,selectedTime)
        val rv = requireView().findViewById(R.id.timeZoneRV) as RecyclerView
        rv.adapter = timeZoneAdapter
    }

    private fun getAllTimeZone() {
        RestClient.getApiInterface(activity!!).getTimeZone(fragment.getHeaderValues()).enqueue(object : ResponseResolver<BaseModel>(activity!!, true, true) {

            override fun success(baseModel: BaseModel) {
                // Converts the response body into an array of TimeZoneModule. The adapter then
                // receives the whole accumulated list, not just this batch.
                val timeZoneArray = baseModel.toResponseModel(Array<TimeZoneModule>::class.java)
                timeZoneList!!.addAll(timeZoneArray)
                timeZoneAdapter.notifyData(timeZoneList!!)
            }

            override fun failure(error: APIError) {
                // Errors are reported through the owning fragment's toast, and the list stays
                // unchanged.
                fragment.showToast(error.message)
            }
        })
    }

    private fun setHeader() {
        (requireView().findViewById(R.id.tvHeading) as TextView).text = getString(R.string.set_your_timezone)

        // The back control only dismisses the dialog. No selection is reported to the listener.
        requireView().findViewById<RelativeLayout>(R.id.llBack).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                dismiss()
            }
        })
    }
}
