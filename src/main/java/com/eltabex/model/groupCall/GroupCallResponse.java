/*
 * Gson fills statusCode, message and data from the reply. data in turn holds the channel id, the
 * room title and custom_data, which carries the room's unique id and its video and audio switches.
 */
package com.eltabex.model.groupCall;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of starting a group call session: its channel and conference room.
 */
public class GroupCallResponse {

    @SerializedName("statusCode")
    private int statusCode;

    @SerializedName("message")
    private String message;

    /**
     * Null when the reply has no data key.
     */
    @SerializedName("data")
    private Data data;

    public int getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }

    public Data getData() {
        return data;
    }

    public static class Data {

        /**
         * Boxed, so a reply without channel_id leaves it null.
         */
        @SerializedName("channel_id")
        private Long channelId;

        @SerializedName("room_title")
        private String roomTitle;

        /**
         * Null when custom_data is absent, so reading the room id needs a null check on this
         * object first.
         */
        @SerializedName("custom_data")
        private CustomData customData;

        public Long getChannelId() {
            return channelId;
        }

        public String getRoomTitle() {
            return roomTitle;
        }

        public CustomData getCustomData() {
            return customData;
        }
    }

    /**
     * The switches are 1 (on) or 0 (off).
     */
    public static class CustomData {

        @SerializedName("room_unique_id")
        private String roomUniqueId;

        /**
         * Primitive ints, so a missing switch reads as 0, the same as off.
         */
        @SerializedName("is_video_enabled")
        private int isVideoEnabled;

        @SerializedName("is_audio_enabled")
        private int isAudioEnabled;

        public String getRoomUniqueId() {
            return roomUniqueId;
        }

        public int getIsVideoEnabled() {
            return isVideoEnabled;
        }

        public int getIsAudioEnabled() {
            return isAudioEnabled;
        }
    }
}
