/*
 * Only statusCode is read from these replies; Gson skips the other keys, and a missing code reads
 * as 0.
 */
package com.eltabex.model;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of the calls that change a conversation (close, reopen, assign).
 */
public class GetConversationResponse {

    @SerializedName("statusCode")
    private int statusCode;

    public int getStatusCode() {
        return statusCode;
    }
}
