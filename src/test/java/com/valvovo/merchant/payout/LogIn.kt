/*
 * Helpers for the payout and package tests: one builds OtherProfileScreenActivity on a chosen
 * screen the way a Profile card opens it, the other returns the fragment now in that activity's
 * frame, which the tests check after each navigation step.
 */
package com.valvovo.merchant.payout

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import com.valvovo.merchant.Module.AppConfig.AppConfig
import com.valvovo.merchant.Module.AppConfig.userdata.CustomerData
import com.valvovo.merchant.Module.AppConfig.userdata.CustomerModel
import com.valvovo.merchant.R
import com.valvovo.merchant.Utility.Utils
import com.valvovo.merchant.appdata.Dependencies
import com.valvovo.merchant.appdata.Keys
import com.valvovo.merchant.profile.OtherProfileScreenActivity
import com.valvovo.merchant.retrofit2.CommonParams
import com.valvovo.merchant.retrofit2.RestClient
import org.robolectric.Robolectric

/** Opens a Profile card's screen the way ProfileFragment does: OtherProfileScreenActivity with profileScreenOpen. */
fun openProfileScreen(screen: Int, callFrom: String? = null): OtherProfileScreenActivity {
    val app = RuntimeEnvironment.getApplication()
    // profileScreenOpen picks which screen the hub shows.
    val intent = Intent(app, OtherProfileScreenActivity::class.java).putExtra("profileScreenOpen", screen)
    // Only added when given, so a null callFrom leaves the extra absent.
    if (callFrom != null) intent.putExtra("callFrom", callFrom)
    // setup runs create, start and resume, so the screen's first load has begun when this returns.
    return Robolectric.buildActivity(OtherProfileScreenActivity::class.java, intent).setup().get()
}

/** The screen on top in the hub's frame. */
fun OtherProfileScreenActivity.top(): Fragment = supportFragmentManager.findFragmentById(R.id.frame_otherProfile)!!

