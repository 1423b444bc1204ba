/*
 * Presents a yes/cancel bottom sheet for rescheduling, styled by BottomSheetDialogTheme through
 * getTheme. Yes passes the fixed string "callApi" to the registered addViewCallBack before
 * dismissing, while cancel only dismisses. setRescheduleCallBack should be called before the sheet
 * is shown, though an unset callback is skipped rather than failing.
 */
package com.valvovo.merchant.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.valvovo.merchant.R

class RescheduleDialog  : BottomSheetDialogFragment() {
    lateinit var callBack: addViewCallBack;


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_reschedule, container, false)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The theme here resolves to the getTheme override below, so the sheet uses
        // BottomSheetDialogTheme.
        return BottomSheetDialog(requireContext(), theme)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        requireView().findViewById<Button>(R.id.btnYes).setOnClickListener {
            // A lateinit property throws if read while unset, so this check lets Yes simply close
            // the sheet when no callback was registered.
            if(this::callBack.isInitialized){
                callBack.reschedule("callApi")
            }
            dismiss()
        }

        requireView().findViewById<Button>(R.id.btnCancel).setOnClickListener {
          dismiss()
        }
    }

    fun setRescheduleCallBack(addCallBack: addViewCallBack){
        this.callBack=addCallBack;
    }

    override fun getTheme(): Int {
        return R.style.BottomSheetDialogTheme
    }

    interface addViewCallBack {
        fun reschedule(detail:String)
    }
}
