/*
 * Gson model for notification preferences made up of three alert groups: assigned, unassigned and
 * tagged chats. Each group maps the JSON keys "mobile", "desktop" and "email" to nullable Integer
 * fields reached through getters and setters. The outer object only holds a reference to each
 * group, and any group missing from the JSON stays null.
 */
package com.valvovo.merchant.Module.AppConfig;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class NotificationSetting {

    @SerializedName("assigned_chat_alert")
    @Expose
    private AssignedChatAlert assignedChatAlert;
    @SerializedName("unassigned_chat_alert")
    @Expose
    private UnassignedChatAlert unassignedChatAlert;
    @SerializedName("tagged_chat_alert")
    @Expose
    private TaggedChatAlert taggedChatAlert;

    public AssignedChatAlert getAssignedChatAlert() {
        return assignedChatAlert;
    }

    public void setAssignedChatAlert(AssignedChatAlert assignedChatAlert) {
        this.assignedChatAlert = assignedChatAlert;
    }

    public UnassignedChatAlert getUnassignedChatAlert() {
        return unassignedChatAlert;
    }

    public void setUnassignedChatAlert(UnassignedChatAlert unassignedChatAlert) {
        this.unassignedChatAlert = unassignedChatAlert;
    }

    public TaggedChatAlert getTaggedChatAlert() {
        return taggedChatAlert;
    }

    public void setTaggedChatAlert(TaggedChatAlert taggedChatAlert) {
        this.taggedChatAlert = taggedChatAlert;
    }

    /**
     * A non-static inner class, so code creating one by hand needs an enclosing
     * NotificationSetting instance, as in outer.new AssignedChatAlert().
     */
    public class AssignedChatAlert {

        @SerializedName("mobile")
        @Expose
        private Integer mobile;
        @SerializedName("desktop")
        @Expose
        private Integer desktop;
        @SerializedName("email")
        @Expose
        private Integer email;

        public Integer getMobile() {
            return mobile;
        }

        public void setMobile(Integer mobile) {
            this.mobile = mobile;
        }

        public Integer getDesktop() {
            return desktop;
        }

        public void setDesktop(Integer desktop) {
            this.desktop = desktop;
        }

        public Integer getEmail() {
            return email;
        }

        public void setEmail(Integer email) {
            this.email = email;
        }

    }

    /**
     * Has the same three channel keys as the assigned group, but is mapped from
     * "unassigned_chat_alert".
     */
    public class UnassignedChatAlert {

        @SerializedName("mobile")
        @Expose
        private Integer mobile;
        @SerializedName("desktop")
        @Expose
        private Integer desktop;
        @SerializedName("email")
        @Expose
        private Integer email;

        public Integer getMobile() {
            return mobile;
        }

        public void setMobile(Integer mobile) {
            this.mobile = mobile;
        }

        public Integer getDesktop() {
            return desktop;
        }

        public void setDesktop(Integer desktop) {
            this.desktop = desktop;
        }

        public Integer getEmail() {
            return email;
        }

        public void setEmail(Integer email) {
            this.email = email;
        }

    }

    /**
     * Has the same three channel keys again, mapped from "tagged_chat_alert"; as with the other
     * groups, each value is null when its key is absent.
     */
    public class TaggedChatAlert {

        @SerializedName("mobile")
        @Expose
        private Integer mobile;
        @SerializedName("desktop")
        @Expose
        private Integer desktop;
        @SerializedName("email")
        @Expose
        private Integer email;

        public Integer getMobile() {
            return mobile;
        }

        public void setMobile(Integer mobile) {
            this.mobile = mobile;
        }

        public Integer getDesktop() {
            return desktop;
        }

        public void setDesktop(Integer desktop) {
            this.desktop = desktop;
        }

        public Integer getEmail() {
            return email;
        }

        public void setEmail(Integer email) {
            this.email = email;
        }

    }

}
