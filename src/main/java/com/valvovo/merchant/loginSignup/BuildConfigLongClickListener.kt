/*
 * Opens NextActivity for a result when a view is long-pressed, passing BUILD_CONFIG as both the
 * request code and the "profileScreenOpen" extra.
 */
package com.valvovo.merchant.loginSignup

import android.os.Bundle
import android.view.View

import com.valvovo.merchant.NextActivity
import com.valvovo.merchant.Utility.Transition
import com.valvovo.merchant.appdata.Keys

class BuildConfigLongClickListener(private val fragment: LoginByEmailFragment) : View.OnLongClickListener {
  override fun onLongClick(v: View?): Boolean {
    val bundle = Bundle()
    bundle.putInt("profileScreenOpen", Keys.SCREEN_TYPES.BUILD_CONFIG)
    Transition.transitForResult(fragment.baseActivity!!, NextActivity::class.java, Keys.SCREEN_TYPES.BUILD_CONFIG, bundle, false)
    // Returning true consumes the long press, so no ordinary click follows it.
    return true
  }
}
