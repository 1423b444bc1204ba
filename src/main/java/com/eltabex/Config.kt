package com.eltabex

import com.eltabex.utils.ConfigMode

/**
 * Addresses of the chat servers for the environment set at initialisation (LIVE until then).
 */
object Config {

    private const val LIVE_BETA_SERVER = "https://beta-live-api.chatserver.example/"
    private var mode = ConfigMode.LIVE

    @JvmStatic
    fun setMode(mode: ConfigMode) {
        this.mode = mode
    }

    /**
     * The REST server; every address ends with "/".
     */
    @JvmStatic
    fun getServerUrl(): String = stubServer() ?: when (mode) {
        ConfigMode.LIVE -> "https://api.chatserver.example/"
        ConfigMode.LIVE_BETA -> LIVE_BETA_SERVER
        ConfigMode.BETA -> "https://beta-api.chat.example:3001/"
        ConfigMode.ALPHA -> "https://alpha-api.chatserver.example/"
        ConfigMode.DEV -> "https://dev-api.chatserver.example:3004/"
        ConfigMode.DEV3003 -> "https://dev-api.chatserver.example:3003/"
    }

    /**
     * The live-connection server of the same environment.
     */
    @JvmStatic
    fun getFayeServerUrl(): String = stubServer() ?: when (mode) {
        ConfigMode.LIVE -> "https://live-socket.chatserver.example/"
        ConfigMode.LIVE_BETA -> "https://beta-live-socket.chatserver.example/"
        ConfigMode.BETA -> "https://beta-api.chat.example:3002/"
        ConfigMode.ALPHA -> "https://alpha-socket.chatserver.example/"
        ConfigMode.DEV -> "https://dev-api.chatserver.example:3014/"
        ConfigMode.DEV3003 -> "https://dev-api.chatserver.example:3013/"
    }

    /** The replacement server on this machine, where the app's one setting names it. */
    private fun stubServer(): String? = com.valvovo.merchant.retrofit2.RestClient.stubServer()?.toString()

    @JvmStatic
    fun getLiveBetaServerUrl(): String = LIVE_BETA_SERVER
}
