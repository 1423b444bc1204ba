/*
 * Keeps one process-wide socket client and manages its whole lifecycle. A connection starts by
 * serializing a user info model with Gson and encrypting it through the JS encryptor; the
 * encrypted string reaches connectSocket, which builds a SocketIOClient with an auth object and
 * connects it. setListener binds a callback whose onConnect flushes channels and messages queued
 * while offline into the live client. Subscriptions are tracked as an active set, a pending set
 * and a list of pending publishes, which network changes, pong counting and stopFayeClient move or
 * clear. The shared flags connecting, isDelaySubscribe and forceStop decide whether a new attempt
 * may start.
 */
package com.eltabex.helper

import android.os.Handler
import android.text.TextUtils

import com.google.gson.Gson
import com.eltabex.Config
import com.eltabex.HippoActivityLifecycleCallback
import com.eltabex.HippoApplication
import com.eltabex.HippoConfig
import com.eltabex.callback.ConnectionListener
import com.eltabex.callback.CountDownTimerListener
import com.eltabex.callback.OnCloseListener
import com.eltabex.callback.OnInitializedListener
import com.eltabex.confcall.OngoingCallService
import com.eltabex.database.CommonData
import com.eltabex.encription.Encrypt
import com.eltabex.encription.JsEncryptorInterface
import com.eltabex.encription.MainActivityInterface
import com.eltabex.eventbus.BusProvider
import com.eltabex.model.InfoModel
import com.eltabex.receiver.NetworkStatus
import com.eltabex.utils.DateUtils

import java.util.Date
import java.util.HashSet
import java.util.Timer
import java.util.TimerTask

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.json.JSONObject

import socket.io.BaseSocketClient
import socket.io.FayeClientListener
import socket.io.SocketIOClient
import socket.io.SocketMessage

/**
 * Acts as both close and initialization listener, so whoever registers it can stop the connection
 * through onClose or start it through onInitialized.
 */
object ConnectionManager : OnCloseListener, OnInitializedListener {

    /**
     * Cancelled from the connect callback so a running countdown stops once the socket is up; when
     * null, nothing is notified.
     */
    internal var timerListener: CountDownTimerListener? = null
    override fun onClose() {
        stopFayeClient()
    }

    override fun onInitialized() {
        initFayeConnection()
    }

    /**
     * Starts only when no client is connected and no attempt is in progress. Encryption is
     * launched on the main dispatcher, so the socket is built later, when the encryptor calls
     * setMessage, not before this method returns.
     */
    fun initFayeConnection() {
        println("~~~~~~~~~>> initfye called")

        if (!isConnected() && !connecting) {
            println("~~~~~~~~~>> initfye is null")
            // The time is the device clock shifted by the stored difference from CommonData; a
            // difference of 2000 ms moves it 2 seconds forward before it is formatted and
            // converted to UTC.
            val dateString = DateUtils.getFormattedDate(Date(Date().time + CommonData.getDiff()))
            val infoModel = InfoModel(2, HippoApplication.getInstance().userData.getEnUserId(), HippoApplication.getInstance().userData.getAccessToken(), DateUtils.getInstance().convertToUTC(dateString))
            val infoModelEncription = Encrypt(object : MainActivityInterface {
                override fun setMessage(message: String) {
                    println("~~~~~~~~~>> $message")
                    // setMessage receives the encrypted payload. connectSocket checks the state
                    // again because another attempt may have started in the meantime.
                    connectSocket(message)
                }

            }, HippoActivityLifecycleCallback.mJsEncryptor as JsEncryptorInterface)
            GlobalScope.launch(Dispatchers.Main) {
                infoModelEncription.encryptAndUpdate(Gson().toJson(infoModel), CommonData.getAuthKey())
            }
        }
        // Runs before the asynchronous encryption finishes, so it binds the listener to whichever
        // client exists now, if any. connectSocket binds it again once the new client is created.
        ConnectionManager.setListener()
    }

