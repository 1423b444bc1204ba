/*
 * Gson model for one email entry's settings: the address plus flags for sending notifications,
 * being the primary email and being confirmed. The flags are stored as primitive booleans but
 * mostly exposed through boxed Boolean getters and setters.
 */
package com.valvovo.merchant.Module.AppConfig;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SettingModule {

    @SerializedName("send_notifications")
    @Expose
    private boolean sendNotifications = false;

    @SerializedName("is_primary_email")
    @Expose
    private boolean isPrimaryEmail = false;

    @SerializedName("address")
    @Expose
    private String address;

    @SerializedName("confirmed")
    @Expose
    private boolean confirmed;


    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public Boolean getConfirmed() {
        return confirmed;
    }

    /**
     * The Boolean argument is unboxed into the primitive field, so passing null throws
     * NullPointerException; the same holds for the other Boolean setters.
     */
    public void setConfirmed(Boolean confirmed) {
        this.confirmed = confirmed;
    }

    public boolean getSendNotifications() {
        return sendNotifications;
    }

    public void setSendNotifications(Boolean sendNotifications) {
        this.sendNotifications = sendNotifications;
    }

    public Boolean getIsPrimaryEmail() {
        return isPrimaryEmail;
    }

    public void setIsPrimaryEmail(Boolean isPrimaryEmail) {
        this.isPrimaryEmail = isPrimaryEmail;
    }
}
