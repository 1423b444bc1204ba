/*
 * A singleton front end for an agent chat SDK. Initialization picks a server environment from a
 * config string, logs in asynchronously, subscribes to push channels, sets the UI language and
 * fetches agents. The public methods then launch chat, broadcast, campaign and call screens. State
 * is shared through the one instance from getInstance (activity, context, attributes, listeners,
 * call timer, muid) and through CommonData and UserCommonData storage. Group calls follow a set
 * order: startSession calls initCall, which republishes a start-call message every two seconds
 * until the timer ends or stopSession cancels it. endSession stops the timer, publishes an end
 * message and deletes the saved call data.
 */
package com.eltabex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.eltabex.activities.AgentListActivity;
import com.eltabex.activities.BroadcastListActivity;
import com.eltabex.activities.CampaignActivity;
import com.eltabex.activities.FuguChatActivity;
import com.eltabex.activities.HippoChatActivity;
import com.eltabex.activities.HomeActivity;
import com.eltabex.activities.LoginApi;
import com.eltabex.activities.MerchantActivity;
import com.eltabex.activities.PlansActivity;
import com.eltabex.apis.HippoLogout;
import com.eltabex.apis.SessionHandler;
import com.eltabex.callback.AgentUnreadCountListener;
import com.eltabex.callback.CountDownTimerListener;
import com.eltabex.callback.LoginApiCallBack;
import com.eltabex.callback.OnAgentCustomerLogin;
import com.eltabex.callback.OnStartSessionListener;
import com.eltabex.callback.UnreadListener;
import com.eltabex.confcall.OngoingCallService;
import com.eltabex.customer.ApiPutUserDetails;
import com.eltabex.customer.FuguCreateConversationParams;
import com.eltabex.customer.StringUtil;
import com.eltabex.customer.UserConversation;
import com.eltabex.database.CommonData;
import com.eltabex.database.UserCommonData;
import com.eltabex.datastructure.AgentType;
import com.eltabex.datastructure.MessageType;
import com.eltabex.dialogs.ShowDialg;
import com.eltabex.helper.ConnectionManager;
import com.eltabex.helper.ConversationApiHelper;
import com.eltabex.hippocall.HippoCallConfig;
import com.eltabex.hippocall.WebRTCCallConstants;
import com.eltabex.langs.LanguageManager;
import com.eltabex.langs.Restring;
import com.eltabex.model.CaptureUserData;
import com.eltabex.model.Conversation;
import com.eltabex.model.FuguPutUserDetailsResponse;
import com.eltabex.model.LoginResponse.BusinessLanguages;
import com.eltabex.model.LoginResponse.LoginResponse;
import com.eltabex.model.groupCall.GroupCallData;
import com.eltabex.model.groupCall.GroupCallResponse;
import com.eltabex.model.jitsiUrl.JitsiUrlData;
import com.eltabex.retrofit.APIError;
import com.eltabex.retrofit.CommonParamsObj;
import com.eltabex.retrofit.ResponseResolver;
import com.eltabex.retrofit.RestClient;
import com.eltabex.utils.AndroidLoggingHandler;
import com.eltabex.utils.ConfigMode;
import com.eltabex.utils.Log;
import com.eltabex.utils.ToastUtil;
import com.eltabex.utils.UniqueIMEIID;
import com.eltabex.utils.Utils;

import io.socket.client.Manager;
import io.socket.hasbinary.HasBinary;
import io.socket.parser.Binary;
import io.socket.parser.IOParser;

import java.net.Socket;
import java.util.ArrayList;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jitsi.meet.sdk.JitsiMeetActivity;
import org.jitsi.meet.sdk.JitsiMeetConferenceOptions;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements CountDownTimerListener so initCall can register this instance with ConnectionManager,
 * whose errors reach onErrorReceived and can stop the call rebroadcast timer.
 */
public class HippoConfig implements CountDownTimerListener, OnAgentCustomerLogin {

    private static final String SDK_NAME = "hippo_agent_sdk";
    private static final String TAG = HippoConfig.class.getSimpleName();
    /**
     * Created lazily on first access without locking; every static helper below goes through
     * getInstance() to reach it.
     */
    private static HippoConfig hippoConfig;
    /**
     * initHippoConfig sets this to true before the asynchronous login finishes, so true does not
     * mean the login succeeded.
     */
    private boolean isHippoInit = false;
    private boolean isActivityEnabled = false;
    private String busyMuid = "";
    private HippoAssignmentListener assignmentListener;
    private AnnouncementCount announcementCountListener;
    private UnreadCount callbackListener;
    private UnreadListener unreadListener;
    private AgentUnreadCountListener countListener;
    private Context mContext;
    private boolean hideBackBtn = false;
    private CaptureUserData userData;
    private MobileCampaignBuilder campaignBuilder;
    private boolean isAnnouncement;
    /**
     * An accessor for the singleton instance of this class. A common implementation for singletons'
     * accessors.
     *
     * @return an instance of this singleton class
     */

    public static HippoConfig getInstance() {
        // The first caller creates the instance; later calls return the same object, so fields set
        // by one caller are seen by all.
        if (hippoConfig == null) {
            hippoConfig = new HippoConfig();
        }
        return hippoConfig;
    }

    public boolean isHippoInit() {
        return isHippoInit;
    }

    public void setHippoInit(boolean hippoInit) {
        isHippoInit = hippoInit;
    }

    /**
     * Set by initHippoConfig; if it is still null, getAttributes restores it from CommonData,
     * where initHippoConfig also saves it.
     */
    private HippoConfigAttributes configAttributes;

    private boolean shareAllFileTypes = false;

