/*
 * Hosts a single ChannelJourneyFragment that receives the journey data string and channel ID from
 * the launching intent. The fragment is added only on first creation and only when both extras
 * exist. Back navigation finishes the activity instead of popping that root entry.
 */
package com.eltabex.activities

import android.os.Bundle

import androidx.appcompat.widget.Toolbar

import com.eltabex.R
import com.eltabex.fragments.ChannelJourneyFragment
import com.eltabex.langs.Restring

class ChannelJourney : FuguBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment)
        setSupportActionBar(findViewById(R.id.my_toolbar))
        setToolbar(findViewById(R.id.my_toolbar), Restring.getString(this,R.string.channel_journey))
        findViewById<Toolbar>(R.id.my_toolbar).setNavigationOnClickListener { onBackPressed() }
        val cJourneyList = intent.getStringExtra("cJourneyList")
        val channelID = intent.getStringExtra("channelID")
        // Skipping the add after recreation avoids stacking a second copy on the restored one; if
        // either extra is missing, the screen stays empty.
        if (savedInstanceState == null && channelID != null && cJourneyList != null)
            onChannelJourneyFragment(cJourneyList, channelID)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onBackPressed() {
        val fm = supportFragmentManager
        // The root fragment is itself on the back stack, so a count of 1 means only it remains;
        // popping it would leave an empty container, so the activity finishes instead.
        if (fm.backStackEntryCount < 2) this.finish()
        else
            super.onBackPressed()
    }

    private fun onChannelJourneyFragment(data: String, channelID: String) {
        val fragment = ChannelJourneyFragment()
        val bundle = Bundle()
        bundle.putString("data", data)
        bundle.putString("channelID", channelID)
        fragment.arguments = bundle
        supportFragmentManager.beginTransaction()
                .add(R.id.main_layout, fragment, ChannelJourneyFragment::class.java.simpleName)
                .addToBackStack(ChannelJourneyFragment::class.java.simpleName)
                .commitAllowingStateLoss()
    }
}