    internal fun connectSocket(message: String) {
        if (isConnected() || connecting) return
        getSocketIOClicnt(message, object : ConnectionListener {

            override fun onConnect(socketClient: BaseSocketClient?) {
                fayeClient = socketClient
                // connectServer is called only for a non-null client, and connecting is set right
                // after it. Later calls to initFayeConnection or connectSocket then return early
                // until onConnect, onConnectError or onDisconnect clears the flag.
                if (fayeClient != null && !isConnected() && !connecting) {
                    fayeClient!!.connectServer()
                    connecting = true
                    System.out.println("########################## ConnectionManager initFayeConnection ##########################")
                }
                ConnectionManager.setListener()
            }
        })
    }

    /**
     * Builds the auth object and a new client only when user data exists with a non-empty user id.
     * Otherwise the callback gets null, and connectSocket only rebinds the listener.
     */
    private fun getSocketIOClicnt(message: String, callback: ConnectionListener) {

        val socketMessage = SocketMessage()

        // The local shadows the field; the also block writes the new client to the field too, so
        // both refer to the same instance.
        var fayeClient = fayeClient
        if (HippoApplication.getInstance().getUserData() != null && !TextUtils.isEmpty(HippoApplication.getInstance().getUserData().getEnUserId())) {
            val jObj = JSONObject()
            jObj.putOpt("app_secret_key", HippoApplication.getInstance().getUserData().getAppSecretKey())
            jObj.putOpt("en_user_id", HippoApplication.getInstance().getUserData().getEnUserId())
            jObj.putOpt("device_type", 1)
            jObj.putOpt("source", 1)
            println("@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@")
            println("language = " + HippoConfig.getInstance().getCurrentLanguage())
            println("@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@")
            // An empty or null language falls back to en.
            if (TextUtils.isEmpty(HippoConfig.getInstance().currentLanguage))
                jObj.putOpt("lang", "en")
            else
                jObj.putOpt("lang", HippoConfig.getInstance().currentLanguage)
            socketMessage.userAuthObj = jObj

            // The encrypted string from the caller is handed to the client together with the auth
            // object.
            fayeClient = SocketIOClient(getSocketIOUrl(), socketMessage, message).also {
                this.fayeClient = it
            }
            callback.onConnect(fayeClient)
        } else {
            callback.onConnect(null)
        }
    }

    /**
     * The old client is disconnected before its reference is dropped. Unlike initFayeConnection,
     * encryption here runs on the caller's thread.
     */
    fun forceInitFayeConnection() {
        // Disconnecting the old client and clearing connecting and the field lets connectSocket
        // proceed even when an earlier attempt was still in progress.
        fayeClient?.disconnectServer()
        connecting = false
        fayeClient = null
        if (fayeClient == null) {

            val dateString = DateUtils.getFormattedDate(Date(Date().time + CommonData.getDiff()))
            val infoModel = InfoModel(2, HippoApplication.getInstance().userData.getEnUserId(), HippoApplication.getInstance().userData.getAccessToken(), DateUtils.getInstance().convertToUTC(dateString))

            val infoModelEncription = Encrypt(object : MainActivityInterface {
                override fun setMessage(message: String) {
                    println("~~~~~~~~~>> $message")
                    connectSocket(message)
                }

            }, HippoActivityLifecycleCallback.mJsEncryptor as JsEncryptorInterface)
            infoModelEncription.encryptAndUpdate(Gson().toJson(infoModel), CommonData.getAuthKey())
        }
        ConnectionManager.setListener()
    }

    private var fayeClient: BaseSocketClient? = null

    private val socketIOClient: BaseSocketClient? get() {
        val message = SocketMessage()
        if (fayeClient == null && HippoApplication.getInstance().getUserData() != null && !TextUtils.isEmpty(HippoApplication.getInstance().getUserData().getEnUserId())) {
            val jObj = JSONObject()
            jObj.putOpt("app_secret_key", HippoApplication.getInstance().getUserData().getAppSecretKey())
            jObj.putOpt("en_user_id", HippoApplication.getInstance().getUserData().getEnUserId())
            jObj.putOpt("device_type", 1)
            jObj.putOpt("source", 1)
            println("@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@")
            println("language = " + HippoConfig.getInstance().currentLanguage)
            println("@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@")
            if (TextUtils.isEmpty(HippoConfig.getInstance().currentLanguage))
                jObj.putOpt("lang", "en")
            else
                jObj.putOpt("lang", HippoConfig.getInstance().currentLanguage)
            message.userAuthObj = jObj

            val userFayeObjectString = Gson().toJson(jObj)
            fayeClient = SocketIOClient(getSocketIOUrl(), message, "enData").also {
                fayeClient = it
            }
        } else if (fayeClient == null) {
            return null
        }
        return fayeClient
    }