    /**
     * s1 is parsed as JSON; a statusCode of 421 stops the rebroadcast timer. A payload that is not
     * JSON is only printed, and the timer keeps running.
     */
    @Override
    public void onErrorReceived(String s, String s1) {
        try {
            Log.e("ON ERROR", "ON ERROR = " + s1);
            JSONObject jsonObject = new JSONObject(s1);
            // optInt returns 0 when statusCode is absent, so a payload without the key does not
            // stop the session.
            if (jsonObject.optInt("statusCode") == 421) {
                stopSession();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Both OnAgentCustomerLogin callbacks do nothing here; login results reach the LoginCallback
     * passed to initHippoConfig instead.
     */
    @Override
    public void onFailureLogin() {
    }

    @Override
    public void onSuccessLogin() {

    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * Set by initHippoConfig, or by openConversationFor when still null; getDeviceDetails reads it
     * to build the device id and details.
     */
    private Activity activity;

    public Context getContext() {
        return mContext;
    }

    public String getBusyMuid() {
        return busyMuid;
    }

    public void setBusyMuid(String busyMuid) {
        this.busyMuid = busyMuid;
    }

    /**
     * Order matters: attributes are stored and saved, the activity and context are kept, the init
     * flag is set, and the server URL is chosen before loginEltaBex so the login request goes to
     * that environment.
     */
    public static void initHippoConfig(final Activity activity, HippoConfigAttributes configAttributes, final LoginCallback callback) {
        getInstance().configAttributes = configAttributes;
        CommonData.saveAttributes(configAttributes);
        getInstance().activity = activity;
        getInstance().mContext = activity;
        getInstance().isHippoInit = true;
        // LIVE is the default when the environment is empty or unknown. For example, "Dev3004" is
        // lowercased to "dev3004" and maps to ConfigMode.DEV, while "staging" falls to default and
        // stays LIVE.
        ConfigMode mode = ConfigMode.LIVE;
        if (!TextUtils.isEmpty(configAttributes.getEnvironment())) {

            switch (configAttributes.getEnvironment().toLowerCase()) {
                case "dev":
                    mode = ConfigMode.ALPHA;
                    break;
                case "live":
                    mode = ConfigMode.LIVE;
                    break;
                case "test":
                    mode = ConfigMode.BETA;
                    break;
                case "dev3003":
                    mode = ConfigMode.DEV3003;
                    break;
                case "dev3004":
                    mode = ConfigMode.DEV;
                    break;
                case "beta-live":
                    mode = ConfigMode.LIVE_BETA;
                    break;
                default:
                    mode = ConfigMode.LIVE;
                    break;
            }
        }

        // The server URL must be set before the login call below, which is the first request made
        // here.
        HippoApplication.getInstance().initializeServerURL(mode);
        // The login runs asynchronously, so the listener and logging setup below run before the
        // callback gets a result.
        loginEltaBex(activity, configAttributes, callback);
        // The unread-count listener is set up right after the login request is queued, without
        // waiting for the response.
        UnreadCountHelper.getInstance().setListener();

        // Raises the socket.io client and parser loggers to FINE and routes java.util.logging
        // through AndroidLoggingHandler; a failure here is only printed and does not stop
        // initialization.
        try {
            AndroidLoggingHandler.reset(new AndroidLoggingHandler());
            Logger.getLogger(Socket.class.getName()).setLevel(Level.FINE);
            Logger.getLogger(Socket.class.getName()).setLevel(Level.FINE);
            Logger.getLogger(Manager.class.getName()).setLevel(Level.FINE);
            Logger.getLogger(HasBinary.class.getName()).setLevel(Level.FINE);
            Logger.getLogger(Binary.class.getName()).setLevel(Level.FINE);
            Logger.getLogger(IOParser.class.getName()).setLevel(Level.FINE);
            Logger.getLogger(io.socket.engineio.client.Socket.class.getName()).setLevel(Level.FINE);
            Logger.getLogger(Manager.class.getName()).setLevel(Level.FINE);

        } catch (Exception e2) {

            e2.printStackTrace();
        }
    }

    /**
     * Called to open Main Screen for Agents.
     *
     * @param activity An Activity to call another activity.
     */
    public void openMainScreen(Activity activity) {
        // User data exists only after a successful login, so without it the screen is not opened
        // and only an error is logged.
        if (HippoApplication.getInstance().getUserData() != null) {
            activity.startActivity(new Intent(activity, HomeActivity.class));
        } else {
            Log.e("HippoConfig", "Need to login first");
        }
    }

    /**
     * Called to open the plans screen for Agents, if payments are allowed.
     *
     * @param activity An Activity to call another activity.
     */
    public void openSavedReply(Activity activity) {
        // Both conditions must hold: logged-in user data, and a business property that allows
        // asking for payment; otherwise nothing opens.
        if (HippoApplication.getInstance().getUserData() != null && HippoApplication.getInstance().getUserData().getBusinessProperty().isAskPaymentAllowed()) {
            activity.startActivity(new Intent(activity, PlansActivity.class));
        } else {
            Log.e("Error", "Feature not available");
        }
    }

    /**
     * Called to open Broadcast Screen for Agents.
     *
     * @param activity An Activity to call another activity.
     */
    public void openBroadcast(Activity activity) {
        if (HippoApplication.getInstance().getUserData() != null) {
            activity.startActivity(new Intent(activity, BroadcastListActivity.class));
        } else {
            Log.e("HippoConfig", "Need to login first");
        }
    }

    /**
     * Call to logout from Hippo Console.
     */
    public void logoutHippo(Activity activity) {
        HippoLogout.INSTANCE.logout(activity);
    }

    /**
     * Returns the config attributes, loading the saved ones if none are set.
     */
    public HippoConfigAttributes getAttributes() {
        // Falls back to the saved copy when this instance has no attributes, for example when
        // initHippoConfig has not run in this process.
        if (configAttributes == null) {
            configAttributes = CommonData.getConfigAttributes();
        }
        return configAttributes;
    }

    /**
     * Logs the agent in and opens the channels on success.
     */
    private static void loginEltaBex(Activity activity, HippoConfigAttributes attributes, final LoginCallback callback) {
        // Plain success and both update-window variants open the channels and report success. API
        // failure and error-message responses report failed or onError without subscribing to
        // anything.
        LoginApi.INSTANCE.login(activity, attributes, new LoginApiCallBack() {
            @Override
            public void onApiSuccess(LoginResponse loginResponse) {
                openChannel(loginResponse);
                callback.success();
            }

            @Override
            public void onApiFailed(APIError error) {
                callback.failed();
            }

            @Override
            public void singleBtnUpdateWindow(LoginResponse loginResponse) {
                openChannel(loginResponse);
                callback.success();
            }

            @Override
            public void showUpdateWindowTwoBtns(LoginResponse loginResponse) {
                openChannel(loginResponse);
                callback.success();
            }

            @Override
            public void onErrorMessage(LoginResponse loginResponse) {
                callback.onError();
            }
        }, true, true);
    }

    /**
     * Starts the push connection, then subscribes only if the login response has a user channel.
     * With access token "abc", the channels are "/<userChannel>", "/abc/agentsRefresh",
     * "/abc/agentRefresh" and "/abc/userMigration". After that the language is set and agents are
     * fetched.
     */
    private static void openChannel(LoginResponse loginResponse) {
        ConnectionManager.INSTANCE.initFayeConnection();
        if (loginResponse != null && !TextUtils.isEmpty(loginResponse.getUserData().getUserChannel())) {
            ConnectionManager.INSTANCE.subScribeChannel("/" + loginResponse.getUserData().getUserChannel());
            ConnectionManager.INSTANCE.subScribeChannel("/" + loginResponse.getUserData().getAccessToken() + "/agentsRefresh");
            ConnectionManager.INSTANCE.subScribeChannel("/" + loginResponse.getUserData().getAccessToken() + "/agentRefresh");
            /*Migration Channel*/
            ConnectionManager.INSTANCE.subScribeChannel("/" + loginResponse.getUserData().getAccessToken() + "/userMigration");
        }
        // Language rules: with no configured language, the user's own language code is used, or
        // else the business default. With a configured language, a case-insensitive match among
        // the business languages wins; otherwise the default seen during the scan is used. If
        // neither is found, "" is passed, and updateLanguage ignores it. Any exception here is
        // swallowed; the agent request below is still made.
        try {
            /*Set Language */
            if (TextUtils.isEmpty(HippoConfig.getInstance().getAttributes().getLang())) {
                if (TextUtils.isEmpty(loginResponse.getUserData().getLangCode())) {
                    for (BusinessLanguages language : loginResponse.getUserData().getBusinessLanguages()) {
                        if (language.isDefaultLnag()) {
                            HippoConfig.getInstance().updateLanguage(language.getLangCode());
                            break;
                        }
                    }
                } else {
                    HippoConfig.getInstance().updateLanguage(loginResponse.getUserData().getLangCode());
                }
            } else if (!TextUtils.isEmpty(HippoConfig.getInstance().getAttributes().getLang()) && loginResponse.getUserData().getBusinessLanguages() != null) {
                String langCode = "";
                // Example: configured "FR" with languages [en (default), fr] first sets "en" at
                // the default, then "fr" matches and ends the loop. With [en (default), de], the
                // result stays "en".
                for (BusinessLanguages language : loginResponse.getUserData().getBusinessLanguages()) {
                    if (HippoConfig.getInstance().getAttributes().getLang().equalsIgnoreCase(language.getLangCode())) {
                        langCode = language.getLangCode();
                        break;
                    } else if (language.isDefaultLnag()) {
                        langCode = language.getLangCode();
                    }
                }
                HippoConfig.getInstance().updateLanguage(langCode);
            } else {
                HippoConfig.getInstance().updateLanguage("en");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even when the language step threw, because that exception is caught above.
        new ConversationApiHelper().apiGetAgents();
    }

    public void openDirectChannel(Activity activity, Integer channelId) {
        // A null or non-positive id only logs an error and opens nothing.
        if (channelId != null && channelId > 0) {
            Intent intent1 = new Intent(activity, FuguChatActivity.class);
            intent1.putExtra("is_direct_channel", true);
            intent1.putExtra("is_p2p_chat", false);
            // Only the channel id and status 2 are set on this conversation; it travels to the
            // chat screen as Gson JSON in the "conversation" extra.
            Conversation newIntentConversation = new Conversation();
            newIntentConversation.setChannelId(channelId);
            newIntentConversation.setStatus(2);
            intent1.putExtra("conversation", new Gson().toJson(newIntentConversation, Conversation.class));
            activity.startActivity(intent1);
        } else {
            Log.e(TAG, "Invalid channel ID");
        }
    }

    public HippoAssignmentListener getAssignmentListener() {
        return assignmentListener;
    }

    public void setAssignmentListener(HippoAssignmentListener assignmentListener) {
        this.assignmentListener = assignmentListener;
    }

    public AnnouncementCount getAnnouncementCountListener() {
        return announcementCountListener;
    }

    public void setAnnouncementCountListener(AnnouncementCount announcementCountListener) {
        this.announcementCountListener = announcementCountListener;
    }

    public UnreadCount getCallbackListener() {
        return callbackListener;
    }

    public void setCallbackListener(UnreadCount callbackListener) {
        this.callbackListener = callbackListener;
    }

    public AgentUnreadCountListener getAgentCountListener() {
        return countListener;
    }

    public void setCountForCallbackListener(AgentUnreadCountListener unreadCountListener) {
        this.countListener = unreadCountListener;
    }


    /**
     * The count is not returned; the request is made through LoginApi and its result reaches the
     * registered listeners. Any exception is printed and swallowed.
     */
    public void getTotalUnreadCount() {
        try {
            getTotalUnreadCountData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void getUnreadCountFor(ArrayList<String> channelIds) {
        UnreadCountHelper.getInstance().getUpdatedUnreadCount(channelIds);
    }

    /**
     * Asks LoginApi for the agent's total unread count asynchronously; declared to throw so that
     * getTotalUnreadCount can swallow any failure.
     */
    private void getTotalUnreadCountData() throws Exception {
        UnreadCountHelper.getInstance();
        LoginApi.INSTANCE.getAgentTotalUnreadCount();
    }

    /**
     * Use this method to start chat with User.
     *
     * @param activity   An Activity to call another activity.
     * @param userUId    Label or title for the chat.
     * @param customerId User unique key.
     */
    public void openConversationFor(Activity activity, String customerId, String userUId) {
        // Passes "" as appId, so the check in the four-argument overload fails and this overload
        // opens AgentListActivity.
        this.openConversationFor(activity, customerId, userUId, "");
    }

    /**
     * Use this method to start chat with User.
     *
     * @param activity   An Activity to call another activity.
     * @param userUId    Label or title for the chat.
     * @param customerId User unique key.
     * @param appId      Transaction id for the chat.
     */
    public void openConversationFor(Activity activity, String customerId, String userUId, String appId) {
        // Keeps an activity already set by initHippoConfig and fills it in only when none is
        // stored.
        if (getInstance().activity == null) {
            getInstance().activity = activity;
        }
        // A direct chat is created only when both customerId and appId are non-empty; otherwise
        // the agent list opens, carrying the title and, if present, the customer key.
        if (!TextUtils.isEmpty(customerId) && !TextUtils.isEmpty(appId)) {
            // Placeholder values are sent with create_chat=true: channel -1, status -2 and agent
            // -2. The same values appear in startOneToOneConversation and
            // createAgentSupportChannel.
            Conversation conversation = new Conversation();
            conversation.setChannelId(-1);
            conversation.setChannelName("dummyChannelName");
            conversation.setStatus(-2);
            conversation.setAgentId(-2);
            conversation.setUserUniqueKeys(customerId);
            conversation.setLabel(userUId);
            conversation.setUnreadCount(0);
            Intent intent = new Intent(activity.getApplicationContext(), FuguChatActivity.class);
            intent.putExtra("conversation", new Gson().toJson(conversation, Conversation.class));
            intent.putExtra("create_chat", true);
            intent.putExtra("transactionId", appId);
            intent.putExtra("fragment_type", MessageType.USER_CHAT.getOrdinal());
            activity.startActivity(intent);
        } else {
            Intent intent = new Intent(activity.getApplicationContext(), AgentListActivity.class);
            intent.putExtra("title", userUId);
            if (!TextUtils.isEmpty(customerId)) {
                intent.putExtra("user_unique_key", customerId);
            }
            activity.startActivity(intent);
        }
    }

    public void startOneToOneConversation(Activity activity, String userId) {
        // userId must pass Utils.isValidEmail; it is passed as one_two_one_email, and the
        // placeholder conversation gets chat type 2.
        if (Utils.isValidEmail(userId)) {
            Conversation conversation = new Conversation();
            conversation.setChannelId(-1);
            conversation.setChannelName("dummyChannelName");
            conversation.setStatus(-2);
            conversation.setAgentId(-2);
            conversation.setChatType(2);
            conversation.setLabel("");
            conversation.setUnreadCount(0);
            Intent intent = new Intent(activity.getApplicationContext(), FuguChatActivity.class);
            intent.putExtra("conversation", new Gson().toJson(conversation, Conversation.class));
            intent.putExtra("create_chat", true);
            intent.putExtra("is_one_two_one", true);
            intent.putExtra("one_two_one_email", userId);
            activity.startActivity(intent);
        } else {
            Log.e(TAG, "Enter valid email");
        }
    }

    public void joinCallLink(Context context, String url) {
        // The given url is used as the room value of the conference options, and the meeting
        // screen is launched with a localized connection string as its third argument.
        JitsiMeetConferenceOptions options = new JitsiMeetConferenceOptions.Builder()
                .setRoom(url)
                .build();
        JitsiMeetActivity.launch(context, options, Restring.getString(context, R.string.hippo_calling_connection));
    }

    /**
     * Copies the channel's flags, transaction id and other user's email into extras, with the
     * grouping tags serialized by Gson into "gt_tags"; no field is checked before the screen
     * starts.
     */
    public void createAgentSupportChannel(Activity activity, AgentSupportChannel channel) {
        Conversation conversation = new Conversation();
        conversation.setChannelId(-1);
        conversation.setChannelName("dummyChannelName");
        conversation.setStatus(-2);
        conversation.setAgentId(-2);
        conversation.setLabel("");
        conversation.setUnreadCount(0);
        Intent intent = new Intent(activity, FuguChatActivity.class);
        intent.putExtra("is_new_o2o", true);
        intent.putExtra("is_one_two_one", true);
        intent.putExtra("initiated_by_agent", channel.isInitiatedByAgent());
        intent.putExtra("isCreateChannelByTransactionId", channel.isCreateChannelByTransactionId());
        intent.putExtra("conversation", new Gson().toJson(conversation, Conversation.class));
        intent.putExtra("create_chat", true);
        intent.putExtra("transactionId", channel.getTransactionId());
        intent.putExtra("one_two_one_email", channel.getOtherUserEmail());
        intent.putExtra("gt_tags", new Gson().toJson(channel.getGroupingTags()));
        activity.startActivity(intent);
    }

    /**
     * Protected, so only the package or subclasses can install the listener that
     * getInternalListener hands out.
     */
    protected void setInternalCountListener(UnreadListener listener) {
        this.unreadListener = listener;
    }

    public UnreadListener getInternalListener() {
        return unreadListener;
    }

    private String jitsiURL = "";

    protected void setListener(CountDownTimerListener listener) {

    }

    private String currentLanguage;

    /**
     * Re-reads the language from CommonData on every call and overwrites the cached field, so the
     * stored value always wins over the field.
     */
    public String getCurrentLanguage() {
        currentLanguage = CommonData.getCurrentLanguage();
        return currentLanguage;
    }

    public void updateLanguage() {
        updateLanguage(getCurrentLanguage());
    }

    /**
     * @param lang language code for Manage localization
     */
    public void updateLanguage(String lang) {

        // Empty or null codes are rejected at once, including the "" that openChannel passes when
        // no language matched.
        if (TextUtils.isEmpty(lang)) {
            android.util.Log.e("TAG", "Language code can't be null");
            return;
        }

        // Without logged-in user data, a business property and an access token, the call returns
        // quietly and changes nothing.
        if (HippoApplication.getInstance().getUserData() != null && HippoApplication.getInstance().getUserData().getBusinessProperty() != null && !TextUtils.isEmpty(HippoApplication.getInstance().getUserData().getAccessToken())) {
            String langCode = "";
            try {
                // Case-insensitive match against the business languages. An exception during the
                // scan, for example when the list is null, logs and returns.
                for (BusinessLanguages businessLanguages : HippoApplication.getInstance().getUserData().getBusinessLanguages()) {
                    if (businessLanguages.getLangCode().equalsIgnoreCase(lang)) {
                        // Keeps the caller's casing rather than the list entry's casing, so "FR"
                        // is saved as "FR".
                        langCode = lang;
                        break;
                    }
                }
            } catch (Exception e) {
                android.util.Log.e("TAG", "This language code not found");
                return;
            }

            if (!TextUtils.isEmpty(langCode)) {
                String currentLang = CommonData.getCurrentLanguage();

                Log.w("Lang", currentLang + " -> currentLang, Requerd Lang -> " + lang);

                // Saves and applies only on a real change. Example: stored "en" with request "EN"
                // does nothing, while request "fr" (listed) saves "fr" and updates
                // LanguageManager.
                if (!currentLang.equalsIgnoreCase(lang)) {
                    this.currentLanguage = lang;
                    CommonData.saveCurrentLang(this.currentLanguage);
                    setLanguage(this.currentLanguage);
                }
            } else {
                android.util.Log.e("TAG", "This language code not found");
            }
        }
    }

    /**
     * Returns the business languages as Gson JSON. It returns "" when the list is null or when any
     * exception occurs, such as when there is no user data.
     */
    public String getBusinessLanguage() {
        try {
            if (HippoApplication.getInstance().getUserData().getBusinessLanguages() != null) {
                return new Gson().toJson(HippoApplication.getInstance().getUserData().getBusinessLanguages());
            }
        } catch (Exception e) {
        }
        return "";
    }

    private void setLanguage(String lang) {
        LanguageManager.INSTANCE.updateLanguage(lang);
    }

    /**
     * Open Merchant chat
     *
     * @param activity
     */
    public void openMerchantChat(Activity activity) {
        activity.startActivity(new Intent(activity, MerchantActivity.class));
    }

    public void createSession(Activity activity, SessionAttributes attributes) {
        SessionHandler.INSTANCE.createSession(activity, attributes);
    }

    /**
     * Stores the listener that startSession's callbacks use to report a started session or an
     * error.
     */
    public void updateGroupSession(final OnGroupSessionListener listener) {
        this.sessionListener = listener;
    }

    private OnGroupSessionListener sessionListener;

    public OnGroupSessionListener getGroupSessionListener() {
        return sessionListener;
    }


    public void connectCallWithUrl(Activity activity, String url, String channelId) {

        url.replace("https://", "");
        final String[] arrSplit = url.split("/");

        int length = arrSplit.length;
        // With fewer than three pieces, no request is made and no callback runs.
        if (length > 2) {
            CommonParamsObj obj = new CommonParamsObj.Builder().add("app_secret_key", arrSplit[length - 2])
                    .add("en_room_id", arrSplit[length - 1]).build();
            RestClient.getApiInterface().joinInviteLink(obj.getMap()).enqueue(new ResponseResolver<JitsiUrlData>(activity, true, true) {
                @Override
                public void success(JitsiUrlData response) {
                    // Only a non-empty meet url continues: the conference is marked connected, the
                    // transaction id becomes "call_link" plus the room id, the ongoing-call
                    // service starts with a random UUID, and the meeting launches. The failure
                    // callback does nothing.
                    if (response.getData().getMeetUrl() != null && !response.getData().getMeetUrl().isEmpty()) {
                        OngoingCallService.NotificationServiceState.INSTANCE.setConferenceConnected(true);
                        String transactionId = "call_link" + arrSplit[length - 1];
                        OngoingCallService.NotificationServiceState.INSTANCE.setTransactionId(transactionId);

                        HippoCallConfig.startOngoingCallService(activity, transactionId, UUID.randomUUID().toString(), channelId);
                        HippoConfig.getInstance().joinCallLink(activity, response.getData().getMeetUrl());
                    }
                }

                @Override
                public void failure(APIError error) {
                }
            });
        }
    }


    /**
     * Shows a progress dialog, then chooses a path. If CommonData holds group data with a room id
     * for this transaction, it restarts the rebroadcast and rejoins without a server call.
     * Otherwise it asks SessionHandler to start the session.
     */
    public void startSession(Activity activity, String transactionId, int callType) {
        ShowDialg.INSTANCE.showDialog(activity);
        GroupCallData groupCallData = CommonData.getGroupData(transactionId);
        if (groupCallData != null && !TextUtils.isEmpty(groupCallData.getRoomUniqueId())) {
            initCall(activity, transactionId, callType, groupCallData.getChannelId(), groupCallData.getRoomUniqueId(), groupCallData.getRoomTitle(), groupCallData.getIsAudioEnable());
            HippoCallConfig.getInstance().joinSession(activity, groupCallData.getRoomUniqueId(), groupCallData.getRoomTitle(), callType, transactionId, groupCallData.getIsAudioEnable());
        } else {
            SessionHandler.INSTANCE.startSession(activity, transactionId, callType, new OnStartSessionListener() {
                @Override
                public void onStartListener(GroupCallResponse response) {
                    // Each server-started session gets a new muid; the start and end messages
                    // carry this field.
                    muid = UUID.randomUUID().toString();
                    // This local shadows the callType parameter. isVideoEnabled 1 gives 1, and any
                    // other value gives 2, which startCall and endSession publish as "AUDIO".
                    int callType = response.getData().getCustomData().getIsVideoEnabled() == 1 ? 1 : 2;
                    initCall(activity, transactionId, callType, response.getData().getChannelId(), response.getData().getCustomData().getRoomUniqueId(), response.getData().getRoomTitle(), response.getData().getCustomData().getIsAudioEnabled());
                    // A failure to save the call data is only printed; joining the session still
                    // happens below.
                    try {
                        GroupCallData callData = new GroupCallData();
                        callData.setTransactionId(transactionId);
                        callData.setChannelId(response.getData().getChannelId());
                        callData.setCallType(callType);
                        callData.setMuid(muid);
                        callData.setIsAudioEnable(response.getData().getCustomData().getIsAudioEnabled());
                        callData.setRoomTitle(response.getData().getRoomTitle());
                        callData.setRoomUniqueId(response.getData().getCustomData().getRoomUniqueId());
                        CommonData.saveGroupCall(transactionId, callData);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    HippoCallConfig.getInstance().joinSession(activity, response.getData().getCustomData().getRoomUniqueId(), response.getData().getRoomTitle(), callType, transactionId, response.getData().getCustomData().getIsAudioEnabled());
                    if (HippoConfig.getInstance().getGroupSessionListener() != null) {
                        HippoConfig.getInstance().getGroupSessionListener().onStartSession(transactionId);
                    }
                }

                @Override
                public void onErrorListener(String message) {
                    // On error, the progress dialog is hidden before the group session listener is
                    // told.
                    ShowDialg.INSTANCE.hideDialog();
                    if (HippoConfig.getInstance().getGroupSessionListener() != null) {
                        HippoConfig.getInstance().getGroupSessionListener().onErrorInSession(message);
                    }
                }
            });
        }
    }

    /**
     * Removes only the saved group data; unlike the private stopSession, it does not cancel the
     * timer.
     */
    public void stopSession(String transactionId) {
        CommonData.deleteGroupData(transactionId);
    }


    public void endSession(Activity activity, String transactionId) {
        // The timer is cancelled first so no further start messages follow the end message.
        stopSession();
        // If no data is saved for this transaction, callData is null and the first access to it
        // throws inside the try, so nothing is published and nothing is deleted.
        GroupCallData callData = CommonData.getGroupData(transactionId);
        JSONObject object = new JSONObject();
        try {
            object.put("is_silent", false);
            object.put("video_call_type", WebRTCCallConstants.JitsiCallType.END_GROUP_CALL.toString());
            object.put("user_id", HippoApplication.getInstance().getUserData().getUserId());
            object.put("channel_id", callData.getChannelId());
            object.put("message_type", 27);
            object.put("call_type", "VIDEO");
            // Call type 2 overrides the default "VIDEO" with "AUDIO", and it also adds the
            // video-muted config to both links below.
            if (callData.getCallType() == 2) {
                object.put("call_type", "AUDIO");
            }
            object.put("muid", muid);
            object.put("device_payload", getDeviceDetails().toString());
            // jitsi_url is built from the business URL when one is set, otherwise from the fixed
            // default; invite_link is built from the fixed default in either case.
            String baseUrl = getJitsiURL();
            if (TextUtils.isEmpty(baseUrl)) {
                baseUrl = "https://conference.calls.example";
            }
            String video_invite_link = baseUrl + "/" + callData.getRoomUniqueId();
            String video_invite_link_app = "https://conference.calls.example" + "/" + callData.getRoomUniqueId();
            if (callData.getCallType() == 2) {
                video_invite_link += "#config.startWithVideoMuted=true";
                video_invite_link_app += "#config.startWithVideoMuted=true";
            }

            object.put("invite_link", video_invite_link_app);
            object.put("jitsi_url", video_invite_link);
            object.put("message", "");
            object.put("is_typing", 0);
            object.put("user_type", 1);
            object.put("full_name", callData.getRoomTitle());
            ConnectionManager.INSTANCE.publish("/" + callData.getChannelId(), object);
            // The saved data is deleted only after a successful publish, since any earlier
            // exception skips this line.
            CommonData.deleteGroupData(transactionId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Detaches this instance from ConnectionManager and cancels the timer if one exists; errors
     * are ignored. It is called from onErrorReceived, endSession and the timer's onFinish.
     */
    private void stopSession() {
        try {
            ConnectionManager.INSTANCE.setCountDownTimerListener(null);
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
        } catch (Exception e) {

        }
    }

    public String getJitsiURL() {
        // Caches the first non-empty business URL; once set, the value is not re-read, even if the
        // user data changes.
        if (TextUtils.isEmpty(jitsiURL) && HippoApplication.getInstance().getUserData() != null && HippoApplication.getInstance().getUserData().getBusinessProperty() != null && !TextUtils.isEmpty(HippoApplication.getInstance().getUserData().getBusinessProperty().getJitsiUrl())) {
            jitsiURL = HippoApplication.getInstance().getUserData().getBusinessProperty().getJitsiUrl();
        }
        return jitsiURL;
    }

    /**
     * Shared between initCall, which creates it on the main looper, and the private stopSession,
     * which cancels it and clears it.
     */
    CountDownTimer countDownTimer;
    CountDownTimerListener timerListener;
    /**
     * Counts timer ticks since the last initCall and decides which tick is sent non-silently.
     */
    int initalCalls = 0;
    String muid = "";

    /**
     * Resets the tick counter, registers this instance for connection errors, and unsubscribes
     * from the channel, resubscribing 500 ms later. It then starts a 60 s timer that ticks every 2
     * s, giving about 30 start-call messages.
     */
    private void initCall(Activity activity, String transactionId, int videoCallType, Long channelId, String roomUniqueId, String roomTitle, int isAudioEnable) {
        initalCalls = 0;
        ConnectionManager.INSTANCE.setCountDownTimerListener(this);
        ConnectionManager.INSTANCE.unsubScribeChannel("/" + channelId);
        // The resubscribe waits 500 ms after the unsubscribe on the line above.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ConnectionManager.INSTANCE.subScribeChannel("/" + String.valueOf(channelId));
            }
        }, 500);

        // CountDownTimer delivers ticks through a Handler of the thread that creates it, so it is
        // created on the main looper.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                countDownTimer = new CountDownTimer(60000, 2000) {
                    @Override
                    public void onTick(long l) {
                        // CountDownTimer ticks once when it starts, at count 0, and that tick is
                        // silent. The second tick, at count 1, is the only one published with
                        // is_silent false; every later tick is silent again.
                        if (initalCalls == 1) {
                            startCall(false, channelId, roomUniqueId, roomTitle, videoCallType, transactionId, isAudioEnable);
                        } else {
                            startCall(true, channelId, roomUniqueId, roomTitle, videoCallType, transactionId, isAudioEnable);
                        }
                        initalCalls++;
                    }

                    @Override
                    public void onFinish() {
                        // When the 60 s run out, the timer and the listener registration are
                        // cleared the same way a 421 error clears them.
                        Log.e("Time", "Clock stop here");
                        stopSession();
                    }
                };
                countDownTimer.start();
            }
        });
    }

    /**
     * Builds and publishes one START_GROUP_CALL message. An audio call (type 2) adds the
     * video-muted config with "#". A disabled microphone adds the audio-muted config with "&" when
     * a fragment already exists, and with "#" otherwise.
     */
    private void startCall(boolean isSilent, Long channelId, String roomUniqueId, String roomTitle, int videoCallType, String transactionId, int isAudioEnable) {
        JSONObject object = new JSONObject();
        try {
            object.put("is_silent", isSilent);
            object.put("video_call_type", WebRTCCallConstants.JitsiCallType.START_GROUP_CALL.toString());
            object.put("user_id", HippoApplication.getInstance().getUserData().getUserId());
            object.put("channel_id", channelId);
            object.put("message_type", 27);
            object.put("call_type", "VIDEO");
            if (videoCallType == 2) {
                object.put("call_type", "AUDIO");
            }
            object.put("muid", muid);
            object.put("device_payload", getDeviceDetails().toString());
            String baseUrl = getJitsiURL();
            if (TextUtils.isEmpty(baseUrl)) {
                baseUrl = "https://conference.calls.example";
            }
            String video_invite_link = baseUrl + "/" + roomUniqueId;
            String video_invite_link_app = "https://conference.calls.example" + "/" + roomUniqueId;
            if (videoCallType == 2) {
                video_invite_link += "#config.startWithVideoMuted=true";
                video_invite_link_app += "#config.startWithVideoMuted=true";
            }
            // Example: an audio call with isAudioEnable 0 gives
            // room#config.startWithVideoMuted=true&config.startWithAudioMuted=true, while a video
            // call with isAudioEnable 0 gives room#config.startWithAudioMuted=true.
            if (isAudioEnable == 0) {
                if (videoCallType == 2) {
                    video_invite_link += "&config.startWithAudioMuted=true";
                    video_invite_link_app += "&config.startWithAudioMuted=true";
                } else {
                    video_invite_link += "#config.startWithAudioMuted=true";
                    video_invite_link_app += "#config.startWithAudioMuted=true";
                }
            }
            object.put("jitsi_url", video_invite_link);
            object.put("invite_link", video_invite_link_app);
            object.put("message", "");
            object.put("is_typing", 0);
            object.put("user_type", 1);
            object.put("full_name", roomTitle);
            object.put("transaction_id", transactionId);
            // Published to "/" plus the channel id, the same channel that initCall resubscribes.
            ConnectionManager.INSTANCE.publish("/" + channelId, object);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * device_type is fixed at 1, and the id and details come from the stored activity. If any put
     * fails, the object built so far is returned.
     */
    private JSONObject getDeviceDetails() {
        JSONObject object = new JSONObject();
        try {
            object.put("device_id", UniqueIMEIID.getUniqueIMEIId(activity));
            object.put("device_type", 1);
            object.put("app_version", "2.6.1");
            object.put("device_details", CommonData.deviceDetails(activity));
        } catch (Exception e) {

        }
        return object;
    }

    /**
     * Open chat with user when No Agent Available.
     *
     * @param activity       An Activity to call another activity.
     * @param userUniqueKey  User Unique Key.
     * @param name           Channel name for the chat.
     * @param transactionId: Unique Id to keep track of this transaction.
     */
    public void openSupportChat(Activity activity, String userUniqueKey, String name, String transactionId) {
        // Admin agents get a toast and no chat.
        if (HippoApplication.getInstance().getUserData().getAgentType() == AgentType.ADMIN.getOrdinal()) {
            ToastUtil.getInstance(activity).showToast("Admin can't start this chat");
            return;
        }
        UserCommonData.saveUserUniqueKey(userUniqueKey);
        // Without stored user details holding an en_user_id, the user is first registered through
        // ApiPutUserDetails and the chat opens in its success callback; failure does nothing.
        // Otherwise the chat opens at once from the stored details.
        if (UserCommonData.getUserDetails() == null || UserCommonData.getUserDetails().getData() == null || TextUtils.isEmpty(UserCommonData.getUserDetails().getData().getEn_user_id())) {
            new ApiPutUserDetails(activity, new ApiPutUserDetails.Callback() {
                @Override
                public void onSuccess(FuguPutUserDetailsResponse response) {
                    Intent intent = new Intent(activity, HippoChatActivity.class);
                    final UserConversation conversation = new UserConversation();
                    // Only this registration branch sets a label id and label on the conversation,
                    // and it sends params chat type 3; the stored-details branch sets conversation
                    // chat type 1 and params chat type 0.
                    conversation.setLabelId(197750L);
                    conversation.setLabel("Test");
                    conversation.setOpenChat(true);
                    conversation.setTransactionId(transactionId);
                    conversation.setUserName(StringUtil.toCamelCase(UserCommonData.getUserDetails().getData().getFullName()));
                    conversation.setUserId(UserCommonData.getUserDetails().getData().getUserId());
                    conversation.setEnUserId(UserCommonData.getUserDetails().getData().getEn_user_id());
                    intent.putExtra("conversation", new Gson().toJson(conversation, UserConversation.class));
                    FuguCreateConversationParams params = new FuguCreateConversationParams();
                    params.setAppSecretKey(UserCommonData.getUserDetails().getData().getAppSecretKey());
                    if (!TextUtils.isEmpty(name)) {
                        params.setChannelName(name);
                    }
                    params.setTransactionId(transactionId);
                    params.setLabelId(-1L);
                    params.setEnUserId(UserCommonData.getUserDetails().getData().getEn_user_id());
                    params.setUserId(UserCommonData.getUserDetails().getData().getUserId());
                    params.setChatType(3);
                    // Aborts when there is neither an encoded user id nor a real user id; a user
                    // id of -1 counts as missing.
                    if (TextUtils.isEmpty(params.getEnUserId()) && params.getUserId() == -1) {
                        android.util.Log.e(TAG, "UserID can't be -1");
                        return;
                    }
                    intent.putExtra("peer_chat_params", new Gson().toJson(params, FuguCreateConversationParams.class));
                    intent.putExtra("chat_type", 3);
                    // The callback arrives asynchronously, so the screen is started only if the
                    // calling activity is not already finishing.
                    if (!activity.isFinishing()) {
                        (activity).startActivity(intent);
                    }
                }

                @Override
                public void onFailure() {

                }
            }).sendUserDetails(userUniqueKey);
        } else {
            Intent intent = new Intent(activity, HippoChatActivity.class);
            final UserConversation conversation = new UserConversation();
            conversation.setTransactionId(transactionId);
            conversation.setChatType(1);
            conversation.setOpenChat(true);
            conversation.setUserName(StringUtil.toCamelCase(UserCommonData.getUserDetails().getData().getFullName()));
            conversation.setUserId(UserCommonData.getUserDetails().getData().getUserId());
            conversation.setEnUserId(UserCommonData.getUserDetails().getData().getEn_user_id());
            intent.putExtra("conversation", new Gson().toJson(conversation, UserConversation.class));
            FuguCreateConversationParams params = new FuguCreateConversationParams();
            params.setAppSecretKey(UserCommonData.getUserDetails().getData().getAppSecretKey());
            if (!TextUtils.isEmpty(name)) {
                params.setChannelName(name);
            }
            params.setTransactionId(transactionId);
            params.setLabelId(-1L);
            params.setEnUserId(UserCommonData.getUserDetails().getData().getEn_user_id());
            params.setUserId(UserCommonData.getUserDetails().getData().getUserId());
            params.setChatType(0);
            // Same guard as in the registration branch: no encoded user id and user id -1 means no
            // chat opens.
            if (TextUtils.isEmpty(params.getEnUserId()) && params.getUserId() == -1) {
                android.util.Log.e(TAG, "UserID can't be -1");
                return;
            }
            intent.putExtra("peer_chat_params", new Gson().toJson(params, FuguCreateConversationParams.class));
            // Both branches send chat_type 3 as an extra, whatever chat type the params carry.
            intent.putExtra("chat_type", 3);
            if (!activity.isFinishing()) {
                (activity).startActivity(intent);
            }
        }

    }

    public boolean isHideBackBtn() {
        return hideBackBtn;
    }

    public void setHideBackBtn(boolean hideBackBtn) {
        this.hideBackBtn = hideBackBtn;
    }

    public CaptureUserData getUserData() {
        // Loaded once from UserCommonData and cached; later changes in storage are not picked up.
        if (userData == null) {
            userData = UserCommonData.getUserData();
        }
        return userData;
    }

    public MobileCampaignBuilder getMobileCampaignBuilder() {
        // Falls back to the builder saved in CommonData when none has been set in this process.
        if (campaignBuilder == null) {
            campaignBuilder = CommonData.getCampaignBuilder();
        }
        return campaignBuilder;
    }

    public void setCampaignBuilder(MobileCampaignBuilder campaignBuilder) {
        this.campaignBuilder = campaignBuilder;
    }

    public void openMobileCampaigns(Activity activity, MobileCampaignBuilder campaignBuilder) {
        // The intent carries no extras; the builder is held on this instance and read back through
        // getMobileCampaignBuilder.
        this.campaignBuilder = campaignBuilder;
        activity.startActivity(new Intent(activity, CampaignActivity.class));
    }

    public boolean isAnnouncements() {
        return isAnnouncement;
    }

    /**
     * Stores the flag on the singleton, where isAnnouncements returns it; nothing else in this
     * class reads it.
     */
    public void setAnnouncementActivity(boolean isAnnouncement) {
        this.isAnnouncement = isAnnouncement;
    }
}
