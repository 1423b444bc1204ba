/*
 * Builds a device identifier from the secure Android ID, falling back to the build serial and then
 * to a fixed constant, and appends the app package name.
 */
package com.eltabex.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.eltabex.hippocall.CommonData;

public class UniqueIMEIID {

    public static String getUniqueIMEIId(Context context) {

        String m_szDevIDShort = "";
        String imei = "";

        try {
            imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception ignored) {
        }

        try {
            // Build.SERIAL is read only when the Android ID is null or empty, and exceptions from
            // either lookup are ignored.
            if (TextUtils.isEmpty(imei)) {
                imei = Build.SERIAL;

            }
        } catch (Exception ignored) {
        }

        if (TextUtils.isEmpty(imei)) {
            imei = "12345";
        }
        try {
            imei = imei + CommonData.getPackageName(context);
        } catch (Exception ignored) {
        }

        m_szDevIDShort = m_szDevIDShort + imei;

        return m_szDevIDShort;

    }

}
