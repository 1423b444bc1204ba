/*
 * Names the statusCode values the code checks in server replies. A reply counts as complete only
 * when its statusCode equals ACTION_COMPLETE.getOrdinal(), which is 200.
 */
package com.eltabex.datastructure;

/**
 * statusCode values in the chat server's response bodies.
 */
public enum ApiResponseFlags {
    ACTION_COMPLETE(200), LOGIN_ERROR(401);

    private final int code;

    ApiResponseFlags(int code) {
        this.code = code;
    }

    /**
     * The code sent and received for this value, unlike ordinal(), which is the declaration
     * position.
     */
    public int getOrdinal() {
        return code;
    }
}