    /**
     * The result does not come back to the caller; it goes to the MainActivityInterface that the
     * Encrypt object was built with.
     */
    fun encryption(key: String, message: String, encryptionObj: Encrypt) {

        encryptionObj.encryptAndUpdate(message, key)
    }

    /**
     * Unlike connectSocket, the client built in setMessage is stored and passed to the callback
     * without checking the connection state or the connecting flag.
     */
    fun encrypt(socketMessage: SocketMessage, key: String, message: String, callback: ConnectionListener) {
        val encrypt = Encrypt(object : MainActivityInterface {

            override fun setMessage(value: String) {
                fayeClient = SocketIOClient(getSocketIOUrl(), socketMessage, value).also {
                    fayeClient = it
                }
                callback.onConnect(fayeClient)
            }

        }, HippoActivityLifecycleCallback.mJsEncryptor as JsEncryptorInterface)
        encrypt.encryptAndUpdate(message, key)
    }

    private fun getUpdatedTime(socketMessage: SocketMessage, key: String, value: InfoModel, callback: ConnectionListener) {
        encrypt(socketMessage, key, Gson().toJson(value), callback)
    }

    private fun reconnectConnection() {
        initFayeConnection()
    }

    private fun forceReConnection() {
        forceInitFayeConnection()
    }

    /**
     * The live beta server is detected by comparing the configured server URL; every other
     * configuration uses the configured faye server URL.
     */
    internal fun getSocketIOUrl(): String {
        return when {
            Config.getServerUrl() == Config.getLiveBetaServerUrl() -> "https://beta-live-api1.chatserver.example:3003"
            else -> Config.getFayeServerUrl()
        }
    }

    fun setCountDownTimerListener(listener: CountDownTimerListener?) {
        timerListener = listener
    }

    /**
     * Replaces the listener on the current client each time it is called; when there is no client,
     * nothing is bound.
     */
    internal fun setListener() {

        fayeClient?.setmConnectionListener(object : FayeClientListener {
            override fun onConnect() {
                // initFayeConnection is called again only when no channel is active and no delayed
                // subscribe is pending.
                if (!isDelaySubscribe && (mChannels == null || mChannels!!.size <= 0)) {
                    initFayeConnection()
                }
                connecting = false
                isDelaySubscribe = false
                // Pending channels and queued publishes are flushed after connecting is cleared.
                // The retry counter and the stop flag are reset so that attemptAutoConnection can
                // run again after a later drop.
                subscribePendingChannels()
                stopConnection = false
                retryCount = 0
                if (timerListener != null) {
                    timerListener!!.cancelTimer()
                }
            }

            override fun onConnectError(error: String?) {
                connecting = false
                println("##########################  >> $error <<  ##########################")
                // A client that reports connected but not bound is disconnected, so the next
                // attempt starts from a closed socket.
                if (fayeClient?.isConnectedServer == true && fayeClient?.isConnectionBinded != true) {
                    fayeClient?.disconnectServer()
                }
            }

            override fun onDisconnect() {
                System.out.println("##########################  ConnectionManager FayeDisconnect ##########################")
                connecting = false
                if (forceStop)
                    forceStop = false
            }

            // Any incoming message resets the pong counter, and each pong raises it. pongCount()
            // uses the same counter to decide when to close an idle connection.
            override fun onNewMessage(channel: String?, message: String?) {
                pongCount = 0
            }

            override fun onSubscribe(data: String?) {
            }

            override fun onPublish(status: String?) {
            }

            override fun onPong() {
                pongCount++
            }
        })
    }

    private var connecting = false

    /**
     * Depends only on the client's own state, not on the connecting flag.
     */
    fun isConnected(): Boolean {
        return fayeClient != null && fayeClient?.isConnectedServer == true
    }

