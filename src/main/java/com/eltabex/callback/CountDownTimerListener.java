/*
 * Only onErrorReceived must be implemented, taking the two strings as the connection supplies
 * them; cancelTimer is optional.
 */
package com.eltabex.callback;

/**
 * Listener of the group-call start broadcast. The live connection reports server errors to it
 * and calls cancelTimer when it (re)connects.
 */
public interface CountDownTimerListener {

    /**
     * Does nothing unless overridden, so a running broadcast keeps going across reconnections.
     */
    default void cancelTimer() {
    }

    void onErrorReceived(String s, String s1);
}
