package com.valvovo.merchant

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.core.content.FileProvider
import backend.BackendServer
import chat.ChatServer
import org.junit.After
import org.junit.Before
import com.google.firebase.FirebaseApp
import com.valvovo.merchant.Module.AppConfig.AppConfig
import com.valvovo.merchant.Module.AppConfig.userdata.CustomerData
import com.valvovo.merchant.Module.AppConfig.userdata.CustomerModel
import com.valvovo.merchant.Utility.Utils
import com.valvovo.merchant.appdata.Dependencies
import com.valvovo.merchant.appdata.Keys
import com.valvovo.merchant.dialog.DottedProgressDialog
import com.valvovo.merchant.retrofit2.CommonParams
import com.valvovo.merchant.retrofit2.RestClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowActivity
import android.content.res.Configuration

/**
 * Base of the app's tests: each test gets fresh replacement servers on 127.0.0.1, the chat one in
 * front of the marketplace backend, which the app reaches through its merchant.server setting.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var server: BackendServer
    lateinit var chat: ChatServer

    @Before
    fun startServer() {
        server = BackendServer.start(0)
        chat = ChatServer.start(0, server.url())
        System.setProperty("merchant.server", chat.url())
        // FileProvider keeps each authority's roots in a static map, but each test has its own data dir.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    @After
    fun stopServer() {
        chat.stop()
        server.stop()
        System.clearProperty("merchant.server")
    }

    /** Runs the main looper, while network replies arrive, until [done] holds. */
    fun waitUntil(timeoutMs: Long = 15000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting")
            Thread.sleep(20)
        }
    }
}

/**
 * The seed expert logged in, stored the way the app's own start stores it: SplashFragment saves
 * the config of getAPPConfig; the login the customer of customerLOGIN (Utils.saveCustomerInfo),
 * its currency, locale, the community's customizations and labels (BaseActivity.updateLabelConfig).
 * Firebase starts from the manifest's values, as its init provider starts it on a device. The
 * home tutorial counts as seen unless [tutorialSeen] is false.
 */
fun logIn(tutorialSeen: Boolean = true) {
    val app = RuntimeEnvironment.getApplication()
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
    config.courseSLabel = customer.data!!.courseSLabel
    config.courseLabel = customer.data!!.courseLabel
    Dependencies.saveConfig(app, config)
    Dependencies.saveHomeTutorial(app, tutorialSeen)
}

/** Starts the activity [intent] names, the way the system would after the app asked for it. */
fun <T : FragmentActivity> start(intent: Intent, type: Class<T>): T = Robolectric.buildActivity(type, intent).setup().get()

/** The next service the app asked to start, past the one Firebase Analytics starts at times of its own. */
fun Activity.nextService(): Intent? = generateSequence { shadowOf(this).nextStartedService }
    .firstOrNull { it.component?.className != "com.google.android.gms.measurement.AppMeasurementService" }

/**
 * The deep link that this screen's Share put in the system chooser, once its link is made: the
 * shared link stands under the community's dynamic-link prefix, and the progress dialog is closed.
 */
fun Activity.sharedDeepLink(): String? {
    shadowOf(Looper.getMainLooper()).idle()
    val chooser = generateSequence { shadowOf(this).nextStartedActivity }.first { it.action == Intent.ACTION_CHOOSER }
    val link = Uri.parse(chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
    assertEquals("https://links.valvovo.test/", link.toString().substringBefore('?'))
    assertFalse(DottedProgressDialog.dottedProgressDialog.isShowing)
    return link.getQueryParameter("link")
}

/** The screen the system builds anew when the device turns: this one is destroyed, its state and fragments restored in the new one. */
@Suppress("UNCHECKED_CAST")
fun <T : Activity> T.rotated(): T {
    val controller = ShadowActivity::class.java.getDeclaredField("controller").apply { isAccessible = true }.get(shadowOf(this)) as ActivityController<T>
    val turned = Configuration(resources.configuration).apply { orientation = if (orientation == Configuration.ORIENTATION_LANDSCAPE) Configuration.ORIENTATION_PORTRAIT else Configuration.ORIENTATION_LANDSCAPE }
        .let { controller.configurationChange(it).get() }
    shadowOf(Looper.getMainLooper()).idle()
    return turned
}

/** The item view at [position] of a list, after a layout pass. */
fun RecyclerView.row(position: Int): View {
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 8000)
    return findViewHolderForAdapterPosition(position)!!.itemView
}
