/*
 * Collects the display name as the first step of profile creation. The name field is focused and
 * the keyboard opened when the view is created. Continue accepts the name only if it is not blank,
 * then pushes CreateProfileImgFragment into frame_setupProfile with the name under "username".
 * Each way out closes the keyboard first.
 */
package com.valvovo.merchant.loginSignup.createProfile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.google.android.material.textfield.TextInputEditText
import com.valvovo.merchant.R
import com.valvovo.merchant.Utility.Utils
import com.valvovo.merchant.structure.BaseFragment

class CreateProfileNameFragment  : BaseFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_create_profile_name, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<TextView>(R.id.stepTV).text = getString(R.string.profile)

        requireView().findViewById<Button>(R.id.continueBT).setOnClickListener{
            // The check trims the text, so a whitespace-only name is refused, but the untrimmed
            // text is what gets stored: "  Ann " is passed on as "  Ann ".
            if(requireView().findViewById<TextInputEditText>(R.id.displayNameET).text.toString().trim().isEmpty()){
                showToast(getString(R.string.plese_enter_display_name))
            }else {
                // The keyboard was opened in onViewCreated, so it is closed before the next step
                // is pushed over this one.
                Utils.hideSoftKeyboard(getBaseActivity()!!)
                val createProfileImgFragment = CreateProfileImgFragment()
                var  bundle = Bundle()
                // CreateProfileImgFragment must read the name under this same "username" key.
                bundle.putString(
                    "username",
                    requireView().findViewById<TextInputEditText>(R.id.displayNameET).text.toString()
                )
                createProfileImgFragment.arguments = bundle
                addFragmentToBackStack(createProfileImgFragment, R.id.frame_setupProfile)
            }
        }

        requireView().findViewById<ImageView>(R.id.backIV).setOnClickListener{
            Utils.hideSoftKeyboard(getBaseActivity()!!)
            // The back arrow uses the activity's own back handling rather than removing the
            // fragment directly.
            getActivity()!!.onBackPressed()
        }

        requireView().findViewById<TextInputEditText>(R.id.displayNameET).requestFocus()
        Utils.showKeyBoard(getActivity()!!)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // This also closes the keyboard on exits that skip the back arrow and Continue.
        Utils.hideSoftKeyboard(getBaseActivity()!!)
    }
}
