/*
 * Gson fills this login reply from JSON, and the status code and the agent's UserData under "data"
 * are read only through getters.
 */
package com.eltabex.model.LoginResponse;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of the chat login: a status code and the logged-in agent's data.
 */
public class LoginResponse {

    @SerializedName("statusCode")
    private int statusCode;

    @SerializedName("data")
    private UserData userData;

    public int getStatusCode() {
        return statusCode;
    }

    public UserData getUserData() {
        return userData;
    }
}
