/*
 * Hosts the listing creation flow in frameCreateListing, starting with CreateListingOneFragment,
 * which receives this activity's intent extras as its arguments. Activity results are forwarded to
 * whichever fragment is in that frame at the time.
 */
package com.valvovo.merchant.postListing

import android.content.Intent
import android.os.Bundle
import com.valvovo.merchant.R
import com.valvovo.merchant.structure.BaseActivity

class CreateListingActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_listing)
        startAddressService()
        val fragment = CreateListingOneFragment()
        val bundle = Bundle()
        bundle.putAll(intent.extras)
        fragment.arguments = bundle
        // Added only on first creation, since after recreation the fragment manager restores the
        // fragment already in the frame.
        if (savedInstanceState == null) addFragmentToActivity(supportFragmentManager, fragment, R.id.frameCreateListing)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Assumes a fragment is in the frame; !! throws if it is empty.
        val fragment = supportFragmentManager.findFragmentById(R.id.frameCreateListing)!!
        fragment.onActivityResult(requestCode, resultCode, data)
    }
}
