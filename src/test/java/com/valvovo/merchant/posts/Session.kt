/*
 * Shared helpers for the posts tests that run app screens under Robolectric. They give the
 * application context, start NextActivity on a chosen screen, and read the fragment a frame holds.
 * They also drive a pull-to-refresh and a confirmation sheet the way a user would.
 */
package com.valvovo.merchant.posts

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.firebase.FirebaseApp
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
import org.robolectric.RuntimeEnvironment
import com.valvovo.merchant.start

/**
 * A custom getter, so each access reads the application of the test now running.
 */
val app: Context get() = RuntimeEnvironment.getApplication()

/** NextActivity as the app starts it: profileScreenOpen picks the screen, the rest are its arguments. */
fun openNext(screen: Int, extras: Bundle = Bundle()): NextActivity =
    start(Intent(app, NextActivity::class.java).putExtras(extras).putExtra("profileScreenOpen", screen), NextActivity::class.java)

/**
 * Defaults to NextActivity's frame; the !! throws if the frame is still empty, so it must be
 * called once the fragment is in place.
 */
fun FragmentActivity.top(frame: Int = R.id.frame_next): Fragment = supportFragmentManager.findFragmentById(frame)!!

/** A pull-to-refresh gesture: the layout's listener runs as when the user pulls the list down. */
fun SwipeRefreshLayout.pull() {
    // Set first so the spinner shows as during a real pull before the listener runs.
    isRefreshing = true
    // The layout keeps its listener in the private mListener field with no getter, so it is read
    // by reflection; a missing field or an unset listener makes this throw.
    val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
    (listener.get(this) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
}

/** Answers yes on the confirmation sheet (DialogBottomSheetFragment) that [fm] shows. */
fun confirm(fm: androidx.fragment.app.FragmentManager) {
    // The sheet is added by a fragment transaction still pending on the main looper; idling
    // commits it so it can be found.
    org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle()
    // first throws if no such sheet is present, failing the test at this step.
    val sheet = fm.fragments.first { it is com.valvovo.merchant.profile.DialogBottomSheetFragment }
    sheet.requireView().findViewById<View>(R.id.submitBT).performClick()
}
