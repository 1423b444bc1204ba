package com.valvovo.merchant.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.valvovo.merchant.Module.AppConfig.WorkingHoursResponse
import com.valvovo.merchant.R

/**
 * Lists the hours a working-hours slot may take: type 0 asks for a start time, 1 for an end time.
 * A tap hands the hour's position in the list and its label to the callback and closes the sheet.
 * Rebuilt by the system, without its hours and callback, the sheet closes.
 */
class TimeSlotFragment(private val type: Int = 0, private val availableList: ArrayList<WorkingHoursResponse.TimeSLot> = ArrayList()) :
    BottomSheetDialogFragment() {

    private var slotCallBack: SlotCallBack? = null

    interface SlotCallBack {
        fun selectSlot(positiin: Int, time: String)
    }

    fun setClickCallBack(slotCallBack: SlotCallBack) {
        this.slotCallBack = slotCallBack
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_time_slot, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (slotCallBack == null) {
            dismiss()
            return
        }
        view.findViewById<TextView>(R.id.titleTV).setText(if (type == 0) R.string.start_time else R.string.end_time)
        val slotsLL = view.findViewById<LinearLayout>(R.id.slotsLL)
        for (position in availableList.indices) {
            val row = layoutInflater.inflate(R.layout.time_text_view, slotsLL, false)
            row.findViewById<TextView>(R.id.textView).text = availableList[position].time
            row.setOnClickListener {
                slotCallBack?.selectSlot(position, availableList[position].time)
                dismiss()
            }
            slotsLL.addView(row)
        }
    }
}
