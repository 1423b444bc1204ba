/*
 * Expands a bottom sheet dialog to full height as soon as it is shown, by changing the behavior
 * attached to its design_bottom_sheet frame.
 */
package com.valvovo.merchant.homeTab.sessions

import android.content.DialogInterface
import android.content.res.Resources
import android.widget.FrameLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.valvovo.merchant.R

/**
 * Show listener used to expand bottom sheet. Used when bottom sheet pops up.
 */
object BottomSheetShowListener : DialogInterface.OnShowListener {

    override fun onShow(di: DialogInterface) {
        BottomSheetBehavior.from(
            (di as BottomSheetDialog).findViewById<FrameLayout>(
                R.id.design_bottom_sheet
            )!!
        ).also {
            // Setting the peek height to the whole screen height keeps even the collapsed position
            // full height before the state is forced to expanded.
            it.peekHeight = Resources.getSystem().displayMetrics.heightPixels
            it.state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

}
