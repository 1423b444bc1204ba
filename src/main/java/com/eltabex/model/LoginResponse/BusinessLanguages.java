/*
 * isDefaultLnag is true only for is_default 1; 0, a missing key or any other number gives false.
 */
package com.eltabex.model.LoginResponse;

import com.google.gson.annotations.SerializedName;

/**
 * A language the business offers; one of them is marked as its default.
 */
public class BusinessLanguages {

    @SerializedName("lang_code")
    private String langCode;

    @SerializedName("is_default")
    private int isDefault;

    public String getLangCode() {
        return langCode;
    }

    public boolean isDefaultLnag() {
        return isDefault == 1;
    }
}
