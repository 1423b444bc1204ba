/*
 * Encodes a conversation's open or closed state as the server's status number;
 * ChannelJourneyFragment marks a row closed when its status equals CLOSED_CHAT's code 2.
 */
package com.eltabex.datastructure;

/**
 * Conversation states; the codes are also the activity result codes of the channel options screen.
 */
public enum MessageMode {
    OPEN_CHAT(1), CLOSED_CHAT(2);

    private final int code;

    MessageMode(int code) {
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
