/*
 * Keeps app-wide settings and session data in two on-device stores, reached only through the
 * companion object's static-style methods. Scalar values and whole objects go through Prefs under
 * string keys, with each getter paired to a saver of the same key. Lists of categories, custom
 * fields and time slots go through Paper, and are also cached in companion fields so later reads
 * skip the disk. Several getters fall back to values from the saved AppConfig, so saveConfig must
 * run before them.
 */
package com.valvovo.merchant.appdata

import android.content.Context
import android.os.Bundle
import android.provider.Settings

import com.valvovo.merchant.Module.AppConfig.AppConfig
import com.valvovo.merchant.Module.AppConfig.Category
import com.valvovo.merchant.Module.AppConfig.FileUploadConfig
import com.valvovo.merchant.Module.AppConfig.ImageConfig
import com.valvovo.merchant.Module.AppConfig.MapConfig
import com.valvovo.merchant.Module.AppConfig.PersonCustomField
import com.valvovo.merchant.Module.AppConfig.localModels.Slots
import com.valvovo.merchant.Module.AppConfig.userdata.CustomerModel
import com.valvovo.merchant.R
import com.valvovo.merchant.Utility.Prefs
import com.valvovo.merchant.Utility.placeapi.Viewport
import com.talreRix.models.AppConfig.CheckoutField
import com.talreRix.models.CustomerDetail.SignUpUserData

import io.paperdb.Paper

import java.util.ArrayList
import java.util.GregorianCalendar
import java.util.Locale
import java.util.TimeZone

