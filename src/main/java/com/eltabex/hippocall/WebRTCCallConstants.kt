/*
 * Holds the call-message enum; each JitsiCallType's name() is the text sent.
 */
package com.eltabex.hippocall

class WebRTCCallConstants {

    /**
     * video_call_type of the messages that start and end a group call; the name is what is sent.
     */
    enum class JitsiCallType {
        START_GROUP_CALL, END_GROUP_CALL
    }
}