    private val mChannels: HashSet<String> = HashSet()
    private val mPendingChannels: HashSet<String> = HashSet()
    /**
     * Each entry holds the channel, the payload and the encryption flag, in that order, for
     * publish to replay.
     */
    private val mPendingMessages: ArrayList<Triple<String, JSONObject, Boolean>> = ArrayList()

    /**
     * When connected, each channel is subscribed once and duplicates are ignored. When offline,
     * the channel is queued and a connection is started; subscribePendingChannels subscribes it
     * after onConnect.
     */
    fun subScribeChannel(channel: String) {
        println(">>>>>>>>>>>>>>>>>>  " + channel + " <<<<<<<<<<<<<<<<<")
        if (isConnected()) {
            if (!mChannels.contains(channel)) {
                mChannels.add(channel)
                fayeClient!!.subscribeChannel(channel)
            }
        } else {
            mPendingChannels.add(channel)
            reconnectConnection()
        }
    }

    private var isDelaySubscribe = false
    /**
     * Unlike subScribeChannel, it subscribes again even when the channel is already active. When
     * offline it sets isDelaySubscribe, which keeps the next onConnect from calling
     * initFayeConnection again.
     */
    fun subscribeOnDelay(channel: String) {
        if (isConnected()) {
            if (!mChannels.contains(channel)) {
                mChannels.add(channel)
                fayeClient!!.subscribeChannel(channel)
            } else {
                mChannels.add(channel)
                fayeClient!!.subscribeChannel(channel)
            }
        } else {
            isDelaySubscribe = true
            mPendingChannels.add(channel)
            reconnectConnection()
        }
    }

    /**
     * The channel leaves the active set even when offline, so saveSubsribedChannels will not
     * restore it. It stays in the pending set if it was queued there.
     */
    fun unsubScribeChannel(channel: String) {
        mChannels.remove(channel)
        if (isConnected()) {
            fayeClient!!.unsubscribeChannel(channel)
        }
    }

    /**
     * Offline calls made while an attempt is in progress raise count. With connecting true, the
     * first and second calls take the ordinary reconnect path; the third raises count to 3, which
     * forces a full reconnect and resets count to 0.
     */
    @JvmOverloads
    fun publish(channel: String, jsonObject: JSONObject, hasEncrypt: Boolean = false) {
        if (isConnected()) {
            fayeClient!!.publish(channel, jsonObject, hasEncrypt)
        } else {
            // The channel is queued for subscription and the message for publishing once
            // connected.
            mPendingChannels.add(channel)
            mPendingMessages.add(Triple(channel, jsonObject, hasEncrypt))
            if (connecting) {
                count++
            }
            if (count > 2) {
                count = 0
                forceReConnection()
            } else {
                reconnectConnection()
            }
        }
    }

    var count = 0

    /**
     * Posting this to a Handler retries initFayeConnection later.
     */
    internal var runnable: Runnable = Runnable { initFayeConnection() }
    private var pongCount: Int = 0
    /**
     * Each call adds one. Once the count is over MAX_COUNT, on the sixth call since the last
     * reset, the counter is reset while the app is running or a conference call is connected;
     * otherwise the connection is closed.
     */
    internal fun pongCount() {
        pongCount++
        if (pongCount > MAX_COUNT) {
            if (HippoConfig.getInstance().context != null && ConnectionUtils.isAppRunning(HippoConfig.getInstance().context)) {
                pongCount = 0
                println("Outside the running activities")
                return
            }
            if (!OngoingCallService.NotificationServiceState.isConferenceConnected()) {
                println("Closing connection")
                stopFayeClient()
            } else {
                pongCount = 0
                println("Inside the running activities")
            }
        }
    }

    var forceStop = false

    private fun stopFayeClient() {

        // While a conference call is connected the client is kept. Otherwise both channel sets and
        // the queued messages are cleared, so nothing is resubscribed or sent later.
        if ((fayeClient != null && !OngoingCallService.NotificationServiceState.isConferenceConnected() && fayeClient != null)) {
            mPendingChannels.clear()
            mPendingMessages.clear()
            mChannels.clear()
            // forceStop is set only when a live connection is being closed, and onDisconnect
            // clears it.
            if (isConnected()) {
                forceStop = true
                fayeClient!!.disconnectServer()
            }
            pongCount = 0
            // With the client dropped and connecting cleared, the next initFayeConnection builds a
            // new client.
            fayeClient = null
            connecting = false
        }
    }

