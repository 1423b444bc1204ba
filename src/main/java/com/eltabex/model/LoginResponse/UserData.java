/*
 * Gson fills every field from the login reply, and most fields have only getters, so the object is
 * read-only in practice except for expiryInfo, which setExpiryInfo replaces. Boxed numbers stay
 * null when the reply leaves a key out, so callers that unbox userId, businessId or agentType must
 * check for null first.
 */
package com.eltabex.model.LoginResponse;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * The logged-in agent as the login reply gives it; the SDK keeps it in Paper under "user_data".
 */
public class UserData {

    @SerializedName("access_token")
    private String accessToken;

    @SerializedName("user_id")
    private Integer userId;

    @SerializedName("en_user_id")
    private String enUserId;

    @SerializedName("full_name")
    private String fullName;

    @SerializedName("app_secret_key")
    private String appSecretKey;

    @SerializedName("business_id")
    private Integer businessId;

    @SerializedName("agent_type")
    private Integer agentType;

    @SerializedName("user_channel")
    private String userChannel;

    @SerializedName("lang_code")
    private String langCode;

    /**
     * Key the live connection encrypts its login payload with.
     */
    @SerializedName("auth_key")
    private String authKey;

    @SerializedName("business_languages")
    private ArrayList<BusinessLanguages> businessLanguages;

    @SerializedName("business_property")
    private BusinessProperty businessProperty;

    /**
     * Ids of the announcement channels with unread messages.
     */
    @SerializedName("unread_channels")
    private HashSet<Integer> unreadChannels;

    /**
     * Labels compare by id through Tag.equals, so a Tag built from an id alone finds its entry
     * here.
     */
    @SerializedName("tags")
    private ArrayList<Tag> tags;

    /**
     * Server time of the reply in milliseconds.
     */
    @SerializedName("date_time")
    private Long dateTime;

    /**
     * Set while the business's plan has run out; cleared once a new plan is started.
     */
    @SerializedName("expiry_info")
    private Object expiryInfo;

    public String getAccessToken() {
        return accessToken;
    }

    public Integer getUserId() {
        return userId;
    }

    public String getEnUserId() {
        return enUserId;
    }

    public String getFullName() {
        return fullName;
    }

    public String getAppSecretKey() {
        return appSecretKey;
    }

    public Integer getBusinessId() {
        return businessId;
    }

    public Integer getAgentType() {
        return agentType;
    }

    public String getUserChannel() {
        return userChannel;
    }

    public String getLangCode() {
        return langCode;
    }

    public String getAuthKey() {
        return authKey;
    }

    public ArrayList<BusinessLanguages> getBusinessLanguages() {
        return businessLanguages;
    }

    public BusinessProperty getBusinessProperty() {
        return businessProperty;
    }

    /**
     * Returns the live set rather than a copy, so adding or removing an id changes this UserData
     * itself. Because the field is a HashSet, repeated ids in the reply collapse into one.
     */
    public HashSet<Integer> getUnreadChannels() {
        return unreadChannels;
    }

    /**
     * Returns the list itself, so edits are seen by every holder of this object.
     */
    public ArrayList<Tag> getTags() {
        return tags;
    }

    /**
     * Boxed, so it is null when the reply has no date_time.
     */
    public Long getDateTime() {
        return dateTime;
    }

    public Object getExpiryInfo() {
        return expiryInfo;
    }

    /**
     * The field is declared as Object, so Gson keeps whatever JSON it finds there as maps, lists,
     * strings or doubles. Passing null clears it.
     */
    public void setExpiryInfo(Object expiryInfo) {
        this.expiryInfo = expiryInfo;
    }
}
