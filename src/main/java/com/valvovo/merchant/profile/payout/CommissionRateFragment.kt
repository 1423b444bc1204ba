/*
 * Shows a read-only commission rate in a bottom sheet. The theme returned by getTheme styles the
 * dialog built in onCreateDialog, and onViewCreated fills in the text and wires the close button.
 */
package com.valvovo.merchant.profile.payout

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.valvovo.merchant.R

/**
 * Bottom sheet that shows the commission rate passed in as text, with one button that closes it.
 * Rebuilt by the system, without the rate, it closes.
 */
class CommissionRateFragment(var existingCommisionRate: String? = null) : BottomSheetDialogFragment() {
    var dialogview: View? = null
    /**
     * Passing theme makes the sheet use R.style.BottomSheetDialogTheme from getTheme.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return BottomSheetDialog(requireContext(), theme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_commission_rate, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A saved state means the fragment is being rebuilt, and the rate given to the constructor
        // does not carry over.
        if (savedInstanceState != null) {
            dismiss()
            // Returning here skips setting the text and the click listener for a sheet that is
            // already closing.
            return
        }
        // A null rate leaves the text view empty.
        requireView().findViewById<TextView>(R.id.desTV).text = existingCommisionRate

        requireView().findViewById<Button>(R.id.okBT).setOnClickListener() {
            dismiss()
        }
    }

    override fun getTheme(): Int {
        return R.style.BottomSheetDialogTheme
    }
}
