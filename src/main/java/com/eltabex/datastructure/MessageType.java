/*
 * Holds the single chat screen kind; the extra carries its getOrdinal() value 1, not its ordinal()
 * 0.
 */
package com.eltabex.datastructure;

/**
 * Kinds of chat screen, passed as the fragment_type extra.
 */
public enum MessageType {
    USER_CHAT(1);

    private final int code;

    MessageType(int code) {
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
