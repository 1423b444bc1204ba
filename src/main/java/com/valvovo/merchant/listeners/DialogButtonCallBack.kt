/*
 * The Dialog parameter is nullable, so implementers must handle null before dismissing.
 */
package com.valvovo.merchant.listeners

import android.app.Dialog

/**
 * The two buttons of a confirmation dialog; the dialog that was shown is passed back so the
 * caller can dismiss it.
 */
interface DialogButtonCallBack {
    fun onSubmit(dialogFragment: Dialog?)
    fun onCancel(dialogFragment: Dialog?)
}
