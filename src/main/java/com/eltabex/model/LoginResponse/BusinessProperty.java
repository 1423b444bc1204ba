/*
 * Exposes the business switches as booleans by comparing each raw int with 1, so a missing key or
 * any value other than 1 counts as off. crm_integration_type and jitsi_url pass through unchanged;
 * crmIntegrationType is boxed, so a missing key reads as null rather than 0.
 */
package com.eltabex.model.LoginResponse;

import com.google.gson.annotations.SerializedName;

/**
 * Business settings from the login reply. Switches arrive as 1 (on) or 0 (off).
 */
public class BusinessProperty {

    @SerializedName("chat_history_enabled")
    private int chatHistoryEnabled;

    @SerializedName("channel_journey_enabled")
    private int channelJourneyEnabled;

    @SerializedName("closing_reason_enabled")
    private int closingReasonEnabled;

    @SerializedName("hide_customer_data")
    private int hideCustomerData;

    @SerializedName("ask_payment_allowed")
    private int askPaymentAllowed;

    @SerializedName("crm_integration_type")
    private Integer crmIntegrationType;

    /**
     * Null or empty makes HippoCallConfig.joinSession use its default conference server.
     */
    @SerializedName("jitsi_url")
    private String jitsiUrl;

    public boolean isChatHistoryEnabled() {
        return chatHistoryEnabled == 1;
    }

    public boolean isChannelJourneyEnabled() {
        return channelJourneyEnabled == 1;
    }

    public boolean isClosingReasonEnabled() {
        return closingReasonEnabled == 1;
    }

    /**
     * Whether agents (not admins) are kept from seeing customers' phone numbers and emails.
     */
    public boolean hideCustomerData() {
        return hideCustomerData == 1;
    }

    public boolean isAskPaymentAllowed() {
        return askPaymentAllowed == 1;
    }

    public Integer getCrmIntegrationType() {
        return crmIntegrationType;
    }

    public String getJitsiUrl() {
        return jitsiUrl;
    }
}
