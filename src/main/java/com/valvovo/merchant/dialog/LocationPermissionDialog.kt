/*
 * Shows a non-cancelable dialog asking for location access, with a message that bolds a fixed app
 * name between two localized strings. The allow button goes through BaseActivity.checkPermissions
 * for coarse and fine location. A granted result, whether immediate or delivered through
 * PermCallback, dismisses the dialog and then calls LocationPremCallBack.isAllow. A denial or the
 * deny button only dismisses it. Both constructor arguments must be supplied before showing,
 * because without a callback the dialog closes itself.
 */
package com.valvovo.merchant.dialog

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.app.Dialog
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.valvovo.merchant.R
import com.valvovo.merchant.listeners.PermCallback
import com.valvovo.merchant.structure.BaseActivity

class LocationPermissionDialog(var baseActivity: BaseActivity? = null,var callback:LocationPremCallBack? = null):androidx.fragment.app.DialogFragment() {
     override fun onCreateView(
         inflater: LayoutInflater, container: ViewGroup?,
         savedInstanceState: Bundle?
     ): View? {
         return inflater.inflate(R.layout.location_permission_dialog, container, false)
     }

     override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
         val dialog = super.onCreateDialog(savedInstanceState)
         return dialog
     }

     override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
         super.onViewCreated(view, savedInstanceState)
         // A recreated instance gets null from the default arguments, so it closes at once rather
         // than show buttons that could not report back.
         if (callback == null) {
             dismiss()
             return
         }
         // Back presses and outside taps cannot close the dialog, so it closes only through the
         // deny or allow buttons.
         setCancelable(false)

         val fullText = getString(R.string.allow) + " " + "Diet Buddy - Expert" + " " + getString(R.string.to_access_this_device_location_experts)
         val spannableString = SpannableStringBuilder(fullText)

         // Bold the app name between the two localized parts
         val boldStart = getString(R.string.allow).length
         // The span runs from the space after the allow text through the space after the name:
         // with a 5-character allow string and the 19-character name, start is 5 and end is 5 + 19
         // + 2 = 26.
         val boldEnd = getString(R.string.allow).length + "Diet Buddy - Expert".length + 2

         spannableString.setSpan(StyleSpan(Typeface.BOLD), boldStart, boldEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

         val descriptionTV: TextView = requireView().findViewById<TextView>(R.id.descriptionTV)
         descriptionTV.text = spannableString

         requireView().findViewById<TextView>(R.id.denyTV).setOnClickListener {
             dismiss()
         }
         requireView().findViewById<TextView>(R.id.allowUserAppTV).setOnClickListener {
             // A true return is handled like permGranted, closing the dialog and calling isAllow.
             // Otherwise the outcome for request code 32 arrives later through the PermCallback.
             if (baseActivity!!.checkPermissions(arrayOf(ACCESS_COARSE_LOCATION,ACCESS_FINE_LOCATION), 32, object : PermCallback {
                     override fun permGranted(resultCode: Int) {

                         dismiss()
                         callback!!.isAllow()
                     }

                     override fun permDenied(resultCode: Int) {
                         dismiss()
                     }
                 })) {
                 dismiss()
                callback!!.isAllow()
             }
         }
     }

    interface LocationPremCallBack{
        fun isAllow()
    }
}
