/*
 * Static helpers in a companion object shared by the app's screens: toasts, keyboard control,
 * dp/px conversion, reading and checking text fields, storing session fields through Dependencies,
 * forcing a locale, shaping bitmaps and drawables, and opening chat or support channels. The toast
 * overloads that take a message and a view all end in the four-argument showToast, which shows a
 * centered toast. Text is read through the get operators, which isEmpty and getWithCommaSeparation
 * build on. The only mutable state is mLastClickTime, which preventMultipleClicks uses as one
 * click clock for every caller in the process. The chat helpers call HippoConfig.getInstance(),
 * while intinHippo passes the configuration to HippoConfig.initHippoConfig.
 */
package com.valvovo.merchant.Utility

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Build
import android.os.Environment
import android.os.SystemClock
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.util.DisplayMetrics
import android.util.Patterns
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.annotation.NonNull
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

import com.google.gson.Gson
import com.eltabex.AgentSupportChannel
import com.eltabex.HippoAdditionalInfo
import com.eltabex.HippoConfig
import com.eltabex.HippoConfigAttributes
import com.eltabex.LoginCallback
import com.mukesh.countrypicker.Country
import com.valvovo.merchant.Module.AppConfig.userdata.CustomerModel
import com.valvovo.merchant.R
import com.valvovo.merchant.appdata.Constants
import com.valvovo.merchant.appdata.Dependencies
import com.valvovo.merchant.appdata.Keys

