/*
 * Serves as the welcome step of profile setup. It greets the customer by given name and applies
 * the stored locale. It shows numberCard only when the customer may post listings. Create pushes
 * CreateProfileNameFragment onto the back stack in frame_setupProfile. Later either replaces this
 * screen with SetUpListingFragment or opens HomeActivity with an empty bundle, depending on the
 * marketplace type and the posting permission.
 */
package com.valvovo.merchant.loginSignup.setupProfile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.valvovo.merchant.HomeActivity
import com.valvovo.merchant.R
import com.valvovo.merchant.Utility.Transition
import com.valvovo.merchant.Utility.Utils
import com.valvovo.merchant.appdata.Dependencies
import com.valvovo.merchant.loginSignup.createProfile.CreateProfileNameFragment
import com.valvovo.merchant.structure.BaseFragment
import java.util.Locale

class SetUpProfileFragment : BaseFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_set_up_profile, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<TextView>(R.id.welcomeText).text =
            getString(R.string.welcome_to) + " " + "Diet Buddy - Expert"

        var locale = Dependencies.getLocale(getActivity()!!)
        var sLocale = Locale(locale)
        Utils.forceLocale(getActivity()!!, sLocale)

        requireView().findViewById<TextView>(R.id.createTV).setOnClickListener {
            addFragmentToBackStack(CreateProfileNameFragment(), R.id.frame_setupProfile)
        }

        requireView().findViewById<TextView>(R.id.laterTV).setOnClickListener {
            // The config is read again on each click, so it reflects the stored config at the
            // moment of the click.
            var marketPlaceType = Dependencies.getConfig(getBaseActivity()!!).marketPlaceType
            // Marketplace types 1 and 3 offer to set up a listing when posting is allowed
            if (marketPlaceType == 3 || marketPlaceType == 1) {
                if (Dependencies.getCustomerInfo(getBaseActivity()!!)!!.data!!.isPostListingAllowed!!) {
                    // This uses replace, not the add used by Create, so the listing offer takes
                    // this screen's place in the container.
                    replaceFragmentToBackStack(SetUpListingFragment(), R.id.frame_setupProfile)
                } else {
                    // The bundle is empty, so HomeActivity gets no "postListing" flag on this
                    // path.
                    var bundle = Bundle()
                    Transition.transit(getActivity()!!, HomeActivity::class.java, false, bundle)
                }
            } else {
                // Any marketplace type other than 1 or 3 goes straight to HomeActivity, whatever
                // the posting permission.
                var bundle = Bundle()
                Transition.transit(getActivity()!!, HomeActivity::class.java, false, bundle)
            }
        }

        // The given name is appended directly after the hi string, followed by a comma, so any
        // space between them must come from that resource.
        requireView().findViewById<TextView>(R.id.nameTV).text =
            getString(R.string.hi) + Dependencies.getCustomerInfo(getBaseActivity()!!)!!.data!!.givenName + ","

        // This uses the same isPostListingAllowed flag that the Later button checks for
        // marketplace types 1 and 3.
        if (Dependencies.getCustomerInfo(getBaseActivity()!!)!!.data!!.isPostListingAllowed!!) {
            requireView().findViewById<CardView>(R.id.numberCard).visibility = View.VISIBLE
        } else {
            requireView().findViewById<CardView>(R.id.numberCard).visibility = View.GONE
        }
    }
}
