/*
 * Gson fills a list of UserDetail records under data. Each record holds contact fields, first and
 * last seen times as text, the campaign parameters and the channel journey. Everything is read
 * through getters, and nested objects and lists are null when their keys are absent.
 */
package com.eltabex.model.user_details;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A customer's details as the channel options screen shows them.
 */
public class UserDetailsResponse {

    @SerializedName("data")
    private ArrayList<UserDetail> data;

    public ArrayList<UserDetail> getData() {
        return data;
    }

    public static class UserDetail {

        @SerializedName("full_name")
        private String fullName;

        @SerializedName("email")
        private String email;

        @SerializedName("phone_number")
        private String phoneNumber;

        @SerializedName("first_seen")
        private String firstSeen;

        @SerializedName("last_seen")
        private String lastSeen;

        /**
         * CreateVisitorData.getVisitorData turns this into visitor rows and gives none when it is
         * null.
         */
        @SerializedName("utm_sources")
        private UtmSources utmSources;

        /**
         * Steps come in reply order, each one a CJourney.
         */
        @SerializedName("channel_journey")
        private ArrayList<CJourney> channelJourney;

        public String getFullName() {
            return fullName;
        }

        public String getEmail() {
            return email;
        }

        public String getPhoneNumber() {
            return phoneNumber;
        }

        public String getFirstSeen() {
            return firstSeen;
        }

        public String getLastSeen() {
            return lastSeen;
        }

        public UtmSources getUtmSources() {
            return utmSources;
        }

        public ArrayList<CJourney> getChannelJourney() {
            return channelJourney;
        }
    }
}
