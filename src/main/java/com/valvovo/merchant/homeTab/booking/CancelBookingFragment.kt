/*
 * Shows the cancel-booking layout inside a bottom sheet, styled through the getTheme override, and
 * closes it when the cross icon is tapped.
 */
package com.valvovo.merchant.homeTab.booking

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.fragment.app.DialogFragment

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.valvovo.merchant.R
import com.valvovo.merchant.Utility.Utils

class CancelBookingFragment : DialogFragment(), View.OnClickListener {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // theme reads getTheme(), so the override at the bottom decides the sheet's style.
        return BottomSheetDialog(requireContext(), theme)
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_cancel_booking, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Utils.setOnClickListener(this, requireView().findViewById<ImageView>(R.id.crossIV))

    }
    override fun onClick(view: View?) {
        when(view?.id) {
            // Both ids only dismiss the sheet; nothing in this class cancels a booking.
            R.id.crossIV, R.id.cancelTV ->{
                dismiss()
            }
        }
    }
    override fun getTheme(): Int = R.style.BottomSheetDialogThemeLargerHight
}
