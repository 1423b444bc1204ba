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

/**
 * A logged-in start stored the way the app's own start stores it: SplashFragment saves the config
 * from getAPPConfig; LoginByEmailFragment the customer, currency, locale and customizations.
 */
fun logIn() {
    val app = RuntimeEnvironment.getApplication()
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
    Dependencies.setLocale(app, "en", "English")
    config.communityCustomizations = customer.data!!.communityCustomizations
    Dependencies.saveConfig(app, config)
}

/** A Profile card's screen as ProfileFragment opens it: OtherProfileScreenActivity with profileScreenOpen. */
fun openProfileScreen(screen: Int, intent: Intent = Intent()): OtherProfileScreenActivity {
    intent.setClass(RuntimeEnvironment.getApplication(), OtherProfileScreenActivity::class.java).putExtra("profileScreenOpen", screen)
    return Robolectric.buildActivity(OtherProfileScreenActivity::class.java, intent).setup().get()
}

/** Starts the activity [intent] names, as the system would after the app asked for it. */
fun <T : FragmentActivity> start(intent: Intent, type: Class<T>): T = Robolectric.buildActivity(type, intent).setup().get()

fun FragmentActivity.top(): Fragment = supportFragmentManager.findFragmentById(R.id.frame_otherProfile)!!

/** The dialog of [type] that [host] shows, once the main looper has run. */
fun <T : Fragment> dialog(host: Fragment, type: Class<T>): T {
    shadowOf(Looper.getMainLooper()).idle()
    return host.childFragmentManager.fragments.filterIsInstance(type).last()
}

/** The item view at [position] of a list, after a layout pass. */
fun RecyclerView.row(position: Int): View {
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 4000)
    return findViewHolderForAdapterPosition(position)!!.itemView
}
