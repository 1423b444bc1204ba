/*
 * Offers to create a first listing, with wording built around the listing label from the app
 * config. The stored locale is forced on the activity before the strings are built. Create opens
 * HomeActivity with a "postListing" flag set to true. Later starts HomeActivity without any
 * bundle.
 */
package com.valvovo.merchant.loginSignup.setupProfile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.valvovo.merchant.HomeActivity
import com.valvovo.merchant.R
import com.valvovo.merchant.Utility.Transition
import com.valvovo.merchant.Utility.Utils
import com.valvovo.merchant.appdata.Dependencies
import com.valvovo.merchant.structure.BaseFragment
import java.util.Locale

class SetUpListingFragment : BaseFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_set_up_listing, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        var locale = Dependencies.getLocale(getActivity()!!)
        var sLocale = Locale(locale)
        var config = Dependencies.getConfig(getActivity()!!)
        // This runs before the getString calls below, so those strings are read after the forced
        // locale is applied.
        Utils.forceLocale(getActivity()!!, sLocale)
        // The configured label sits between two localized fragments, with a space on each side. A
        // label of "Service" gives "<prefix> Service <suffix>".
        requireView().findViewById<TextView>(R.id.information).text = getString(R.string.this_is_the_information_seen_by_)+" "+config.listingLabel+" "+getString(R.string._later_from_profile_screen)
        requireView().findViewById<TextView>(R.id.letCreateTV).text = getString(R.string.lets_create_a)+" "+config.listingLabel+" "+getString(R.string._for_you)

        requireView().findViewById<TextView>(R.id.createTV).setOnClickListener {
            var bundle = Bundle()
            // Only this path sets "postListing". The Later button sends no bundle at all.
            bundle.putBoolean("postListing", true)
            Transition.transit(getActivity()!!, HomeActivity::class.java, false, bundle)
        }

        requireView().findViewById<TextView>(R.id.laterTV).setOnClickListener {
            Transition.startActivity(getActivity()!!, HomeActivity::class.java, true)
        }

    }

}