    internal fun reSubscribeChannels() {
        synchronized(this) {
            // Works on a copy because unsubScribeChannel removes entries from mChannels.
            // Resubscription is posted 500 ms later to the calling thread's looper, so it runs
            // outside the synchronized block.
            val tempChannels = HashSet(mChannels)
            for (channel in tempChannels) unsubScribeChannel(channel)
            Handler().postDelayed({
                for (channel in tempChannels) subScribeChannel(channel)
            }, 500)
        }
    }

    internal fun subscribePendingChannels() {
        synchronized(this) {
            if (mPendingChannels.size > 0) {
                val pendingChannels = mPendingChannels
                for (pendingChannel in pendingChannels) {
                    // Needs a non-null fayeClient; it is called from the connect callback.
                    fayeClient!!.subscribeChannel(pendingChannel)
                    mChannels.add(pendingChannel)
                }
                // pendingChannels is the same set, not a copy, so removeAll empties
                // mPendingChannels.
                mPendingChannels.removeAll(pendingChannels)
            }
            // Messages published while offline go out, in order, once their channels are
            // subscribed.
            for (message in ArrayList(mPendingMessages)) fayeClient!!.publish(message.first, message.second, message.third)
            mPendingMessages.clear()
        }
    }

    internal fun subscribeDelayPendingChannels() { // subscribes pending channels after 2 sec
        // The Handler posts to the calling thread's looper, so the calling thread must have one.
        Handler().postDelayed({ subscribePendingChannels() }, 2000)
    }

    /**
     * Going offline moves active channels into pending and resets retries, so they are subscribed
     * again after the next onConnect. Both online statuses start a connection and post the plain
     * internet status event, even for Wi-Fi.
     */
    fun changeStatus(status: Int) {
        NETWORK_STATUS = status

        if (status == NOT_CONNECTED) {
            saveSubsribedChannels()
            stopAutoAttemptConnection()
            retryCount = 0

            BusProvider.getInstance().post(NetworkStatus(NOT_CONNECTED))
        } else if (status == CONNECTED_TO_INTERNET || status == CONNECTED_TO_INTERNET_VIA_WIFI) {
            initFayeConnection()

            BusProvider.getInstance().post(NetworkStatus(CONNECTED_TO_INTERNET))
        }
    }

    @Synchronized
    internal fun saveSubsribedChannels() {
        // Clearing connecting keeps a stale in-progress flag from blocking the next
        // initFayeConnection.
        connecting = false
        if (mChannels.size > 0) {
            mPendingChannels.addAll(mChannels)
            mChannels.clear()
        }
    }

    private var stopConnection = false
    private var retryCount = 0
    private var RECONNECTION_TIME = 5000
    /**
     * Schedules one initFayeConnection after 5000 ms on a new Timer thread. This repeats up to
     * MAX_RETRY_ATTEMPTS times, until onConnect resets retryCount; it is skipped while offline or
     * when stopConnection is set.
     */
    internal fun attemptAutoConnection() {
        if (NETWORK_STATUS != NOT_CONNECTED && retryCount < MAX_RETRY_ATTEMPTS && !stopConnection) {
            retryCount++
            try {
                val timer = Timer()
                timer.schedule(object : TimerTask() {
                    override fun run() {
                        initFayeConnection()
                    }
                }, RECONNECTION_TIME.toLong())
            } catch (e: Exception) {
            }
        }
    }

    internal fun stopAutoAttemptConnection() {
    }

    /**
     * changeStatus compares its argument against these codes: 0 offline, 1 internet, 2 Wi-Fi.
     */
    private val NOT_CONNECTED = 0
    private var CONNECTED_TO_INTERNET = 1
    private var CONNECTED_TO_INTERNET_VIA_WIFI = 2
    private var NETWORK_STATUS = CONNECTED_TO_INTERNET
    private const val MAX_RETRY_ATTEMPTS = 50
    private const val MAX_COUNT = 5
}