class Dependencies : Keys.Prefs {
    companion object {
        private val TAG = Dependencies::class.java.name
        /**
         * Memory caches for the Paper-backed lists below. Each one stays null until its setter or
         * first getter fills it, and lives as long as the process.
         */
        private var viewportList: ArrayList<Viewport>? = null
        private var activeFilterList: ArrayList<Category>? = null
        /**
         * Process-wide holder that any caller can read or replace, with no synchronisation.
         */
        var bundle: Bundle? = null

        private var listOfCheckoutCustomField: ArrayList<CheckoutField>? = null
        private var listOfPersonCustomField: ArrayList<PersonCustomField>? = null

        private var listOfStartTimeSlot: ArrayList<Slots>? = null

        fun getAccessToken(context: Context): String {
            return Prefs.with(context).getString("access_token", "")
        }

        fun getChannel(context: Context): String {
            // Joins the app name, a fixed label and a fixed package string, then turns spaces into
            // underscores: an app name of "Shop Now" gives "Shop_Now_Android:" followed by the
            // package string.
            val channel = (context.getString(R.string.app_name) + " Android:" + "com.dietbuddy.expert")
                .replace(' ', '_')
            return channel
        }

        fun getLocale(context: Context): String {
            // Kotlin evaluates the default argument before getString runs, so the saved config is
            // read on every call, even when a language is stored. The !! throws if that config has
            // no defaultLocale. getStringLocale has the same requirement.
            return Prefs.with(context).getString("language", getConfig(context).defaultLocale!!.androidIdent)
        }

        fun getStringLocale(context: Context): String {
            return Prefs.with(context).getString("language_name", getConfig(context).defaultLocale!!.name)
        }

        /**
         * Reports only whether a language was ever saved, whatever its value. The config fallback
         * in getLocale is never consulted here.
         */
        fun hasLocale(context: Context): Boolean {
            return Prefs.with(context).contains("language")
        }

        /**
         * Writes the code and the display name as two separate saves. getLocale and
         * getStringLocale read them independently.
         */
        fun setLocale(context: Context, locale: String, localeName: String) {
            Prefs.with(context).save("language", locale)
            Prefs.with(context).save("language_name", localeName)
        }

        fun setCurrency(context: Context, currency: String, currencySymbol: String) {
            Prefs.with(context).save("currency", currency)
            Prefs.with(context).save("currency_symbol", currencySymbol)
        }

        fun getCurrencySymbol(context: Context): String {
            // Like getLocale, this reads the saved config before the lookup to build the fallback.
            // The same holds for getCurrency.
            return Prefs.with(context).getString("currency_symbol", getConfig(context).currencySymbol)
        }

        fun getCurrency(context: Context): String {
            return Prefs.with(context).getString("currency", getConfig(context).currency)
        }

        fun getCountryCode(context: Context): String {
            // Returns the display name of the country in the app resources' locale, rendered in
            // the device's default locale, for example "Germany". It is not a two-letter code.
            return context.applicationContext.resources.configuration.locale.getDisplayCountry(Locale.getDefault())
        }

        fun getTimeZoneInMinutes(): Long {
            val tz = TimeZone.getDefault()
            val cal = GregorianCalendar.getInstance(tz)
            // Uses the offset at the current instant, so daylight saving is included. For
            // UTC+05:30 the offset is 19,800,000 ms, which gives 330 minutes. Zones west of UTC
            // give negative values.
            val offsetInMillis = tz.getOffset(cal.timeInMillis)
            return offsetInMillis / 1000L / 60L
        }

        fun saveCustomerInfo(context: Context, customerModel: CustomerModel) {
            Prefs.with(context).save("customer_data", customerModel)
        }

        fun saveAppTutorial(context: Context, show: Boolean) {
            Prefs.with(context).save("tutorial_data", show)
        }

        fun getAppTutorial(context: Context): Boolean {
            return Prefs.with(context).getBoolean("tutorial_data", false)
        }

        fun saveHomeTutorial(context: Context, show: Boolean) {
            Prefs.with(context).save("home_tutorial_data", show)
        }

        fun getHomeTutorial(context: Context): Boolean {
            return Prefs.with(context).getBoolean("home_tutorial_data", false)
        }

        fun saveProfileTutorial(context: Context, show: Boolean) {
            Prefs.with(context).save("profile_tutorial", show)
        }

        fun getProfileTutorial(context: Context): Boolean {
            return Prefs.with(context).getBoolean("profile_tutorial", false)
        }

        fun isUserLogin(context: Context): Boolean {
            // Login state depends only on a non-empty session token. The access token and the
            // customer data play no part.
            return getSessionToken(context).isNotEmpty()
        }

        fun getCustomerInfo(context: Context): CustomerModel? {
            return Prefs.with(context).getObject("customer_data", CustomerModel::class.java)
        }

        fun savePersonId(context: Context, personId: String?) {
            // A null personId is passed straight to Prefs.save. getPersonID then falls back to ""
            // only when the key is absent.
            Prefs.with(context).save("person_id", personId)
        }

        fun getPersonID(context: Context): String {
            return Prefs.with(context).getString("person_id", "")
        }

        fun saveHippoId(context: Context, personId: String?) {
            Prefs.with(context).save("hippo_id", personId)
        }

        fun getHippoID(context: Context): String {
            return Prefs.with(context).getString("hippo_id", "")
        }

        fun saveBannerurl(context: Context, bannerurl: String?) {
            Prefs.with(context).save("bannerurl", bannerurl)
        }

        fun getBannerurl(context: Context): String {
            return Prefs.with(context).getString("bannerurl", "")
        }

        fun saveBannerRedirecturl(context: Context, banneredirectrurl: String?) {
            Prefs.with(context).save("bannerredirecturl", banneredirectrurl)
        }

        fun getBannerRedirecturl(context: Context): String {
            return Prefs.with(context).getString("bannerredirecturl", "")
        }



        /**
         * The subscription flag is kept as a string, not a Boolean. A missing value reads back as
         * the literal "false".
         */
        fun savehasSubscription(context: Context, hassubcriptions: String?) {
            Prefs.with(context).save("hassubcriptions", hassubcriptions)
        }

        fun gethasSubscription(context: Context): String {
            return Prefs.with(context).getString("hassubcriptions", "false")
        }

        fun saveSessionToken(context: Context, sessionToken: String?) {
            Prefs.with(context).save("session_token", sessionToken)
        }

        fun getSessionToken(context: Context): String {
            return Prefs.with(context).getString("session_token", "")
        }




        fun getMapKeys(context: Context): MapConfig {
            // Builds a fresh object on every call from a string resource and fixed values. Nothing
            // is persisted, and clientId and signatureKey are always blank.
            val mapConfig = MapConfig()
            mapConfig.googleKey = context.getString(R.string.google_maps_key1)
            mapConfig.planType = 1
            mapConfig.clientId = ""
            mapConfig.signatureKey = ""
            return mapConfig
        }

        /**
         * Expects one comma-joined string. getAllImageList splits it back into a list.
         */
        fun saveListOfImages(context: Context, arrayList: String) {
            Prefs.with(context).save("list_of_images", arrayList)
        }

        fun getAllImageList(context: Context): ArrayList<String> {
            val stringList = Prefs.with(context).getString("list_of_images", "")
            // Splitting an empty string gives one empty element, so with nothing saved the result
            // is [""] rather than an empty list. Empty segments are kept as well, so "a,,b" gives
            // a, "", b.
            val items = stringList.split(",")
            val arrayList = ArrayList<String>()
            for (st in items) {
                arrayList.add(st)
            }
            return arrayList
        }

        fun savePostedListOfImages(context: Context, arrayList: String) {
            Prefs.with(context).save("posted_list_of_images", arrayList)
        }

        /**
         * Same parsing as getAllImageList, but for the posted-images key.
         */
        fun getPostedImageList(context: Context): ArrayList<String> {
            val stringList = Prefs.with(context).getString("posted_list_of_images", "")
            val items = stringList.split(",")
            val arrayList = ArrayList<String>()
            for (st in items) {
                arrayList.add(st)
            }

            return arrayList
        }





        fun setActiveFilterList(context: Context, activeFilterList: ArrayList<Category>?) {

            // Paper is initialised before any write. The getters below never call init, so they
            // rely on some setter, or other code, having done so earlier in the process.
            Paper.init(context)
            this.activeFilterList = activeFilterList
            // Passing null clears both the cache and the stored copy. The next getActiveFilterList
            // then reads the missing key and caches an empty list.
            if (activeFilterList == null) Paper.book().delete("active_filter_list") else Paper.book().write("active_filter_list", activeFilterList)
        }

        fun setPersonCustomField(context: Context, personCustomField: ArrayList<PersonCustomField>) {

            Paper.init(context)
            listOfPersonCustomField = personCustomField
            // Unlike the other setters, this one has no null branch and always overwrites the
            // stored list.
            Paper.book().write("person_custom_field", personCustomField)
        }

        fun getListOfCheckoutCustomField(): ArrayList<CheckoutField>? {
            // Disk is read only while the cache is null. The empty-list default makes the cache
            // non-null afterwards, so later calls never see newer disk writes that bypass these
            // methods.
            if (listOfCheckoutCustomField == null) listOfCheckoutCustomField = Paper.book().read("checkout_custom_field", ArrayList())
            return listOfCheckoutCustomField
        }

        fun getListOfPersonCustomField(): ArrayList<PersonCustomField>? {
            if (listOfPersonCustomField == null) listOfPersonCustomField = Paper.book().read("person_custom_field", ArrayList())
            return listOfPersonCustomField
        }

        fun setAllStartTime(context: Context, allStartTime: ArrayList<Slots>?) {

            Paper.init(context)
            listOfStartTimeSlot = allStartTime
            // The null check runs on the field just assigned, so it matches the argument: null
            // deletes the key and anything else replaces it.
            if (listOfStartTimeSlot == null) Paper.book().delete("list_of_start_time") else Paper.book().write("list_of_start_time", listOfStartTimeSlot)
        }

        fun getAllStartTime(): ArrayList<Slots>? {
            if (listOfStartTimeSlot == null) listOfStartTimeSlot = Paper.book().read("list_of_start_time", ArrayList())
            return listOfStartTimeSlot
        }

        fun getActiveFilterList(): ArrayList<Category>? {
            if (activeFilterList == null) activeFilterList = Paper.book().read("active_filter_list", ArrayList())
            return activeFilterList
        }

        fun saveConfig(context: Context, appConfig: AppConfig) {
            // Other getters use this config as their fallback source: getLocale, getStringLocale,
            // getCurrency and getCurrencySymbol.
            Prefs.with(context).save("app_data", appConfig)
        }

        fun getConfig(context: Context): AppConfig {
            // The return type is non-null, but what getObject returns when nothing was saved
            // depends on Prefs. Callers that run before saveConfig should expect that result.
            return Prefs.with(context).getObject("app_data", AppConfig::class.java)
        }

        fun saveProfileImagePath(context: Context, path: String) {
            Prefs.with(context).save("profile_image_path", path)
        }

        fun getProfileImagePath(context: Context): String {
            return Prefs.with(context).getString("profile_image_path", "")
        }

        fun saveImageConfig(context: Context, imageConfig: ImageConfig?) {
            // A null config is handed to Prefs.save unchanged, so how it is stored depends on
            // Prefs. saveFileUploadConfig below behaves the same way.
            Prefs.with(context).save("image_config", imageConfig)
        }

        fun saveFileUploadConfig(context: Context, fileUploadConfig: FileUploadConfig?) {
            Prefs.with(context).save("file_upload_config", fileUploadConfig)
        }

        fun getFileUploadConfig(context: Context): FileUploadConfig {
            return Prefs.with(context).getObject("file_upload_config", FileUploadConfig::class.java)
        }

        fun getImageConfig(context: Context): ImageConfig {
            return Prefs.with(context).getObject("image_config", ImageConfig::class.java)
        }

        fun saveFcmToken(context: Context, deviceToken: String) {
            Prefs.with(context).save("device_token", deviceToken)
        }

        fun getFcmToken(context: Context): String {
            // When no push token has been saved, the literal "notoken" is returned instead of an
            // empty string.
            return Prefs.with(context).getString("device_token", "notoken")
        }


        fun savePromocode(context: Context, promocode: String) {
            Prefs.with(context).save("promocode", promocode)
        }

        fun getPromocode(context: Context): String {
            return Prefs.with(context).getString("promocode", "")
        }


        /**
         * The pre-applied code and its value are stored under separate keys. Callers must save
         * both to keep them consistent.
         */
        fun savepreApplypromocode(context: Context, promocode: String) {
            Prefs.with(context).save("preapplypromocode", promocode)
        }

        fun getpreApplypromocode(context: Context): String {
            return Prefs.with(context).getString("preapplypromocode", "")
        }


        fun savepreApplypromoValue(context: Context, promocode: String) {
            Prefs.with(context).save("prepromovalue", promocode)
        }

        fun getpreApplypromoValue(context: Context): String {
            return Prefs.with(context).getString("prepromovalue", "")
        }

        fun saveHiddenromocode(context: Context, promocode: String) {
            // The key spelling must stay identical here and in getHiddenpromocode. Changing only
            // one of them makes earlier values unreachable.
            Prefs.with(context).save("hideeenpromocode", promocode)
        }

        fun getHiddenpromocode(context: Context): String {
            return Prefs.with(context).getString("hideeenpromocode", "")
        }

        fun getDeviceToken(context: Context): String {
            // Reads the platform's per-device identifier directly each time; the value is never
            // saved in Prefs.
            return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        }

        fun saveBlockedList(context: Context, arrayList: String) {
            Prefs.with(context).save("blocked_dates", arrayList)
        }

        fun getBlockedList(context: Context): ArrayList<String> {
            // Parsed like the image lists, so with nothing saved the result holds one empty
            // string.
            val stringList = Prefs.with(context).getString("blocked_dates", "")
            val items = stringList.split(",")
            val arrayList = ArrayList<String>()
            for (st in items) {
                arrayList.add(st)
            }
            return arrayList
        }

        fun saveSignUpData(context: Context, signUpUserData: SignUpUserData) {
            Prefs.with(context).save("sign_up_data", signUpUserData)
        }

        fun getSignUpData(context: Context): SignUpUserData {
            // Like getConfig, this relies on Prefs.getObject when no sign-up data has been saved
            // yet.
            return Prefs.with(context).getObject("sign_up_data", SignUpUserData::class.java)
        }


    }


}
