/*
 * Helpers the homeTab tests share: the Robolectric application as a Context, and screens built
 * through their whole create, start and resume lifecycle, so their views are laid out before a
 * test touches them. openNext puts the caller's extras on the intent before profileScreenOpen, so
 * that key always holds the screen argument even if the extras carry one too. top returns the
 * fragment a container holds, frame_next by default, and throws a null-pointer error when the
 * container is empty.
 */
package com.valvovo.merchant.homeTab

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import com.google.firebase.FirebaseApp
import com.valvovo.merchant.HomeActivity
import com.valvovo.merchant.Module.AppConfig.AppConfig
import com.valvovo.merchant.Module.AppConfig.userdata.CustomerData
import com.valvovo.merchant.Module.AppConfig.userdata.CustomerModel
import com.valvovo.merchant.NextActivity
import com.valvovo.merchant.R
import com.valvovo.merchant.Utility.Utils
import com.valvovo.merchant.appdata.Dependencies
import com.valvovo.merchant.appdata.Keys
import com.valvovo.merchant.retrofit2.CommonParams
import com.valvovo.merchant.retrofit2.RestClient
import org.robolectric.Robolectric

val app: Context get() = RuntimeEnvironment.getApplication()

fun openHome(): HomeActivity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()

/** NextActivity as the app starts it: profileScreenOpen picks the screen, the rest are its arguments. */
fun openNext(screen: Int, extras: Bundle = Bundle()): NextActivity {
    val intent = Intent(app, NextActivity::class.java).putExtras(extras).putExtra("profileScreenOpen", screen)
    return Robolectric.buildActivity(NextActivity::class.java, intent).setup().get()
}

fun FragmentActivity.top(frame: Int = R.id.frame_next): Fragment = supportFragmentManager.findFragmentById(frame)!!

