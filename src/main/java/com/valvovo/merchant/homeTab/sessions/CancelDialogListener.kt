package com.valvovo.merchant.homeTab.sessions

import android.content.DialogInterface

/**
 * Dialog listener that cancels the dialog.
 */
object CancelDialogListener : DialogInterface.OnClickListener {

    /**
     * Cancelling also runs any cancel listener set on the dialog, which dismiss would not.
     */
    override fun onClick(di: DialogInterface, i: Int) {
        di.cancel()
    }

}
