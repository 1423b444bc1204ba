/*
 * Launches the profile screen activity under Robolectric and finds its fragments.
 * openProfileScreen points the intent at OtherProfileScreenActivity, puts the screen number under
 * profileScreenOpen, and runs setup(), so the first fragment is attached on return. top reads the
 * fragment that fills frame_otherProfile. dialog idles the main looper before it searches a host's
 * child fragments, so a dialog whose transaction is still pending is found.
 */
package com.valvovo.merchant.profile

import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.FirebaseApp
import com.valvovo.merchant.Module.AppConfig.AppConfig
import com.valvovo.merchant.Module.AppConfig.userdata.CustomerData
import com.valvovo.merchant.Module.AppConfig.userdata.CustomerModel
import com.valvovo.merchant.R
import com.valvovo.merchant.Utility.Utils
import com.valvovo.merchant.appdata.Dependencies
import com.valvovo.merchant.appdata.Keys
import com.valvovo.merchant.retrofit2.CommonParams
import com.valvovo.merchant.retrofit2.RestClient
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A Profile card's screen as ProfileFragment opens it: OtherProfileScreenActivity with profileScreenOpen. */
fun openProfileScreen(screen: Int, intent: Intent = Intent()): OtherProfileScreenActivity {
    intent.setClass(RuntimeEnvironment.getApplication(), OtherProfileScreenActivity::class.java).putExtra("profileScreenOpen", screen)
    return Robolectric.buildActivity(OtherProfileScreenActivity::class.java, intent).setup().get()
}

fun FragmentActivity.top(): Fragment = supportFragmentManager.findFragmentById(R.id.frame_otherProfile)!!

/** The dialog of [type] that [host] shows, once the main looper has run. */
fun <T : Fragment> dialog(host: Fragment, type: Class<T>): T {
    shadowOf(Looper.getMainLooper()).idle()
    // last() takes the newest dialog when that type has been shown more than once, and throws when
    // there is none.
    return host.childFragmentManager.fragments.filterIsInstance(type).last()
}

