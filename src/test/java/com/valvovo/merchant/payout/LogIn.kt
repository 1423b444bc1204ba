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

/**
 * A logged-in start, stored the way the app's own start stores it: SplashFragment saves the
 * config, LoginByEmailFragment the customer, session, currency, customizations and labels.
 */
fun logIn(email: String = "expert@valvovo.test", password: String = "expert123") {
    val app = RuntimeEnvironment.getApplication()
    val api = RestClient.getApiInterface(app)
    val config = api.getAPPConfig(CommonParams.Builder().add("community_id", Keys.DeviceConst.COMMUNITY_ID)
        .add("version", "1.1.2").add("device_type", "ANDROID").build().map)
        .execute().body()!!.toResponseModel(AppConfig::class.java)
    val login = api.customerLOGIN(CommonParams.Builder().add("device_type", "ANDROID").add("device_token", "")
        .add("community_id", Keys.DeviceConst.COMMUNITY_ID).add("email", email).add("locale", "en")
        .add("password", password).build().map).execute().body()!!
    val customer = CustomerModel().apply { data = login.toResponseModel(CustomerData::class.java) }
    Utils.saveCustomerInfo(app, customer)
    Dependencies.setCurrency(app, customer.data!!.currency!!, customer.data!!.currencySymbol!!)
    config.communityCustomizations = customer.data!!.communityCustomizations
    config.courseSLabel = customer.data!!.courseSLabel
    config.courseLabel = customer.data!!.courseLabel
    Dependencies.saveConfig(app, config)
}

/** Opens a Profile card's screen the way ProfileFragment does: OtherProfileScreenActivity with profileScreenOpen. */
fun openProfileScreen(screen: Int, callFrom: String? = null): OtherProfileScreenActivity {
    val app = RuntimeEnvironment.getApplication()
    val intent = Intent(app, OtherProfileScreenActivity::class.java).putExtra("profileScreenOpen", screen)
    if (callFrom != null) intent.putExtra("callFrom", callFrom)
    return Robolectric.buildActivity(OtherProfileScreenActivity::class.java, intent).setup().get()
}

/** The screen on top in the hub's frame. */
fun OtherProfileScreenActivity.top(): Fragment = supportFragmentManager.findFragmentById(R.id.frame_otherProfile)!!

/** The item view at [position] of a list, after a layout pass. */
fun RecyclerView.row(position: Int): View {
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 4000)
    return findViewHolderForAdapterPosition(position)!!.itemView
}
