/*
 * onConnect receives the client to use, so implementers must handle null before connecting
 * anything.
 */
package com.eltabex.callback

import socket.io.BaseSocketClient

/**
 * Hands over the socket client built for a connection attempt, or null when no user is logged in.
 */
interface ConnectionListener {
    fun onConnect(socketClient: BaseSocketClient?)
}
