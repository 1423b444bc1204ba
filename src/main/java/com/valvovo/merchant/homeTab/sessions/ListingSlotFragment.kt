/*
 * Shows time slots in a two-column grid inside a bottom sheet that opens fully expanded, and
 * reports the user's choice to the host through slotCallBack. The host passes the slots under
 * "slotList" and the preselected position under "selectedindex" in the arguments, and must set
 * callBack before cancel or save is tapped. Tapping a slot records it and enables save; save then
 * hands the recorded slot and its position to onSave.
 */
package com.valvovo.merchant.homeTab.sessions

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.valvovo.merchant.Module.AppConfig.TimeSlotModel
import com.valvovo.merchant.R
import com.valvovo.merchant.adapter.TimeSlotAdapter

class ListingSlotFragment : BottomSheetDialogFragment() {

    /**
     * Callback for the cancel and save buttons of the time slot sheet.
     */
    interface slotCallBack {
        fun onSave(selectionTimeSlot: TimeSlotModel, selectiedIndex: Int)
        fun onCancel()
    }

    // Receives the cancel and save actions.
    var callBack: slotCallBack? = null
    /**
     * Set only by a grid tap; the preselected index from the arguments does not fill it, so a tap
     * must come before save.
     */
    private lateinit var selectionTimeSlot:  TimeSlotModel
    /**
     * -1 means no slot chosen; it is replaced by the argument value, which also defaults to -1
     * when absent.
     */
    var selectiedIndex = -1
    var slotListList: ArrayList<TimeSlotModel> = ArrayList()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog: BottomSheetDialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        // The shared listener expands the sheet to full screen height once the dialog shows.
        dialog.setOnShowListener(BottomSheetShowListener)
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_listing_slot, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
         // Arguments are required, with the slots stored as a serializable ArrayList under
         // "slotList".
         slotListList = arguments!!.getSerializable("slotList") as ArrayList<TimeSlotModel>
         selectiedIndex = arguments!!.getInt("selectedindex",-1)
        val mLayoutManager = GridLayoutManager(context, 2)
        getView()!!.findViewById<RecyclerView>(R.id.timeSlotRC).layoutManager= mLayoutManager
        val adapter= TimeSlotAdapter(activity!!, slotListList, selectiedIndex)
        getView()!!.findViewById<RecyclerView>(R.id.timeSlotRC).adapter= adapter
        adapter.setOnItemClickListener(object : TimeSlotAdapter.OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {

                // Example: tapping the third slot sets the index to 2 and keeps slotListList[2] as
                // the slot that save will send.
                selectiedIndex=position
                selectionTimeSlot =slotListList[position]


                // Save becomes enabled and fully opaque only after a tap; nothing here disables it
                // again.
                getView()!!.findViewById<Button>(R.id.saveBT).isEnabled=true
                getView()!!.findViewById<Button>(R.id.saveBT).alpha=1f
                adapter.notifyData(slotListList)

            }
        })
        getView()!!.findViewById<Button>(R.id.cancelBT).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                // The fragment does not dismiss itself here; closing the sheet is left to the
                // callback.
                callBack!!.onCancel()
            }
        })
        getView()!!.findViewById<Button>(R.id.saveBT).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
              callBack!!.onSave(selectionTimeSlot,selectiedIndex)


            }
        })

    }

    /**
     * BottomSheetDialogFragment applies this theme when the dialog is built in onCreateDialog.
     */
    override fun getTheme(): Int {
        return R.style.BottomSheetDialogThemeLargerHight
    }
    /**
     * Sets the call-back that receives the cancel and save actions.
     */
    fun onCallBackListener(mycallBack : slotCallBack) {
        this.callBack = mycallBack
    }


}
