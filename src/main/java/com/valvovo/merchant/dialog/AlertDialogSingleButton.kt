/*
 * Builds and shows modal Android Dialogs with one or two buttons from a companion object, so
 * callers use them statically without an instance. Each entry point creates a new Dialog, stores
 * it in the shared mDialog field, inflates a layout with a transparent window background and
 * dimmed backdrop, fills the message and button labels, shows it, and then wires the click
 * handlers. The handlers dismiss the dialog and, depending on the arguments, log out through
 * HippoConfig and AppManager, open LoginSignUpActivity, notify an OnImageDeletedListener, or open
 * the app's store listing. Any exception thrown while building the dialog is printed and
 * swallowed, so a failed call shows nothing.
 */
package com.valvovo.merchant.dialog

import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.eltabex.HippoConfig
import com.valvovo.merchant.R
import com.valvovo.merchant.Utility.Transition
import com.valvovo.merchant.appdata.AppManager
import com.valvovo.merchant.listeners.OnImageDeletedListener
import com.valvovo.merchant.loginSignup.LoginSignUpActivity
import com.valvovo.merchant.loginSignup.SplashFragment

class AlertDialogSingleButton {

    companion object {
        private var context: Context? = null
        /**
         * Holds only the dialog from the most recent call, because every show method overwrites
         * it. Click handlers read it when clicked, not when created.
         */
        var mDialog: Dialog? = null
        /**
         * One-button dialog that cannot be cancelled. The context must be an Activity because the
         * click handler casts it. That cast runs at click time, outside the try block.
         */
        fun show(context: Context, messageText: String, isLogout: Boolean,isAdditionalFieldActivity: Boolean) {
            try {
                this.context = context
                mDialog = Dialog(context)
                mDialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                mDialog!!.setContentView(R.layout.dialog_email_conformation)
                mDialog!!.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
                mDialog!!.window!!.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                // Neither Back nor a touch outside can dismiss this dialog, so only the button,
                // which runs logout or navigation, closes it.
                mDialog!!.setCancelable(false)
                mDialog!!.setCanceledOnTouchOutside(false)

                // Both ids must exist in dialog_email_conformation. A missing view gives null, and
                // setting its text throws inside the try, so nothing is shown.
                val tvInfo = mDialog!!.findViewById<TextView>(R.id.tvInfo)
                val btnOk = mDialog!!.findViewById<TextView>(R.id.btnOk)

                tvInfo.text = messageText
                btnOk.text = context.getString(R.string.ok_text)

                mDialog!!.show()

                btnOk.setOnClickListener {
                    mDialog!!.dismiss()
                    // With isLogout true, the Hippo session is logged out before AppManager's
                    // logout callback runs. Otherwise the user is sent to LoginSignUpActivity.
                    if (isLogout) {
                        HippoConfig.getInstance().logoutHippo(context as Activity)
                        AppManager.getInstance().logoutCallback(context as Activity)
                    } else {
                        // The bundle always carries is_from_sign_up set to true, whichever
                        // isAdditionalFieldActivity branch runs below.
                        val bundle = Bundle()
                        bundle.putBoolean("is_from_sign_up",true)
                        if (isAdditionalFieldActivity) {
                            Transition.startActivity(context as Activity, LoginSignUpActivity::class.java, bundle,true)
                        }else {
                            Transition.startActivity(context as Activity, LoginSignUpActivity::class.java,bundle,true)
                        }
                    }
                    mDialog!!.dismiss()
                }
            }catch (exception: Exception) {
                exception.printStackTrace()
            }
        }

         /**
          * Yes/No dialog on dialog_popup that Back or an outside touch can cancel. Cancelling that
          * way calls neither handler, so the listener is not notified and no logout happens.
          */
         fun doubleShow(context: Context, messageText: String, isLogout: Boolean,onImageDeletedListener: OnImageDeletedListener?) {
             try {
                 this.context = context
                 mDialog = Dialog(context)
                 mDialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                 mDialog!!.setContentView(R.layout.dialog_popup)
                 mDialog!!.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
                 mDialog!!.window!!.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                 mDialog!!.setCancelable(true)
                 mDialog!!.setCanceledOnTouchOutside(true)

                 val tvInfo = mDialog!!.findViewById<TextView>(R.id.tvInfo)
                 val btnYes = mDialog!!.findViewById<TextView>(com.dietbuddy.expert.R.id.btnYes)
                 val btnNo = mDialog!!.findViewById<TextView>(R.id.btnNo)

                 tvInfo.text = messageText
                 btnYes.text = context.getString(R.string.yes_text).capitalize()
                 btnNo.text = context.getString(R.string.no_text)

                 mDialog!!.show()

                 // The listener gets null before the dialog is dismissed. When isLogout is true,
                 // the logout steps follow, and they need context to be an Activity.
                 btnYes.setOnClickListener {
                     onImageDeletedListener?.onImageDeleted(null)
                     mDialog!!.dismiss()
                     if (isLogout) {
                         HippoConfig.getInstance().logoutHippo(context as Activity)
                         AppManager.getInstance().logoutCallback(context as Activity)
                     }
                 }

                 // No only closes the dialog and reports nothing to the caller.
                 btnNo.setOnClickListener {
                     mDialog!!.dismiss()

                 }
             }catch (exception: Exception) {
                 exception.printStackTrace()
             }
         }


         /**
          * Same layout and cancel rules as doubleShow, but Yes never logs out. It only notifies
          * the optional listener with null and closes the dialog.
          */
         fun doubleShowSimple(context: Context, messageText: String, onImageDeletedListener: OnImageDeletedListener?) {
             try {
                 this.context = context
                 mDialog = Dialog(context)
                 mDialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                 mDialog!!.setContentView(R.layout.dialog_popup)
                 mDialog!!.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
                 mDialog!!.window!!.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                 mDialog!!.setCancelable(true)
                 mDialog!!.setCanceledOnTouchOutside(true)

                 val tvInfo = mDialog!!.findViewById<TextView>(R.id.tvInfo)
                 val btnYes = mDialog!!.findViewById<TextView>(com.dietbuddy.expert.R.id.btnYes)
                 val btnNo = mDialog!!.findViewById<TextView>(R.id.btnNo)

                 tvInfo.text = messageText
                 btnYes.text = context.getString(R.string.yes_text).capitalize()
                 btnNo.text = context.getString(R.string.no_text)

                 mDialog!!.show()

                 btnYes.setOnClickListener {
                     if (onImageDeletedListener != null) {
                         onImageDeletedListener?.onImageDeleted(null)
                     }
                     mDialog!!.dismiss()

                 }

                 btnNo.setOnClickListener {
                     mDialog!!.dismiss()

                 }
             } catch (exception: Exception) {
                 exception.printStackTrace()
             }
         }


        /**
         * Update prompt whose second button depends on appVersionCode. The context must be a
         * LoginSignUpActivity because both handlers cast it to that class.
         */
        fun versionUpdateDialog(context: Context, messageText: String, appVersionCode:Int, storeLink:String, fragmnet: SplashFragment) {
            try {
                this.context = context
                mDialog = Dialog(context)
                mDialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                mDialog!!.setContentView(R.layout.dialog_popup)
                mDialog!!.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
                mDialog!!.window!!.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                mDialog!!.setCancelable(true)
                mDialog!!.setCanceledOnTouchOutside(true)

                val tvInfo = mDialog!!.findViewById<TextView>(R.id.tvInfo)
                val btnYes = mDialog!!.findViewById<TextView>(com.dietbuddy.expert.R.id.btnYes)
                val btnNo = mDialog!!.findViewById<TextView>(R.id.btnNo)

                tvInfo.text = messageText
                btnYes.text = context.getString(R.string.update).capitalize()
                btnNo.text = context.getString(R.string.cancel)

                // Worked cases: with 1, No reads "Later" and Back or an outside touch no longer
                // close the dialog. With 2, No is hidden but the dialog stays cancelable. Any
                // other value, such as 0, keeps a visible cancel button.
                if (appVersionCode == 1) {
                    btnNo.text = "Later"
                    mDialog!!.setCancelable(false)
                }else if (appVersionCode == 2){
                    btnNo.visibility = View.GONE
                }

                mDialog!!.show()

                // Yes opens the store page for this package, then finishes the activity without
                // dismissing the dialog.
                btnYes.setOnClickListener {

                    val appPackageName = context.packageName
                    Log.e("appPackageName==",appPackageName)
                    try {
                        val test = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appPackageName") );
                        test.setPackage("com.android.vending");
                        ContextCompat.startActivity(context,test,null)

                    } catch (anfe: ActivityNotFoundException) {
                        // Used when no activity handles the market intent. The same id goes to the
                        // https details page, which any browser can open.
                        ContextCompat.startActivity(
                            context,
                            Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")),
                            null
                        )
                    }
                    (context as LoginSignUpActivity).finish()

                }

                btnNo.setOnClickListener {
                    var activityClass = context as LoginSignUpActivity

                    // Only code 1 lets the user continue: SplashFragment.goOnBySession() carries
                    // on. Any other code finishes the activity.
                    if (appVersionCode == 1){
                        fragmnet.goOnBySession()
                    }else {
                        activityClass.finish()
                    }

                    mDialog!!.dismiss()

                }
            }catch (exception: Exception) {
                exception.printStackTrace()
            }
        }
    }
}
