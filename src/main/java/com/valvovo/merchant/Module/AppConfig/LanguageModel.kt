/*
 * Gson-mapped description of one selectable language. It carries its identifiers for the app,
 * Android and iOS, along with a display name and a locale name.
 */
package com.valvovo.merchant.Module.AppConfig

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class LanguageModel {

    /**
     * These defaults describe English and stay in place when the JSON omits a key, while iosIdent
     * and region stay null.
     */
    @Expose
    @SerializedName("ident")
    val ident: String = "en"

    @Expose
    @SerializedName("name")
    val name: String = "English"

    @Expose
    @SerializedName("locale_name")
    val localeName: String = "English"

    @Expose
    @SerializedName("language")
    val language: String = "en"

    @Expose
    @SerializedName("android_ident")
    val androidIdent:String= "en"

    @Expose
    @SerializedName("ios_ident")
    val iosIdent: String? = null

    @Expose
    @SerializedName("region")
    val region: String? = null

}
