/*
 * Shows a dialog asking the user to check their email, either for a password reset or for
 * verification, chosen by the ScreenType argument read in onViewCreated. The main button and the
 * back icon both go through onClick. Screen type 3 only dismisses the dialog; any other value
 * opens the login screen through goTOLoginFragment, which logs out first unless the type is 1. The
 * custom dialog from onCreateDialog intercepts the system back key and asks for confirmation
 * before closing.
 */
package com.talreRix.login

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

import com.dietbuddy.expert.R
import com.valvovo.merchant.Utility.Transition
import com.valvovo.merchant.Utility.Utils
import com.valvovo.merchant.appdata.AppManager
import com.valvovo.merchant.loginSignup.LoginSignUpActivity

import kotlinx.android.synthetic.main.fragment_email_confirmation.*

class EmailConfirmationFragment : DialogFragment(), View.OnClickListener {

    // Read from the ScreenType argument: 1 shows reset-password text, 3 makes both buttons plain
    // dismiss actions, and any other value shows verification text and routes to login.
    var screenType: Int? = -1
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_email_confirmation, container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setOnClickListener()
        // Arguments must be set before the dialog is shown, or !! throws. A missing ScreenType key
        // reads as 0 and takes the verification branch.
        screenType = arguments!!.getInt("ScreenType")

        if(screenType != null && screenType == 1){
            titleTV.text = getString(R.string.reset_password)
            headingOne.text = getString(R.string.please_check_your_email_to_reset_your_password)
            headingTwo.text = getString(R.string.a_reset_password_link_has_been_sent_to_your_email_address)
        }else{
            titleTV.text = getString(R.string.email_verification)
            headingOne.text = getString(R.string.please_check_your_email)
            headingTwo.text = getString(R.string.a_verification_email_has_been_sent_to_your_email_address)

        }
        // Type 3 still shows the verification text from the else branch above; only the button
        // label changes.
        if(screenType != null && screenType == 3){
            goToBT.text = getString(R.string.go_back)
        }
    }

    private fun setOnClickListener() {
        // Registers this fragment as the listener for both views, so onClick handles goToBT and
        // backIV.
        Utils.setOnClickListener(this, goToBT, backIV)

    }

    override fun onClick(v: View?) {
        // Both views behave the same way: type 3 dismisses, and every other type leaves for login.
        when(v?.id){
            R.id.goToBT ->{
                if(screenType != null && screenType == 3){
                    dismiss()
                }else{
                    goTOLoginFragment()
                }

            }
            R.id.backIV ->{
                if(screenType != null && screenType == 3){
                    dismiss()
                }else{
                    goTOLoginFragment()
                }


            }
        }

    }

    private fun goTOLoginFragment() {
        // Only the reset-password flow (type 1) skips logoutCallback; verification and unknown
        // types log out before leaving.
        if(screenType == null || screenType != 1){
            AppManager.getInstance().logoutCallback(requireActivity())
        }
        val bundle = Bundle()
        val signatute = "Login"
        // Passes the signature "Login" in the bundle to LoginSignUpActivity.
        bundle.putString("signature", signatute)
        Transition.transit(requireActivity(), LoginSignUpActivity::class.java, true, bundle,true)


    }



    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {


        // Inside the object, theme resolves to this fragment's getTheme(), so the dialog uses the
        // style returned below.
        return object : Dialog(activity!!, theme) {

            override fun onBackPressed() {


                // The back press is consumed here. The non-cancelable alert calls the dialog's own
                // onBackPressed only when the user confirms, and No just closes the alert.
                AlertDialog.Builder(activity!!)
                    .setMessage(getString(R.string.want_to_exit))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.yes_text)) { _: DialogInterface?, _: Int ->
                        super.onBackPressed()
                    }
                    .setNegativeButton(getString(R.string.no), null)
                    .show()


            }
        }
    }

    override fun getTheme(): Int {
        // The theme comes from the com.eltabex resources, not the app's own R.
        return com.eltabex.R.style.AppTheme
    }
}
