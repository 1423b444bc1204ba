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

val app: Context get() = RuntimeEnvironment.getApplication()

/**
 * The seed expert logged in, stored the way the app stores it: SplashFragment saves the config of
 * getAPPConfig, LoginByEmailFragment the customer of customerLOGIN (Utils.saveCustomerInfo), its
 * currency and the community's customizations. The home tutorial counts as seen. Firebase starts
 * from the manifest's values, as its init provider starts it on a device.
 */
fun logIn() {
    if (FirebaseApp.getApps(app).isEmpty()) FirebaseApp.initializeApp(app)
    val api = RestClient.getApiInterface(app)
    val config = api.getAPPConfig(CommonParams.Builder().add("community_id", Keys.DeviceConst.COMMUNITY_ID)
        .add("version", "1.1.2").add("device_type", "ANDROID").build().map).execute().body()!!
        .toResponseModel(AppConfig::class.java)
    val login = api.customerLOGIN(CommonParams.Builder().add("device_type", "ANDROID").add("device_token", "")
        .add("community_id", Keys.DeviceConst.COMMUNITY_ID).add("email", "expert@valvovo.test").add("locale", "en")
        .add("password", "expert123").build().map).execute().body()!!
    val customer = CustomerModel().apply { data = login.toResponseModel(CustomerData::class.java) }
    Utils.saveCustomerInfo(app, customer)
    Dependencies.setCurrency(app, customer.data!!.currency!!, customer.data!!.currencySymbol!!)
    config.communityCustomizations = customer.data!!.communityCustomizations
    Dependencies.saveConfig(app, config)
    Dependencies.saveHomeTutorial(app, true)
}

/** The activity [intent] names, started the way the system starts it. */
fun <T : FragmentActivity> start(intent: Intent, type: Class<T>): T = Robolectric.buildActivity(type, intent).setup().get()

/** NextActivity as the app starts it: profileScreenOpen picks the screen, the rest are its arguments. */
fun openNext(screen: Int, extras: Bundle = Bundle()): NextActivity =
    start(Intent(app, NextActivity::class.java).putExtras(extras).putExtra("profileScreenOpen", screen), NextActivity::class.java)

fun FragmentActivity.top(frame: Int = R.id.frame_next): Fragment = supportFragmentManager.findFragmentById(frame)!!

/** The item view at [position] of a list, after a layout pass. */
fun RecyclerView.row(position: Int): View {
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 8000)
    return findViewHolderForAdapterPosition(position)!!.itemView
}

/** A pull-to-refresh gesture: the layout's listener runs as when the user pulls the list down. */
fun SwipeRefreshLayout.pull() {
    isRefreshing = true
    val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
    (listener.get(this) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
}

/** Answers yes on the confirmation sheet (DialogBottomSheetFragment) that [fm] shows. */
fun confirm(fm: androidx.fragment.app.FragmentManager) {
    org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle()
    val sheet = fm.fragments.first { it is com.valvovo.merchant.profile.DialogBottomSheetFragment }
    sheet.requireView().findViewById<View>(R.id.submitBT).performClick()
}
