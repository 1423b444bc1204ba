/*
 * Its code 3 follows OPEN_CHAT 1 and CLOSED_CHAT 2, so a single result code from the options
 * screen can tell a state change from an assignment.
 */
package com.eltabex.datastructure;

/**
 * Changes the channel options screen reports back as its result code, after the MessageMode codes.
 */
public enum Overlay {
    ASSIGNMENT(3);

    private final int code;

    Overlay(int code) {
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