import java.io.File
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class Utils {
    companion object {

        /**
         * Elapsed-realtime time in milliseconds of the last click that preventMultipleClicks
         * accepted; it starts at 0, so the first click after boot time passes is always accepted.
         */
        private var mLastClickTime: Long = 0
        private const val MULTIPLE_CLICK_THRESHOLD = 500

        private var TAG = "Utils"
        const val REQUEST_BODY = "Request Body :: "
        private const val EMPTY_STRING = ""

        fun showToast(context: Context, message: String, view: View) {
            // The unchecked cast throws ClassCastException when the context is not an Activity;
            // the two-argument Activity overload catches this.
            showToast(context as Activity, message, view, 0)
        }

        fun showToast(activity: Activity, message: String, snackBarType: Int) {
            // The decor view only fills the parameter list; the four-argument overload centers the
            // toast on screen either way.
            val view = activity.window.decorView
            showToast(activity, message, view, snackBarType)
        }

        fun showToast(activity: Activity, message: String) {
            try {
                showToast(activity, message, activity.window.decorView)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        /**
         * Builds a folder path under the root of external storage, made from a fixed folder name
         * plus the directory of the given FileType. Missing parents are created with mkdirs, and
         * null is returned only when an exception is thrown.
         */
        fun getDirectory(type : Constants.FileType): File? {
            var mediaStorageDir : File ?= null
            try {
                mediaStorageDir = File("${Environment.getExternalStorageDirectory()}" + File.separator + "com.dietbuddy.expert" + File.separator + type.directory)
                if (!mediaStorageDir.exists()) {
                    mediaStorageDir.mkdirs()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                return null
            }
            return mediaStorageDir
        }

        fun showToast(context: Context, message: String) {
            val toast = Toast.makeText(context, message, Toast.LENGTH_LONG)
            // The gravity is CENTER with a y offset of 600 px, so the toast sits below the middle
            // of the screen.
            toast.run { setGravity(Gravity.CENTER, 0, 600) }
            toast.show()
        }

        fun getCurrentTimezoneOffset(): String {

            val tz = TimeZone.getDefault()
            // getOffset takes the current time, so daylight saving in effect right now is included
            // in the result.
            var offset = tz.getOffset(Date().time)
            // Turns milliseconds into minutes and flips the sign. For UTC+5:30 the offset is
            // 19,800,000 ms, which becomes 330 and then "-330". For a zone west of UTC the result
            // is positive.
            offset = -(offset / 60000)
            Log.e("offset==", offset.toString() + "")
            return offset.toString()
        }

        /**
         * Shows a toast just under the given view, horizontally centered on it. Positions are made
         * relative to the window's visible frame because TOP|LEFT gravity offsets count from that
         * frame.
         */
        fun positionToast(context: Context, message: String, view: View, window: Window) {
            val toast = Toast.makeText(context, message, Toast.LENGTH_LONG)

            // Get a Rect for the visible screen,
            // in other words, excluding toolbars etc.
            val visibleScreenRect = Rect()
            window.decorView.getWindowVisibleDisplayFrame(visibleScreenRect)
            // Get the View's coordinates
            val viewCoords = IntArray(2)
            view.getLocationInWindow(viewCoords)
            // Offset to the top-left of the target view
            val viewToScreenX = viewCoords[0] - visibleScreenRect.left
            // For example, a view at window y 300 in a visible frame whose top is 75 (status bar)
            // gives 225.
            val viewToScreenY = viewCoords[1] - visibleScreenRect.top

            // Create MeasureSpecs with the size of the entire screen,
            // using the screen dimension of the DisplayMetrics.
            val metrics = DisplayMetrics()
            window.windowManager
                .defaultDisplay
                .getMetrics(metrics)

            // Measure the size of the Toast View.
            val widthSpec =
                View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.UNSPECIFIED)
            val heightSpec =
                View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.UNSPECIFIED)
            // The toast view must be measured by hand because it has not been laid out yet;
            // UNSPECIFIED lets it take its natural width. The non-null assertion throws where
            // Toast.view returns null.
            toast.view!!.measure(widthSpec, heightSpec)
            val toastWidth = toast.view!!.measuredWidth

            // Center the Toast horizontally below the target view
            val xOffset = (view.width - toastWidth) / 2 + 0
            // Puts the toast 20 px under the bottom edge of the view.
            val yOffset = view.height + 20
            // Takes the x/y coordinates measured above and adds
            // the size of the View that we're appearing near.
            toast.run {
                setGravity(
                    Gravity.TOP or Gravity.LEFT,
                    viewToScreenX + xOffset,
                    viewToScreenY + yOffset
                )
            }
            toast.show()
        }

        fun showToast(activity: Activity?, message: String, view: View, snackBarType: Int) {
            // Throws NullPointerException when activity is null. The view and snackBarType
            // arguments are not read here.
            val toast = Toast.makeText(activity!!, message, Toast.LENGTH_LONG)
            toast.run { setGravity(Gravity.CENTER, 0, 0) }
            toast.show()
        }

        /**
         * Does nothing unless a view has focus and is attached to a window. The second call asks
         * for the current focus again and hides with HIDE_NOT_ALWAYS.
         */
        fun hideSoftKeyboard(activity: Activity) {
            var view = activity.currentFocus
            if (view != null) {
                val token = view.windowToken
                if (token != null) {
                    var imm =
                        activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(token, 0)
                    val view1 = activity.currentFocus
                    imm.hideSoftInputFromWindow(view1!!.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                }
            }
        }

        fun showKeyBoard(context: Activity) {
            val imm: InputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // toggleSoftInput flips the keyboard state, so if the keyboard is already showing this
            // call may hide it.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                InputMethodManager.HIDE_IMPLICIT_ONLY)
        }

        fun setOnClickListener(listener: View.OnClickListener, vararg views: View) {
            for (v in views) {
                v.setOnClickListener(listener)
            }
        }

        fun convertDpToPx(context: Context, dp: Int): Float {
            // The +0.5f is a rounding bias meant for integer truncation, but the result stays a
            // Float. At density 2.0, 10 dp gives 20.5.
            return dp * context.resources.displayMetrics.density + 0.5f
        }


        fun convertPixelsToDp(context: Context, px: Float): Float {
            val resources = context.resources
            val metrics = resources.displayMetrics
            // Dividing densityDpi by the 160 dpi baseline gives the scale factor. At 320 dpi the
            // factor is 2, so 40 px becomes 20 dp.
            return px / (metrics.densityDpi / 160f)
        }

        fun setVisibility(visibility: Int, vararg views: View) {
            for (v in views) {
                v.visibility = visibility
            }
        }

        /**
         * Returns true and moves the shared clock forward only when at least 500 ms have passed
         * since the last accepted click. Rejected calls leave the clock alone, so with an accept
         * at 1000 ms, a call at 1300 returns false and one at 1600 returns true.
         */
        fun preventMultipleClicks(): Boolean {
            Log.e("TimeDifference", "TimeDifference :" + (SystemClock.elapsedRealtime() - mLastClickTime))
            if (SystemClock.elapsedRealtime() - mLastClickTime < MULTIPLE_CLICK_THRESHOLD) {
                return false
            }
            mLastClickTime = SystemClock.elapsedRealtime()
            return true
        }

        fun isEmailValid(email: String?): Boolean {
            return email != null && android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()
        }

        /**
         * A null assignable gives the alternative, or "" when that is null too. The literal "null"
         * or an empty string falls back to the one-argument assign on the alternative, which also
         * turns "[]" into "". For example, assign("", "[]") gives "" and assign("x", null) gives
         * "x".
         */
        fun assign(assignable: String?, alternative: String?): String? {
            var assignable =
                if (assignable == null)
                    if (alternative == null) EMPTY_STRING else alternative
                else if (assignable == "null" || assignable.isEmpty())
                    assign(alternative)
                else
                    assignable
            return assignable
        }

        fun assign(assignable: String?): String {
            // The check on "[]" ignores case, and any other text is returned unchanged.
            return if (assignable == null || assignable.equals("[]", ignoreCase = true))
                EMPTY_STRING
            else
                assignable
        }

        fun logRequestBody(requestBody: Any) {
            try {
                // Gson serialises the object reflectively, so any failure there is only printed
                // and never reaches the caller.
                Log.i(TAG, "Request Body :: " + Gson().toJson(requestBody))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        fun isEmpty(editText: EditText): Boolean {
            return isEmpty(editText, EMPTY_STRING)
        }

        fun isEmpty(list: List<*>?): Boolean {
            return list == null || list.isEmpty()
        }

        fun isEmpty(mString: String?): Boolean {
            return mString == null || mString.isEmpty()
        }

        /**
         * Reads the trimmed text. When it is empty, the field gets focus and true is returned, so
         * the user lands on the first empty field checked.
         */
        private fun isEmpty(editText: EditText, string: String): Boolean {
            // Cast selects the single-EditText overload instead of the vararg one
            if (get(editText as EditText?).isEmpty()) {
                setErrorOn(editText, string)
                return true
            }

            return false
        }

        operator fun get(textView: TextView): String {
            return textView.text.toString()
        }

        /**
         * trim with the predicate it <= ' ' strips control characters and spaces from both ends. A
         * null view or null text gives "".
         */
        operator fun get(editText: EditText?): String {
            return if (editText == null || editText!!.text == null)
                ""
            else
                editText!!.text.toString().trim { it <= ' ' }
        }

        operator fun get(vararg editTexts: EditText): String {
            return getWithCommaSeparation(null, *editTexts)
        }

        /**
         * Puts the joiner before every field, then removes its first match. With ", " and fields
         * "a" and "b", the text ", a, b" becomes "a, b". The joiner is read as a regular
         * expression, and a null joiner joins with nothing.
         */
        private fun getWithCommaSeparation(joiner: String?, vararg editTexts: EditText): String {
            var joiner = joiner
            val stringBuilder = StringBuilder()
            joiner = joiner ?: EMPTY_STRING
            for (editText in editTexts) {
                // The cast selects the single nullable EditText get operator instead of the vararg
                // one, so the call does not recurse.
                stringBuilder.append(joiner).append(Utils[editText as EditText?])
            }
            return stringBuilder.toString().replaceFirst(joiner.toRegex(), EMPTY_STRING)
        }

        fun setErrorOn(editText: EditText, message: String) {
            // Only moves focus to the field; the message argument is not used.
            editText.requestFocus()
        }

        private fun setErrorOn(editText: EditText) {
            setErrorOn(editText, EMPTY_STRING)
        }

        /**
         * Stores the whole model first, then copies the token, person id and chat id from data, so
         * the model must carry its data block. The subscription flag becomes the string "null"
         * when data or the flag is missing.
         */
        fun saveCustomerInfo(context: Context, customerModel: CustomerModel) {
            Dependencies.saveCustomerInfo(context, customerModel)
            Dependencies.saveSessionToken(context, customerModel.data?.sessionToken)
            Dependencies.savePersonId(context, customerModel.data?.personId)
            Dependencies.saveHippoId(context, customerModel.data?.hippoId)
            Dependencies.savehasSubscription(context, customerModel.data?.hasSubscriptionPlans.toString())
        }


        /**
         * Reads the ids and token from userData, but the subscription flag still comes from data.
         */
        fun saveUserInfo(context: Context, customerModel: CustomerModel) {
            Dependencies.savePersonId(context, customerModel.userData?.personId)
            Dependencies.saveHippoId(context, customerModel.userData?.hippoId)
            Dependencies.saveSessionToken(context, customerModel.userData?.sessionToken)
            Dependencies.savehasSubscription(context, customerModel.data?.hasSubscriptionPlans.toString())
        }

        fun getCountryDialCode(activity: Activity): String {
            return try {
                // Country.getCountryFromSIM reads the SIM country. Any exception, for example when
                // there is no SIM, returns the fixed code below.
                val countryDetails = Country.getCountryFromSIM(activity)
                countryDetails.dialCode
            } catch (e: Exception) {
                "+91"
            }

        }

        fun setStatusBarColor(activity: Activity, color: Int) {
            // Window.statusBarColor exists only from API 21, so older devices keep their default
            // bar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                val window = activity.window
                window!!.statusBarColor = color
            }
        }


        fun internetCheck(context: Context): Boolean {
            return try {
                val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                // Checks Wi-Fi first, and mobile only when Wi-Fi is not connected. When a network
                // type is missing, the non-null assertion throws and the catch returns false.
                connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)!!.state == NetworkInfo.State.CONNECTED || connectivityManager.getNetworkInfo(
                    ConnectivityManager.TYPE_MOBILE
                )!!.state == NetworkInfo.State.CONNECTED

            } catch (e: Exception) {
                e.printStackTrace()
                false;
            }

        }

        fun toFirstLetterUppercase(string: String?): String {
            // Uppercases the whole string but keeps only its first character, so "hello" becomes
            // "Hello" and the rest keeps its case. A null or empty string throws.
            return "${string!!.toUpperCase()[0]}${string.substring(1, string.length)}"
        }

        fun dpToPx(context: Context,
                   dpValue: Float
        ): Int {
            val metrics = context.resources.displayMetrics
            // applyDimension scales by density and toInt truncates, so 3 dp at density 1.5 gives
            // 4.5, which becomes 4.
            return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, metrics).toInt()
        }

        /**
         * Requires the context to be an Activity and a stored customer whose data carries an
         * access token, or the cast or the non-null assertions throw. Once login succeeds, the
         * unread count is requested.
         */
        fun intinHippo(context: Context) {

            val hippoAdditionalInfo = HippoAdditionalInfo.Builder()
                .showBusinessPlan(true)
                .build()

            var builder = HippoConfigAttributes.Builder()
                .setAppType(Keys.DeviceConst.APP_TYPE.toString())
                .setAppSecretKey(Dependencies.getConfig(context).appSecretKey)
                .setAuthToken(Dependencies.getCustomerInfo(context)!!.data!!.accessToken)
                .hasAccessToken(false)
                .setProvider("com.dietbuddy.expert.provider")
                .setShowLog(true)
                .setEnvironment(Keys.DeviceConst.HIPPO_SERVER)
                .setLanguage(Dependencies.getLocale(context))
                .setAppName(context.getString(R.string.app_name))
                .setIsWhitelabel(true)
                .setDeviceToken(Dependencies.getFcmToken(context))
                .setAdditionalInfo(hippoAdditionalInfo)
                .build()

            HippoConfig.initHippoConfig(context as Activity, builder, object : LoginCallback {
                override fun success() {
                    HippoConfig.getInstance().getTotalUnreadCount()
                }

                override fun failed() {}
                override fun hasData() {}
                override fun onError() {}
            })
        }

        /**
         * Any exception from the chat SDK, such as an uninitialized instance, is swallowed
         * silently, so the tap does nothing.
         */
        fun onChatForPastBooking(activity: Activity, channelId: Int) {
            try {
                HippoConfig.getInstance().openDirectChannel(activity, channelId)
            } catch (e: Exception) {
            }
        }

        fun onChatForOnGoingBooking(
            activity: Activity, userUniqueKey: String, title: String,
            transactionId: String
        ) {
            try {
                HippoConfig.getInstance()
                    .openConversationFor(activity, userUniqueKey, title, transactionId)
            } catch (e: Exception) {
            }
        }

        /**
         * Takes a distance in metres. With "imperial" it divides by 1609.344 metres per mile, so
         * 2500 gives about 1.5534 plus the miles string. With "metric" it uses integer division,
         * so 2500 gives "2 km". Any other unit, or a missing one, gives "".
         */
        fun getDistanceIn(context: Context,distance:Int): String {
            var distancevalue = ""
            when(Dependencies.getConfig(context).marketplaceConfigurations?.distanceUnit){
                "imperial" ->{
                    distancevalue = "${(distance/1609.344).toFloat()} ${context.getString(R.string.miles)}"
                }
                "metric" ->{
                    distancevalue = "${distance/1000} km"
                }else->{
                    distancevalue = ""
                }
            }
            return distancevalue
        }

        fun setAsterRistikMark(text: TextView, FirstText: String) {
            var spannableStringBuilder = SpannableStringBuilder()
            spannableStringBuilder.append(FirstText).append(" ")
            // The star starts after the text and a space, so "Name" puts a red span over index 5
            // to 6 only.
            var index = spannableStringBuilder.length
            spannableStringBuilder.append("*")
            var length = spannableStringBuilder.length
            spannableStringBuilder.setSpan(
                ForegroundColorSpan(Color.RED),
                index, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            text.setText(spannableStringBuilder)
        }

        /**
         * Draws an opaque rounded rectangle as a mask, then draws the source with SRC_IN so that
         * pixels remain only inside the mask. The corners come out transparent, and the paint
         * color only supplies the mask's alpha.
         */
        fun getRoundedCornerBitmap(bitmap: Bitmap, pixels: Int): Bitmap {
            val output = Bitmap.createBitmap(bitmap.width, bitmap
                    .height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(output)

            val color = 0xff424242
            val paint = Paint()
            val rect = Rect(0, 0, bitmap.width, bitmap.height)
            val rectF = RectF(rect)
            val roundPx = pixels.toFloat()

            paint.setAntiAlias(true)
            // Clears the new canvas to fully transparent so that the areas outside the mask stay
            // empty.
            canvas.drawARGB(0, 0, 0, 0)
            paint.color = color.toInt()
            canvas.drawRoundRect(rectF, roundPx, roundPx, paint)

            paint.setXfermode(PorterDuffXfermode(PorterDuff.Mode.SRC_IN))
            canvas.drawBitmap(bitmap, rect, rect, paint)

            return output
        }

        fun getBitmapFromVector(context: Context,
                                @DrawableRes drawableId: Int): Bitmap {
            // Below API 21 the drawable is wrapped and mutated through DrawableCompat. The bitmap
            // takes the drawable's intrinsic size, so a drawable without one (-1) makes
            // createBitmap throw.
            var vectorDrawable: Drawable? = ContextCompat.getDrawable(context, drawableId)
            if (Build.VERSION.SDK_INT < 21) {
                vectorDrawable = DrawableCompat.wrap(vectorDrawable!!).mutate()
            }
            val bitmap = Bitmap.createBitmap(vectorDrawable!!.intrinsicWidth,
                vectorDrawable.intrinsicHeight,
                Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            vectorDrawable.setBounds(0,0,canvas.width,canvas.height)
            vectorDrawable.draw(canvas)
            return bitmap
        }

        fun tintDrawable(@NonNull drawable: Drawable, @ColorInt tint: Int): Drawable {
            var drawable = drawable
            // The wrapped drawable is the one that gets tinted, so callers must use the return
            // value and not the original.
            drawable = DrawableCompat.wrap(drawable)
            DrawableCompat.setTint(drawable, tint)
            return drawable
        }

        fun forceLocale(context: Context,
                        locale: Locale
        ) {
            var locales= locale
            // A language tag such as "pt-br" is split on '-' into language and country. A tag with
            // no part after the dash throws an index error.
            if (locale.language.contains("-")) {
                val langCountry = locale.language.split("-")
                locales = Locale(langCountry[0], langCountry[1])
            }
            val resources = context.resources
            val configuration = resources.configuration
            updateConfiguration(configuration, locales)
            // Writes the locale into the app resources. It then changes Resources.getSystem() and
            // the JVM default locale too, so later formatting anywhere in the process follows it.
            context.resources.updateConfiguration(configuration, context.resources.displayMetrics)
            val systemConfiguration = Resources.getSystem().configuration
            updateConfiguration(systemConfiguration, locales)
            Resources.getSystem().updateConfiguration(configuration, context.resources.displayMetrics)
            Locale.setDefault(locales)
        }

        fun updateConfiguration(conf: Configuration,
                                locale: Locale
        ) {
            // setLocale appeared in API 17; older versions set the deprecated public locale field
            // directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                conf.setLocale(locale)
            } else {
                conf.locale = locale
            }
        }

        fun supportChannel(activity: Activity, transactionId: String,
                           otherUserEmail: String,
                           groupingTags: ArrayList<String>
        ){
            // Builds a support channel keyed by the transaction id, started by the user rather
            // than an agent, and asks the chat singleton to create or open it.
            var channel = AgentSupportChannel.Builder()
                .transactionId(transactionId)
                .otherUserEmail(otherUserEmail)
                .groupingTags(groupingTags)
                .initiatedByAgent(false)
                .isCreateChannelByTransactionId(true)
                .build()
            HippoConfig.getInstance().createAgentSupportChannel(activity, channel)
        }

        fun getConnectionType(context: Context) {

        }
    }
}
