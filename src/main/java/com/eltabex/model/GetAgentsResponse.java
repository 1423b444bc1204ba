/*
 * Gson target for the agents reply, Serializable so Paper can store it whole. Data has a setter so
 * an empty list can replace a missing one, and ParseAgents sorts that list in place before it is
 * cached.
 */
package com.eltabex.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The business's agents; the SDK caches it in Paper under "agents".
 */
public class GetAgentsResponse implements Serializable {

    /**
     * The key statusCode fills this field. A missing key leaves 0, which is not ACTION_COMPLETE,
     * so ConversationApiHelper does not cache such a reply.
     */
    @SerializedName("statusCode")
    private int statuscode;

    @SerializedName("data")
    private Data data;

    public int getStatuscode() {
        return statuscode;
    }

    public Data getData() {
        return data;
    }

    public static class Data implements Serializable {

        @SerializedName("agents")
        private ArrayList<Agents> agents;

        public ArrayList<Agents> getAgents() {
            return agents;
        }

        public void setAgents(ArrayList<Agents> agents) {
            this.agents = agents;
        }
    }

    /**
     * One agent; status 1 is an active agent.
     */
    public static class Agents implements Serializable {

        @SerializedName("user_id")
        private Integer userId;

        @SerializedName("full_name")
        private String fullName;

        @SerializedName("user_image")
        private String userImage;

        /**
         * Boxed, so null when the key is absent.
         */
        @SerializedName("status")
        private Integer status;

        public Integer getUserId() {
            return userId;
        }

        public String getFullName() {
            return fullName;
        }

        public String getUserImage() {
            return userImage;
        }

        public Integer getStatus() {
            return status;
        }
    }
}
