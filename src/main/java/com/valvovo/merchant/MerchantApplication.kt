/*
 * Builds app startup on top of HippoApplication: after the parent's onCreate it installs a
 * ViewPump interceptor so Calligraphy applies the default font, then turns on Crashlytics
 * collection.
 */
package com.valvovo.merchant

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.eltabex.HippoApplication
import io.github.inflationx.calligraphy3.CalligraphyConfig
import io.github.inflationx.calligraphy3.CalligraphyInterceptor
import io.github.inflationx.viewpump.ViewPump

class MerchantApplication :HippoApplication(){

    override fun onCreate() {
        super.onCreate()
        try {
            val _colors = resources.getIntArray(R.array.androidcolors)

            // An exception during font setup is caught and ignored, so Crashlytics below is
            // enabled either way.
            ViewPump.init(ViewPump.builder()
                .addInterceptor(CalligraphyInterceptor(
                    CalligraphyConfig.Builder()
                        .setDefaultFontPath("font/avenirnext_medium.ttf")
                        .setFontAttrId(R.attr.fontPath)
                        .build()))
                .build())
        }catch (e:Exception){

        }

        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)
    }
}
