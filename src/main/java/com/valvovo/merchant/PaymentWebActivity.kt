/*
 * Hosts the payment screen, whose only header control is a cancel icon. Confirming cancellation
 * returns a result saying the payment did not complete and closes the screen. The stored locale is
 * applied when the screen is created.
 */
package com.valvovo.merchant

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.core.content.ContextCompat

import com.valvovo.merchant.Utility.Utils
import com.valvovo.merchant.appdata.Dependencies
import com.valvovo.merchant.listeners.DialogButtonCallBack
import com.valvovo.merchant.profile.DialogBottomSheetFragment
import com.valvovo.merchant.structure.BaseActivity

import kotlinx.android.synthetic.main.activity_payment_web.*

import java.util.Locale

class PaymentWebActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment_web)
        Utils.forceLocale(this, Locale(Dependencies.getLocale(this)))

        // set header: hide back button, show cancel icon
        llBack.visibility = View.GONE
        // The right-hand menu icon is reused as the cancel control.
        menuRightIV.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_cancel))
        menuRightIV.setOnClickListener {
            DialogBottomSheetFragment(getString(R.string.cancel_payment), getString(R.string.no), getString(R.string.yes_cancel),
                    object : DialogButtonCallBack {
                        override fun onSubmit(dialogFragment: Dialog?) {
                            dialogFragment!!.dismiss()
                            // The result code is RESULT_OK even on cancellation, so callers must
                            // read the paymentStatus extra (false here) to tell the outcome.
                            var intent =Intent()
                            intent.putExtra("paymentStatus",false)
                            setResult(RESULT_OK,intent)
                            finish()
                        }

                        // Declining the prompt only closes it, and the screen stays.
                        override fun onCancel(dialogFragment: Dialog?) {
                            dialogFragment!!.dismiss()
                        }
                    }, "").show(supportFragmentManager, "")


        }
    }
}
