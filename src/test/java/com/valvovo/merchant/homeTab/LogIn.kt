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

/**
 * A logged-in start stored the way the app stores it: SplashFragment saves the config from
 * getAPPConfig, LoginByEmailFragment the customer (Utils.saveCustomerInfo), currency and
 * customizations from customerLOGIN. The home tutorial counts as seen unless [tutorialSeen] is false.
 */
fun logIn(tutorialSeen: Boolean = true) {
    // What the manifest's FirebaseInitProvider does when the app's process starts.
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
    Dependencies.saveHomeTutorial(app, tutorialSeen)
}

fun openHome(): HomeActivity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()

/** NextActivity as the app starts it: profileScreenOpen picks the screen, the rest are its arguments. */
fun openNext(screen: Int, extras: Bundle = Bundle()): NextActivity {
    val intent = Intent(app, NextActivity::class.java).putExtras(extras).putExtra("profileScreenOpen", screen)
    return Robolectric.buildActivity(NextActivity::class.java, intent).setup().get()
}

/** Starts the activity [intent] names, the way the system would after the app asked for it. */
fun <T : FragmentActivity> start(intent: Intent, type: Class<T>): T = Robolectric.buildActivity(type, intent).setup().get()

fun FragmentActivity.top(frame: Int = R.id.frame_next): Fragment = supportFragmentManager.findFragmentById(frame)!!

/** The item view at [position] of a list, after a layout pass. */
fun RecyclerView.row(position: Int): View {
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 6000)
    return findViewHolderForAdapterPosition(position)!!.itemView
}
