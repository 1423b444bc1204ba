package com.eltabex

/**
 * A group call session to create: found again by its transaction id, titled and with video and
 * audio on (1) or off (0) at the start.
 */
class SessionAttributes(
    val transactionId: String,
    val title: String,
    val isVideoEnabled: Int = 1,
    val isAudioEnabled: Int = 1
)
