/*
 * Shows the options screen for one conversation inside ChannelInfoActivity: customer details, the
 * assigned agent, labels, visitor info, and actions to close or reopen, assign, view media and
 * open the channel journey. onCreate reads the conversation and flags from the arguments.
 * onViewCreated fills the views, starts the user-details request, wires the click handlers, and
 * registers two broadcast receivers on the host activity that onDestroyView unregisters. The agent
 * list is cached in Paper under "agents" and in HippoApplication, and both the assign dialog and
 * the agent row read from those caches. Label edits run from getTags to dialogShowTags and then to
 * assignTag or createTag, while the shared tagData, tagList and colorsTag lists feed setTags,
 * which redraws the label row.
 */
package com.eltabex.fragments

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.eltabex.HippoApplication
import com.eltabex.HippoConfig
import com.eltabex.R
import com.eltabex.activities.ChannelInfoActivity
import com.eltabex.activities.ChannelJourney
import com.eltabex.activities.MediaListActivity
import com.eltabex.adapters.AddTagsAdapter
import com.eltabex.adapters.ShowAgentsAdapter
import com.eltabex.adapters.ShowTagsAdapter
import com.eltabex.adapters.VisitorInfoAdapter
import com.eltabex.callback.OnAgentParseCallback
import com.eltabex.database.CommonData
import com.eltabex.datastructure.AgentType
import com.eltabex.datastructure.ApiResponseFlags
import com.eltabex.datastructure.MessageMode
import com.eltabex.datastructure.Overlay
import com.eltabex.dialogs.DialogPop
import com.eltabex.helper.ConversationApiHelper
import com.eltabex.helper.ParseAgents
import com.eltabex.langs.Restring
import com.eltabex.model.Colors
import com.eltabex.model.Conversation
import com.eltabex.model.GetAgentsResponse
import com.eltabex.model.GetAgentsResponse.Agents
import com.eltabex.model.GetConversationResponse
import com.eltabex.model.LoginResponse.Tag
import com.eltabex.model.TagData
import com.eltabex.model.TagsToChannel
import com.eltabex.model.assigne_tag.AssignTagResponse
import com.eltabex.model.create_tag.CreateTagResponse
import com.eltabex.model.gettags.GetTagsResponse
import com.eltabex.model.user_details.CJourney
import com.eltabex.model.user_details.CreateVisitorData
import com.eltabex.model.user_details.CustomAttributeList
import com.eltabex.model.user_details.UserDetailsResponse
import com.eltabex.model.user_details.UtmSources
import com.eltabex.retrofit.APIError
import com.eltabex.retrofit.CommonParams
import com.eltabex.retrofit.CommonResponse
import com.eltabex.retrofit.ResponseResolver
import com.eltabex.retrofit.RestClient
import com.eltabex.utils.DateUtils
import com.eltabex.utils.LoadImageFile
import com.eltabex.utils.Log
import com.eltabex.utils.PhoneFunctions
import com.eltabex.utils.SearchViewNetworkQueryHelper
import com.eltabex.utils.androidtagview.TagContainerLayout
import com.eltabex.utils.filelogger.Logger
import com.eltabex.utils.loadingBox.LoadingBox

import de.hdodenhof.circleimageview.CircleImageView

import io.paperdb.Paper

import org.json.JSONObject

/**
 * Implements ConversationHelperListener so that onDataSuccess can open the agent dialog when the
 * agent fetch started from the assign button finishes.
 */
class ChatOptionFragment : Fragment(),ConversationApiHelper.ConversationHelperListener {

    private val TAG = ChatOptionFragment::class.java.simpleName

    private var colors: IntArray? = null
    /**
     * Both receiver instances are kept in fields so that onDestroyView unregisters the same
     * objects that onViewCreated registered.
     */
    private var migrateUser: MigrateData? = null
    private var getAgentData: GetAgentData? = null
    /**
     * Starts at 0 and is set once in onViewCreated. It is sent as the "status" request parameter
     * and chooses the texts of the close and reopen dialogs.
     */
    private var status: Int = 0
    private var conversation: Conversation? = null
    private var recyclerView: RecyclerView? = null
    /**
     * Rows built by showVisitorInfo. The list is kept so the show-more click can rebuild the
     * adapter over the same rows.
     */
    private var visitorInfo: ArrayList<CustomAttributeList>? = null
    internal var showTagsAdapter: ShowTagsAdapter? = null
    internal var infoAdapter: VisitorInfoAdapter? = null
    /**
     * Set only when the "deal_id" argument is present. Together with CRM integration type 1, it
     * routes closing through the notes dialog and adds deal_id to the request.
     */
    private var dealId: String? = null
    private var hasHistoryEnabled: Boolean = false
    private var hasBotRunning: Boolean = false
    private var directOpen: Boolean = false
    /**
     * Action of the broadcast that makes GetAgentData fetch the agent list again.
     */
    val RECIEVER_MSG_AGENT_REFRESH = "com.fugu.agent.refresh.msg"
    /**
     * Set in onAttach. Every Restring lookup, Toast, dialog and receiver registration in this
     * class goes through it.
     */
    private var activity: ChannelInfoActivity? = null
    private var isMerchantChat: Boolean = false
    /**
     * Labels currently on the channel. The list is seeded from the "tag_data" argument, changed by
     * updateTags and assignTags, and drawn by setTags.
     */
    private var tagData = ArrayList<TagData>()
    /**
     * Names and colour arrays handed to the tag layout. setTags appends to both this list and
     * colorsTag, so callers clear both before each redraw, or labels would repeat.
     */
    var tagList = ArrayList<String>()
    private val colorList = ArrayList<IntArray>()
    var colorsTag: MutableList<IntArray> = ArrayList()
    /**
     * Search result list of the label dialog. It is cleared and refilled on every text change.
     */
    internal var filteredTagData = ArrayList<Tag>()
    var journeyType = object : TypeToken<ArrayList<CJourney>>() {}.type
    /**
     * Journey entries taken from the user-details response and sent as JSON to ChannelJourney.
     */
    private var cJourneyList = ArrayList<CJourney>()
    /**
     * The label dialogs are kept in fields so that getTags and createTag can dismiss an open
     * dialog before another one is shown.
     */
    internal var dialogTag: Dialog? = null
    internal var dialogAddTags: Dialog? = null
    /**
     * Colour picked in the create-label grid. Opening that dialog from the label dialog resets it
     * to null, so a colour must be picked again each time.
     */
    internal var selectedTagColor: String? = null
    /**
     * Set by whichever create-label button was pressed. createTag's success handler reads it to
     * decide whether the new label is also put on the channel.
     */
    internal var isUseTag: Boolean = false


    /**
     * Reads the conversation, passed as a Gson JSON string under "conversation", and the optional
     * flags. A missing key leaves its field at the default, so only keys that are present change
     * anything.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            val gson = Gson()
            conversation =
                gson.fromJson(arguments?.getString("conversation"), Conversation::class.java)
            if (arguments!!.containsKey("tag_data")) {
                // The !! throws if "tag_data" is present but holds null.
                tagData = arguments!!.getParcelableArrayList("tag_data")!!
            }
            if (arguments!!.containsKey("deal_id")) {
                dealId = arguments?.getString("deal_id")
            }
            if (arguments!!.containsKey("btnHistory")) {
                hasHistoryEnabled = arguments?.getBoolean("btnHistory", false)!!
            }
            if (arguments!!.containsKey("hasBotRunning")) {
                hasBotRunning = arguments?.getBoolean("hasBotRunning", false)!!
            }
            if (arguments!!.containsKey("directOpen")) {
                directOpen = arguments?.getBoolean("directOpen", false)!!
            }
            if (arguments!!.containsKey("iso2o")) {
                // Only the presence of "iso2o" matters, not its value.
                conversation?.setChatType(2)

            }
            if (arguments!!.containsKey("isMerchantChat")) {
                isMerchantChat = arguments!!.getBoolean("isMerchantChat", false)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflates the layout without attaching it. Every later lookup goes through requireView,
        // so those lookups need this view to exist.
        return inflater.inflate(R.layout.fragment_chat_options, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // status holds the state the conversation will be switched to
        if (conversation?.getStatus() != null) {
            status = if (conversation?.getStatus() == MessageMode.OPEN_CHAT.getOrdinal()) {
                MessageMode.CLOSED_CHAT.getOrdinal()
            } else {
                MessageMode.OPEN_CHAT.getOrdinal()
            }
        }
        // Any failure here, for example a !! on a null chat type or user id, is swallowed and
        // leaves the top view visible.
        try {
            // When the chat type reads true and the conversation's user is the logged-in user, the
            // customer header is hidden.
            if (conversation?.getChatType()!!) {
                if (conversation!!.getUserId()!! == HippoApplication.getInstance()
                        .getUserData().getUserId()!!
                ) {
                    requireView().findViewById<LinearLayout>(R.id.ll_top_view).visibility =
                        View.GONE
                }
            }
        } catch (e: Exception) {
        }
        // Each static label gets its text from Restring.getString with the host activity,
        // replacing the text set in the layout.
        requireView().findViewById<TextView>(R.id.tvActions)?.setText(
            Restring.getString(
                activity,
                R.string.actions
            )
        )
        requireView().findViewById<TextView>(R.id.tvChannelInfo)?.setText(
            Restring.getString(
                activity,
                R.string.channel_info
            )
        )
        requireView().findViewById<TextView>(R.id.tvChannelJourney)?.setText(
            Restring.getString(
                activity,
                R.string.channel_journey
            )
        )
        requireView().findViewById<TextView>(R.id.tvAddLabel)?.setText(
            Restring.getString(
                activity,
                R.string.add_label
            )
        )
        requireView().findViewById<TextView>(R.id.tvUserInfo)?.setText(
            Restring.getString(
                activity,
                R.string.user_info
            )
        )
        requireView().findViewById<TextView>(R.id.tvEditProfile)?.setText(
            Restring.getString(
                activity,
                R.string.edit_profile
            )
        )
        requireView().findViewById<TextView>(R.id.tvCustomAttributes)?.setText(
            Restring.getString(
                activity,
                R.string.custom_attributes
            )
        )
        requireView().findViewById<TextView>(R.id.show_more_view)?.setText(
            Restring.getString(
                activity,
                R.string.show_more
            )
        )
        requireView().findViewById<TextView>(R.id.tvVisitorInfo)?.setText(
            Restring.getString(
                activity,
                R.string.visitor_info
            )
        )
        // setAgentData and setTags draw from data already at hand. getUserData starts a network
        // request, and its response fills the customer section later.
        setAgentData()
        setTags()
        getUserData()
        try {
            // When the screen was opened directly and no agent list is cached, the agents are
            // fetched, and the listener redraws the agent row once they arrive.
            if (directOpen) {
                val getAgentsResponse: GetAgentsResponse =
                    Paper.book(CommonData.name).read("agents", GetAgentsResponse())
                if (getAgentsResponse == null || getAgentsResponse.getData() == null || getAgentsResponse.getData()!!
                        .getAgents() == null
                ) {
                    // This helper reports back to the anonymous HelperListener, not to this
                    // fragment, so a directly opened screen does not pop up the agent dialog.
                    val helper = ConversationApiHelper(object : ConversationApiHelper.HelperListener {
                        override fun onDataSuccess() {
                            setAgentData()
                        }
                    })
                    helper.apiGetAgents()
                }
            }

        } catch (e: Exception) {

        }
        // While a bot is running on the channel, the assign action is hidden.
        if (hasBotRunning) {
            val tvAssignConversation: TextView =
                requireView().findViewById(R.id.tvAssignConversation)
            tvAssignConversation.setVisibility(
                View.GONE
            )
        }
        // The label reflects the current state: an open chat offers close, and any other status
        // offers reopen.
        if (conversation?.getStatus() == MessageMode.OPEN_CHAT.getOrdinal()) {
            val tvCloseConversation: TextView = requireView().findViewById(R.id.tvCloseConversation)
            tvCloseConversation.setText(
                Restring.getString(
                    activity, R.string.close_conversation
                )
            )
        } else {
            val tvCloseConversation: TextView = requireView().findViewById(R.id.tvCloseConversation)
            tvCloseConversation.setText(
                Restring.getString(
                    activity, R.string.reopen_conversation
                )
            )
        }

        requireView().findViewById<TextView>(R.id.tvCloseConversation).setOnClickListener {
            // The closing-notes dialog is used only when all four conditions hold: the chat is
            // open, closing reasons are enabled, a deal id exists and the CRM integration type is
            // 1. Reopening and every other case use the plain confirm dialog.
            if (conversation?.getStatus() == MessageMode.OPEN_CHAT.getOrdinal() &&
                HippoApplication.getInstance()
                    .getUserData().getBusinessProperty().isClosingReasonEnabled() &&
                !TextUtils.isEmpty(dealId) &&
                HippoApplication.getInstance()
                    .getUserData().getBusinessProperty().getCrmIntegrationType()!! == 1
            ) {
                performMarkConversationWithMessage()
            } else {
                performMarkConversation()
            }
        }
        requireView().findViewById<TextView>(R.id.tvmedia).setOnClickListener(View.OnClickListener {
            val intent = Intent(getActivity(), MediaListActivity::class.java)
            // The channel id is sent as a string. A null conversation gives the text "null".
            intent.putExtra("channelID", conversation?.getChannelId().toString());
            startActivity(intent);
        });
        requireView().findViewById<TextView>(R.id.tvAssignConversation).setOnClickListener {
            // With no cached agents, a loading box is shown and a ConversationApiHelper bound to
            // this fragment fetches them, then calls onDataSuccess. Otherwise the dialog opens at
            // once from the Paper cache.
            val getAgentsResponse: GetAgentsResponse =
                Paper.book(CommonData.name).read("agents", GetAgentsResponse())
            if (getAgentsResponse == null || getAgentsResponse.getData() == null || getAgentsResponse.getData()!!
                    .getAgents() == null
            ) {
                LoadingBox.showOn(getActivity())
                val helper = ConversationApiHelper(this)
                helper.apiGetAgents()
            } else {
                dialogShowAgents(Paper.book(CommonData.name).read("agents"))
            }
        }
        requireView().findViewById<TextView>(R.id.show_more_view).setOnClickListener {
            // Rebuilding the adapter with false as the second argument lists every row. The button
            // is then hidden, since there is nothing more to show.
            infoAdapter = VisitorInfoAdapter(visitorInfo, false)
            requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter = infoAdapter
            requireView().findViewById<TextView>(R.id.show_more_view).visibility = View.GONE
        }
        // The phone and email fields pass their text as currently shown. getUserData may already
        // have reformatted the phone text with a country code.
        requireView().findViewById<TextView>(R.id.etCustomerPhone).setOnClickListener {
            goToPhone(
                requireView().findViewById<TextView>(R.id.etCustomerPhone).getText().toString()
            )
        }
        requireView().findViewById<TextView>(R.id.etCustomerEmail).setOnClickListener {
            goToGmail(requireView().findViewById<TextView>(R.id.etCustomerEmail).getText().toString())
        }
        // The journey row shows only when the business enables channel journeys and the chat type
        // reads false. A failure reading either value hides the row. getUserData hides it again if
        // the response carries no journey entries.
        try {
            if (HippoApplication.getInstance().userData.businessProperty
                    .isChannelJourneyEnabled
            ) {
                requireView().findViewById<RelativeLayout>(R.id.rlJourney).visibility =
                    if (conversation?.getChatType()!!) View.GONE else View.VISIBLE
            } else {
                requireView().findViewById<RelativeLayout>(R.id.rlJourney).visibility = View.GONE
            }
        } catch (e: Exception) {
            requireView().findViewById<RelativeLayout>(R.id.rlJourney).visibility = View.GONE
        }
        requireView().findViewById<TextView>(R.id.tvChannelJourney).setOnClickListener(View.OnClickListener {
            val intent = Intent(getActivity(), ChannelJourney::class.java)
            // The journey list is serialised with Gson, so ChannelJourney receives a snapshot of
            // whatever entries have arrived by the time of the click.
            intent.putExtra("cJourneyList", Gson().toJson(cJourneyList))
            intent.putExtra("channelID", conversation?.getChannelId().toString());
            startActivity(intent);
        });
        // A positive agent id means someone is already assigned, so the action reads reassign. The
        // !! calls throw if the conversation or its agent id is null.
        if (conversation!!.getAgentId()!! > 0) {
            val tvAssignConversation: TextView =
                requireView().findViewById(R.id.tvAssignConversation)
            tvAssignConversation.setText(
                Restring.getString(
                    activity, R.string.reassign_conversation
                )
            )
        } else {
            val tvAssignConversation: TextView =
                requireView().findViewById(R.id.tvAssignConversation)
            tvAssignConversation.setText(
                Restring.getString(
                    activity, R.string.assign_conversation
                )
            )
        }
        // The receivers are registered on the host activity, which onAttach has set by this point.
        // onDestroyView unregisters them.
        migrateUser = MigrateData()
        activity?.let { registerNotExported(it, migrateUser, IntentFilter("com.sydedex.migrate")) }
        // The add-label button loads the full label list first. The label dialog opens only when
        // that request succeeds.
        requireView().findViewById<ImageButton>(R.id.addTags).setOnClickListener {
            getTags()
        }
        if (conversation?.getChatType()!!) {
            requireView().findViewById<ImageButton>(R.id.addTags).setVisibility(View.GONE)
        } else {
            requireView().findViewById<ImageButton>(R.id.addTags).setVisibility(View.GONE)
        }
        // GetAgentData refreshes the cached agent list whenever the refresh action is broadcast.
        getAgentData = GetAgentData()
        activity?.let { registerNotExported(it, getAgentData, IntentFilter(RECIEVER_MSG_AGENT_REFRESH)) }

    }

    // The flag exists from API 33; before that receivers take no export flag.
    private fun registerNotExported(context: Context, receiver: BroadcastReceiver?, filter: IntentFilter) {
        if (Build.VERSION.SDK_INT >= 33) context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
        else context.registerReceiver(receiver, filter)
    }

    /**
     * The cast throws ClassCastException if the fragment is attached to any other activity type,
     * so this fragment must be hosted by ChannelInfoActivity.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        activity = context as ChannelInfoActivity?
    }

    /**
     * Unregisters the two receivers registered in onViewCreated, so the activity stops delivering
     * broadcasts to a fragment whose view is gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        if (getAgentData != null) {
            activity?.unregisterReceiver(getAgentData)
        }
        activity?.unregisterReceiver(migrateUser)
    }

    /**
     * Calls apiGetAgents, which updates the Paper and HippoApplication caches but does not redraw
     * any view on screen.
     */
    private inner class GetAgentData : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            try {
                // apiGetAgents is declared to throw, so any exception it raises is caught here and
                // printed.
                apiGetAgents()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
    }

    override fun onResume() {
        super.onResume()

    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Handles "com.sydedex.migrate" broadcasts. If the migrated user is the one in this
     * conversation, the conversation is repointed to "migrated_to" and the user details are
     * reloaded.
     */
    private inner class MigrateData : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            val notification_type: Int =
                intent!!.getIntExtra("notification_type", 7)
            Log.e(TAG, "MigrateData: " + notification_type)
            // Type 7 (also the default) marks a user migration
            if (notification_type == 7) {
                try {
                    // msgData must be a JSON string. A missing or malformed value throws and is
                    // only printed. optInt gives 0 for a missing user_id.
                    val json = JSONObject(intent.getStringExtra("msgData"))
                    if (json.optInt("user_id") == (conversation?.getUserId()!!)) {
                        // After the user id is repointed, getUserData reloads the customer section
                        // for the new id.
                        conversation?.setUserId(json.optInt("migrated_to"))
                        getUserData()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        }
    }

    /**
     * Shows the add-label prompt when tagData is empty and the tag layout otherwise, then rebuilds
     * the layout from tagData. Each label gets a four-int colour array in which every slot is its
     * colour code except the third, which is white. Color.parseColor throws
     * IllegalArgumentException on an unknown code, and the catch swallows it. That happens before
     * the layout receives any tags, so one bad code leaves the cleared layout empty.
     */
    fun setTags() {
        try {
            if (tagData.isEmpty()) {
                requireView().findViewById<TextView>(R.id.tvAddLabel).setVisibility(View.VISIBLE)
                requireView().findViewById<TagContainerLayout>(R.id.tagLayout)
                    .setVisibility(View.GONE)
            } else {
                requireView().findViewById<TextView>(R.id.tvAddLabel).setVisibility(View.GONE)
                requireView().findViewById<TagContainerLayout>(R.id.tagLayout)
                    .setVisibility(View.VISIBLE)
            }
            // Clears the tags already in the layout so a redraw does not stack on top of the old
            // labels.
            requireView().findViewById<TagContainerLayout>(R.id.tagLayout).removeAllTags()
            for (i in tagData.indices) {
                // This trimmed value is only logged. The colour itself is parsed from the
                // untrimmed code below.
                val hexColor = tagData[i].getColor_code().trim().toLowerCase()
                Log.v("tag----->>>>>>--->>>>>>>", ":$hexColor:")
                tagList.add(tagData[i].getTag_name())
                val colorCode = tagData[i].getColor_code().toLowerCase()
                val colorint: IntArray = intArrayOf(
                    Color.parseColor(colorCode),
                    Color.parseColor(colorCode),
                    Color.parseColor("#ffffff"), Color.parseColor(colorCode)
                )
                // colorsTag stays index-aligned with tagList, one array per name, because both are
                // appended in the same loop pass.
                colorsTag.add(colorint)
            }

            Log.v(
                "colorList----->>>>>>--->>>>>>>", ":" + tagData.size + "--" + colorsTag.toString()+":"
            )
            requireView().findViewById<TagContainerLayout>(R.id.tagLayout).setTags(tagList)
            requireView().findViewById<TagContainerLayout>(R.id.tagLayout).setTags(tagList, colorsTag)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    /**
     * Texts follow the target state held in status: reopen texts when the chat will be opened,
     * close texts otherwise. Only the positive button sends the request, and cancel does nothing.
     */
    private fun performMarkConversation() {
        val message: String = if (status!! == MessageMode.OPEN_CHAT.getOrdinal()) {
            Restring.getString(activity, R.string.reopen_chat_message)
        } else {
            Restring.getString(activity, R.string.close_chat_message)
        }
        val tv_positive: String = if (status!! == MessageMode.OPEN_CHAT.getOrdinal()) {
            Restring.getString(activity, R.string.reopen_caps)
        } else {
            Restring.getString(activity, R.string.close)
        }
        DialogPop().alertPopupWithTwoButton(
            activity,
            "",
            message,
            tv_positive,
            Restring.getString(activity, R.string.cancel),
            object : DialogPop.Callback {
                override fun onPositiveClick() {
                    apiMarkConversation()
                }

                override fun onNegativeClick() {
                }
            })
    }

    /**
     * Asks for closing notes and passes the typed text to apiMarkConversation, which sends it as
     * activity_message only when it is non-empty. The only caller reaches this for an open chat,
     * so in practice the positive label is the close text.
     */
    private fun performMarkConversationWithMessage() {
        val title: String = Restring.getString(activity, R.string.hippo_close_conversation)
        val message: String = Restring.getString(activity, R.string.hippo_closing_notes)
        val tv_positive: String = if (status!! == MessageMode.OPEN_CHAT.getOrdinal()) {
            Restring.getString(activity, R.string.reopen_caps)
        } else {
            Restring.getString(activity, R.string.close)
        }
        DialogPop().alertPopupWithEditText(
            activity,
            title,
            message,
            tv_positive,
            Restring.getString(activity, R.string.cancel),
            object : DialogPop.CallbackListener {
                override fun onPositiveClick(message: String) {
                    apiMarkConversation(message)
                }

                override fun onNegativeClick() {
                }
            })
    }

    /**
     * Plain close or reopen. The empty message keeps activity_message out of the request.
     */
    private fun apiMarkConversation() {
        apiMarkConversation("")
    }


    /**
     * Needs a connection. When offline it shows a toast and sends nothing.
     */
    private fun apiMarkConversation(message: String) {
        if (!isNetworkAvailable()) {
            Toast.makeText(
                activity,
                Restring.getString(activity, R.string.fugu_unable_to_connect_internet),
                Toast.LENGTH_SHORT
            ).show()
            return
        }
        val commonParams = CommonParams.Builder()
        commonParams.add("access_token", HippoApplication.getInstance().getUserData().getAccessToken())
        commonParams.add("channel_id", conversation?.getChannelId().toString())
        commonParams.add("en_user_id", HippoApplication.getInstance().getUserData().getEnUserId())
        // status is the target state computed in onViewCreated, not the current state.
        commonParams.add("status", status.toString())
        commonParams.add(
            "created_by",
            HippoApplication.getInstance().getUserData().getFullName()
        )
        if (!TextUtils.isEmpty(message)) {
            commonParams.add("activity_message", message)
        }
        // deal_id is sent only when the deal id is non-empty and the CRM integration type is 1. An
        // exception while reading the business property just omits it.
        if (!TextUtils.isEmpty(dealId)) {
            try {
                if (HippoApplication.getInstance()
                        .getUserData().getBusinessProperty().getCrmIntegrationType()!! == 1
                ) {
                    commonParams.add("deal_id", dealId)
                }
            } catch (e: Exception) {

            }
        }

        val params = commonParams.build()
        val gson = Gson()
        val jsonString = gson.toJson(params.getMap())
        Logger.apiRequest("/api/conversation/markConversation", jsonString)
        RestClient.getApiInterface().markConversation(params.map)
            .enqueue(object :
                ResponseResolver<GetConversationResponse>(activity, true, true) {
                override fun success(loginResponse: GetConversationResponse) {
                    Logger.apiResponse("/api/conversation/markConversation", "")
                    try {
                        // Only ACTION_COMPLETE closes the screen. Any other status code leaves the
                        // screen as it is, with no message.
                        if (ApiResponseFlags.ACTION_COMPLETE.getOrdinal() == loginResponse.getStatusCode()) {
                            val bundle = Bundle()
                            bundle.putString(
                                "channel_id",
                                conversation?.getChannelId().toString()
                            )
                            val intent = Intent()
                            intent.putExtras(bundle)
                            // The result code is the new state, derived again from the current
                            // status: an open chat returns CLOSED_CHAT and anything else returns
                            // OPEN_CHAT. The channel id goes along as an extra.
                            if (conversation?.getStatus() == MessageMode.OPEN_CHAT.getOrdinal()) {
                                activity?.setResult(MessageMode.CLOSED_CHAT.getOrdinal(), intent)
                            } else {
                                activity?.setResult(MessageMode.OPEN_CHAT.getOrdinal(), intent)
                            }
                            // The result is set before going back, so the host activity finishes
                            // carrying it.
                            activity?.onBackPressed()
                        }


                    } catch (e: Exception) {
                        Logger.apiFailed("/api/conversation/markConversation", e.localizedMessage)
                        e.printStackTrace()
                    }

                }

                override fun failure(error: APIError) {
                    Logger.apiFailed("/api/conversation/markConversation", error.getMessage())
                    Log.e("error", "error")
                }
            })
    }

    /**
     * Assigns the chosen agent by sending the agent's user id as user_id. Like the other requests,
     * it needs a connection and shows a toast when offline.
     */
    private fun apiAssignAgent(agentId: Int) {
        if (!isNetworkAvailable()) {
            Toast.makeText(
                activity,
                Restring.getString(activity, R.string.fugu_unable_to_connect_internet),
                Toast.LENGTH_SHORT
            ).show()
            return
        }
        val params = CommonParams.Builder()
            .add("access_token", HippoApplication.getInstance().getUserData().getAccessToken())
            .add("channel_id", conversation?.getChannelId().toString())
            .add("user_id", agentId.toString()).build()
        val gson = Gson()
        val jsonString = gson.toJson(params.getMap())
        Logger.apiRequest("/api/agent/assignAgent", jsonString)
        RestClient.getApiInterface().assignAgent(params.map)
            .enqueue(object :
                ResponseResolver<GetConversationResponse>(activity, true, true) {
                override fun success(loginResponse: GetConversationResponse) {
                    Logger.apiResponse("/api/agent/assignAgent", "")
                    try {
                        if (ApiResponseFlags.ACTION_COMPLETE.getOrdinal() == loginResponse.getStatusCode()) {
                            val bundle = Bundle()
                            bundle.putString(
                                "channel_id",
                                conversation?.getChannelId().toString()
                            )
                            val intent = Intent()
                            intent.putExtras(bundle)
                            // On ACTION_COMPLETE the host receives result Overlay.ASSIGNMENT with
                            // the channel id, and the screen closes. Any other status code changes
                            // nothing.
                            activity?.setResult(Overlay.ASSIGNMENT.getOrdinal(), intent)
                            activity?.onBackPressed()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Logger.apiFailed("/api/agent/assignAgent", e.localizedMessage)
                    }

                }

                override fun failure(error: APIError) {

                    Logger.apiFailed("/api/agent/assignAgent", error.getMessage())
                    Log.e("error", "error")
                }
            })
    }

    /**
     * Called by ConversationApiHelper after the assign button's fetch completes. The cached list
     * is read back from Paper on the UI thread and the dialog is opened. Any exception is dropped,
     * in which case no dialog appears.
     */
    override fun onDataSuccess() {

        try {
            getActivity()?.runOnUiThread(Runnable {
                val getAgentsResponse: GetAgentsResponse =
                    Paper.book(CommonData.name)
                        .read("agents")
                dialogShowAgents(getAgentsResponse)
            })
        } catch (e: java.lang.Exception) {

        }

    }

    /**
     * Builds a bottom-sheet style dialog listing agents who can take the chat, with a name search.
     * Agents are listed only when HippoApplication holds an agents response. Otherwise the list
     * stays empty, even though the response argument may hold agents.
     */
    private fun dialogShowAgents(getAgentsResponse: GetAgentsResponse) {
        val dialog = Dialog(activity!!, android.R.style.Theme_Translucent_NoTitleBar)
        dialog.window!!.attributes.windowAnimations = R.style.Animations_LoadingDialogBottomIn
        dialog.setContentView(R.layout.dialog_show_agents)
        // The window dims whatever is behind it to 60 percent.
        dialog.window!!.attributes.dimAmount = 0.6f
        dialog.window!!.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        dialog.findViewById<LinearLayout>(R.id.llsearch).visibility = View.VISIBLE
        val tvTitle = dialog.findViewById<TextView>(R.id.tvTitle)
        val tvSavedData: TextView = dialog.findViewById(R.id.tvSavedData)
        val ivClose = dialog.findViewById<ImageView>(R.id.ivClose)
        val rvAgents = dialog.findViewById<RecyclerView>(R.id.rvAgents)

        val etSearch = dialog.findViewById<EditText>(R.id.etSearch)
        val noDataFound = dialog.findViewById<TextView>(R.id.no_data_found)

        rvAgents.layoutManager = LinearLayoutManager(activity)
        rvAgents.itemAnimator = DefaultItemAnimator()
        rvAgents.setHasFixedSize(false)

        tvTitle.text = Restring.getString(activity, R.string.assign_conversation)
        noDataFound.setText(Restring.getString(activity, R.string.no_data_found))
        tvSavedData.setText(Restring.getString(activity, R.string.hippo_no_saved_data_found))
        etSearch.hint = Restring.getString(activity, R.string.Search)
        val agentsModified = ArrayList<Agents>()
        val selection = ArrayList<Agents>()
        if (HippoApplication.getInstance().agentsResponse != null) {
            // Keeps agents with status 1. It then drops the logged-in user when the chat is
            // already assigned to them, and drops the conversation's own user. Removing an agent
            // who was never added has no effect. Example: with A (status 1), B (status 0) and the
            // logged-in agent C (status 1) holding the chat, only A remains.
            for (i in getAgentsResponse.getData()!!.getAgents()!!.indices) {
                if (getAgentsResponse.getData()!!.getAgents()!![i].getStatus() == 1) {
                    agentsModified.add(getAgentsResponse.getData()!!.getAgents()!![i])
                }
            if (conversation?.getAgentId() ==
                HippoApplication.getInstance().getUserData().getUserId()
            ) {
                if (getAgentsResponse.getData()!!.getAgents()!![i].getUserId() ==
                    HippoApplication.getInstance().getUserData().getUserId()
                ) {
                    agentsModified.remove(getAgentsResponse.getData()!!.getAgents()!![i])

                }
            }
                if (conversation?.getUserId() != null && conversation?.getUserId() ==
                    getAgentsResponse.getData()!!.getAgents()!![i].getUserId()
                ) {
                    agentsModified.remove(getAgentsResponse.getData()!!.getAgents()!![i])
                }
            }
        }
        // selection keeps the full filtered list, while agentsModified, the list the adapter
        // draws, is cleared and refilled by the search.
        selection.addAll(agentsModified);
        val agentsAdapter =
            ShowAgentsAdapter(
                activity,
                agentsModified,
                object : Callback {
                    override fun onClick(position: Int, agent: Agents) {
                        // The position is ignored. The agent and this dialog go to the confirm
                        // popup so the dialog can close once the assignment is confirmed.
                        performAgentClick(agent, dialog)
                    }
                }
            )
        rvAgents.adapter = agentsAdapter

        val searchViewNetworkQueryHelper = SearchViewNetworkQueryHelper(etSearch, object : SearchViewNetworkQueryHelper.SearchCallbacks {
            override fun getQueryResults(query: String?) {
                // An empty or null query restores the full list. Otherwise names are matched
                // without regard to case, so "an" keeps "Dana" and "Anita" but not "Bob". When
                // nothing matches, the list is hidden behind the no-data text, and the adapter is
                // notified only when something matches.
                if (query.isNullOrEmpty()) {
                    agentsModified.clear()
                    agentsModified.addAll(selection)
                } else {
                    val temp = selection.filter { it.fullName?.contains(query, true) == true }
                    agentsModified.clear()
                    agentsModified.addAll(temp)
                }
                if (agentsModified.isEmpty()) {
                    noDataFound.visibility = View.VISIBLE
                    rvAgents.visibility = View.GONE
                } else {
                    noDataFound.visibility = View.GONE
                    rvAgents.visibility = View.VISIBLE
                    agentsAdapter.notifyDataSetChanged()
                }
            }
        })
        searchViewNetworkQueryHelper.setSuggestCountThreshold(2)
        searchViewNetworkQueryHelper.setSuggestWaitThreshold(100)

        // Closing only dismisses the dialog. No request is made.
        ivClose.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    /**
     * tagData is the full label list with statuses preset, and selectedTagData holds the labels
     * already on the channel. oldTagListData starts as a copy of the latter and collects every tag
     * the user touches. Done turns it into the set of changes and sends them with assignTag, or
     * simply closes the dialog when nothing changed.
     */
    private fun dialogShowTags(tagData: List<Tag>, selectedTagData: List<Tag>) {
        dialogTag = Dialog(activity!!, android.R.style.Theme_Translucent_NoTitleBar)
        dialogTag!!.window!!.attributes.windowAnimations = R.style.Animations_LoadingDialogBottomIn
        // The keyboard stays hidden when the dialog opens, until the search box is tapped.
        dialogTag!!.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        dialogTag!!.setContentView(R.layout.dialog_show_tags)
        dialogTag!!.window!!.attributes.dimAmount = 0.6f
        dialogTag!!.window!!.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        // A separate list, so that adding touched tags never changes the caller's list of assigned
        // labels.
        val oldTagListData = ArrayList<Tag>()
        for (tag in selectedTagData) {
            oldTagListData.add(tag)
        }
        dialogTag!!.findViewById<TextView>(R.id.tvTitle)
            .setText(Restring.getString(activity, R.string.add_label))
        val rvLabels = dialogTag!!.findViewById<RecyclerView>(R.id.rvLabels)
        rvLabels.layoutManager = LinearLayoutManager(activity)
        rvLabels.itemAnimator = DefaultItemAnimator()
        rvLabels.setHasFixedSize(false)
        val etSearchLabel = dialogTag!!.findViewById<EditText>(R.id.etSearchLabel)
        etSearchLabel.hint = Restring.getString(activity, R.string.search_here)
        // Collects every tag the user toggles in the list
        val tagsListener = object : ShowTagsAdapter.ShowTagsListener {
            // Both callbacks add a tag only once. Whether it ends up on or off is read later from
            // its status, not from which callback fired.
            override fun onTagClick(tag: Tag) {
                if (!oldTagListData.contains(tag)) {
                    oldTagListData.add(tag)
                }
            }

            override fun onTagUnCheck(tag: Tag) {
                if (!oldTagListData.contains(tag)) {
                    oldTagListData.add(tag)
                }
            }
        }
        etSearchLabel.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Each change filters the full tagData again, so deleting text widens the result.
                // An empty box matches every label.
                filteredTagData.clear()
                for (tag in tagData) {
                    if (tag.getTagName()?.contains(s.toString(), true) == true) {
                        filteredTagData.add(tag)
                    }
                }
                // A new adapter is built over the shared filtered list on every change, using the
                // same listener, so touched tags keep collecting across searches.
                showTagsAdapter = ShowTagsAdapter(filteredTagData, tagsListener)
                rvLabels.adapter = showTagsAdapter
            }
        })
        val btAdd = dialogTag!!.findViewById<Button>(R.id.btAdd)
        val btCancelLabel = dialogTag!!.findViewById<Button>(R.id.btCancelLabel)
        val ibAddLabels: ImageButton? = dialogTag!!.findViewById(R.id.ibAddLabels)
        val ivAddLabel = dialogTag!!.findViewById<ImageView>(R.id.ivAddLabel)
        btAdd.text = Restring.getString(activity, R.string.done)
        btCancelLabel.text = Restring.getString(activity, R.string.cancel)
        val tags = ArrayList<Tag>()
        // The initial list is filled only when HippoApplication holds an agents response.
        // Otherwise it starts empty until the user types in the search box.
        if (HippoApplication.getInstance().agentsResponse != null) {
            for (i in tagData.indices) {
                tags.add(tagData[i])
            }
        }
        showTagsAdapter = ShowTagsAdapter(tags, tagsListener)
        rvLabels.adapter = showTagsAdapter


        ivAddLabel.setOnClickListener {
            // Clearing the colour forces a fresh pick in the create dialog.
            selectedTagColor = null
            dialogShowAddTags()
        }
        
        btCancelLabel.setOnClickListener { dialogTag!!.dismiss() }
        // Example: the channel had A, and the user ticks B, then ticks and unticks C. If A and B
        // read status 1 and C reads 0 at Done, A is dropped as unchanged and C as never assigned,
        // so only B is sent. If A read 0 instead, it fails the first check and is sent as a
        // removal.
        btAdd.setOnClickListener {
            // First pass: drop tags that were already on the channel and still carry the same
            // nonzero status, so unchanged assignments are not sent again.
            for (i in selectedTagData.indices) {
                val index = oldTagListData.indexOf(selectedTagData[i])
                if (index != -1) {
                    if (selectedTagData[i].getStatus() != 0 && selectedTagData[i].getStatus() == oldTagListData[index].getStatus()) {
                        oldTagListData.removeAt(index)
                    }
                }
            }
            // Second pass: collect ids of tags that were not on the channel and now have status 0.
            val list = ArrayList<Int>()
            for (i in oldTagListData.indices) {
                if (selectedTagData.indexOf(oldTagListData[i]) == -1) {
                    if (oldTagListData[i].getStatus() != null && oldTagListData[i].getStatus() == 0) {
                        list.add(oldTagListData[i].getTagId())
                    }
                }
            }
            // Drop tags that were toggled but end up unassigned and were never assigned before
            for (i in list.indices) {
                // A Tag built from the id alone is the search key for indexOf.
                val index = oldTagListData.indexOf(Tag(list[i]))
                if (index != -1) {
                    oldTagListData.removeAt(index)
                }
            }


            // An empty change list closes the dialog without a request. Otherwise the dialog stays
            // open until assignTag succeeds.
            if (oldTagListData.isEmpty()) {
                dialogTag!!.dismiss()
            } else {
                assignTag(oldTagListData)
            }
        }
        dialogTag!!.show()
    }

    /**
     * Applies a confirmed change list to tagData. A nonzero status adds a TagData copy, and a zero
     * status removes the entry found with a TagData built from the tag id. It then clears tagList
     * and colorsTag, redraws, and closes the label dialog. Any exception stops the update
     * silently.
     */
    private fun updateTags(selectedTagData: List<Tag>) {
        try {
            for (i in selectedTagData.indices) {
                if (selectedTagData[i].getStatus() != 0) {
                    val data = TagData()
                    data.setColor_code(selectedTagData[i].getColorCode())
                    data.setIs_enabled(selectedTagData[i].getStatus().toString())
                    data.setTag_id(selectedTagData[i].getTagId().toString())
                    data.setTag_name(selectedTagData[i].getTagName())
                    tagData.add(data)
                } else {
                    val index = tagData.indexOf(TagData(selectedTagData[i].getTagId().toString()))
                    if (index != -1) {
                        tagData.removeAt(index)
                    }


                }
            }
            tagList.clear()
            colorsTag.clear()
            setTags()
            dialogTag?.dismiss()
        } catch (e: Exception) {

        }
    }

    /**
     * Sends the whole change list in one request through TagsToChannel, together with the current
     * language. tagData changes only after success, through updateTags. A failure is only logged,
     * so the dialog stays open.
     */
    private fun assignTag(selectedTagData: ArrayList<Tag>) {
        if (!isNetworkAvailable()) {
            Toast.makeText(
                activity,
                Restring.getString(activity, R.string.fugu_unable_to_connect_internet),
                Toast.LENGTH_SHORT
            ).show()
            return
        }

        // The !! on the channel id throws if the conversation is null.
        val tagsToChannel = TagsToChannel(
            HippoApplication.getInstance().getUserData().getAccessToken(),
            conversation?.getChannelId()!!,
            selectedTagData,
            HippoConfig.getInstance().getCurrentLanguage()
        )
        val gson = Gson()
        val jsonString = gson.toJson(tagsToChannel)
        Logger.apiRequest("/api/tags/v2/assignTagsToChannel", jsonString)
        RestClient.getApiInterface().updateTagsToChannel(tagsToChannel)
            .enqueue(object :
                ResponseResolver<CommonResponse>(activity, true, true) {
                override fun success(assignTagResponse: CommonResponse) {
                    Logger.apiResponse("/api/tags/v2/assignTagsToChannel", "")
                    updateTags(selectedTagData)
                }

                override fun failure(error: APIError) {
                    Logger.apiFailed("/tags/v2/assignTagsToChannel", error.getMessage())
                    Log.e("error", "error")
                }
            })

    }

    private fun dialogShowAddTags() {
        dialogAddTags = Dialog(activity!!, android.R.style.Theme_Translucent_NoTitleBar)
        dialogAddTags!!.window!!.attributes.windowAnimations = R.style.Animations_LoadingDialogBottomIn
        dialogAddTags!!.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        dialogAddTags!!.setContentView(R.layout.dialog_add_tags)
        dialogAddTags!!.window!!.attributes.dimAmount = 0.6f
        dialogAddTags!!.window!!.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        val colors = java.util.ArrayList<Colors>()
        // Twelve fixed colours, each starting unselected. GridLayoutManager with 5 columns lays
        // them out in rows of 5, 5 and 2.
        for (i in 0..11) {
            val colors1 = Colors()
            colors1.setColorSelected(0)
            when (i) {
                0 -> colors1.setColor("#61BD4F")
                1 -> colors1.setColor("#F2D600")
                2 -> colors1.setColor("#FFAB4A")
                3 -> colors1.setColor("#EB5A46")
                4 -> colors1.setColor("#C377E0")
                5 -> colors1.setColor("#0079BF")
                6 -> colors1.setColor("#00C2E0")
                7 -> colors1.setColor("#51E898")
                8 -> colors1.setColor("#FF80CE")
                9 -> colors1.setColor("#4d4d4d")
                10 -> colors1.setColor("#B6BBBF")
                11 -> colors1.setColor("#b04632")
            }
            colors.add(colors1)
        }
        val etLabelName = dialogAddTags!!.findViewById<EditText>(R.id.etLabelName)
        val btAddLabel = dialogAddTags!!.findViewById<Button>(R.id.btAddLabel)
        val btUseLabel = dialogAddTags!!.findViewById<Button>(R.id.btUseLabel)

        val ivClose = dialogAddTags!!.findViewById<ImageView>(R.id.ivClose)
        val tvTitle = dialogAddTags!!.findViewById<TextView>(R.id.tvTitle)
        tvTitle.text = Restring.getString(activity, R.string.create_label)
        btAddLabel.text = Restring.getString(activity, R.string.add_deal)
        btUseLabel.text = Restring.getString(activity, R.string.use_label)
        tvTitle.text = Restring.getString(activity, R.string.use_label)
        etLabelName.hint = Restring.getString(activity, R.string.label_name)
        val rvLabelColors = dialogAddTags!!.findViewById<RecyclerView>(R.id.rvLabelColors)
        rvLabelColors.layoutManager = GridLayoutManager(activity, 5)
        rvLabelColors.itemAnimator = DefaultItemAnimator()
        rvLabelColors.setHasFixedSize(false)
        val colorsAdapter = ArrayList<Colors>()
        // The adapter reports the picked colour as a string, which is stored in selectedTagColor
        // for the button handlers.
        rvLabelColors.adapter = AddTagsAdapter(colors, object : AddTagsAdapter.AddTagsClick {
            override fun onClickListener(selectedColor: String) {
                selectedTagColor = selectedColor
            }
        })
        ivClose.setOnClickListener { dialogAddTags!!.dismiss() }
        // Both buttons run the same checks in the same order, name first and then colour, and both
        // call createTag. They differ only in isUseTag. With neither name nor colour, only the
        // name toast shows.
        btAddLabel.setOnClickListener {
            isUseTag = false
            if (etLabelName.text.toString().length == 0) {
                Toast.makeText(
                    activity,
                    Restring.getString(activity, R.string.enter_label_name),
                    Toast.LENGTH_SHORT
                ).show()
            } else if (selectedTagColor == null || selectedTagColor!!.isEmpty()) {
                Toast.makeText(
                    activity,
                    Restring.getString(activity, R.string.select_label_color),
                    Toast.LENGTH_SHORT
                ).show()
            } else {
                createTag(etLabelName.text.toString(), selectedTagColor!!)
            }
        }
        // The use button also creates the label. The create success then puts it on the channel.
        btUseLabel.setOnClickListener {
            isUseTag = true
            if (etLabelName.text.toString().length == 0) {
                Toast.makeText(
                    activity,
                    Restring.getString(activity, R.string.enter_label_name),
                    Toast.LENGTH_SHORT
                ).show()
            } else if (selectedTagColor == null || selectedTagColor!!.isEmpty()) {
                Toast.makeText(
                    activity,
                    Restring.getString(activity, R.string.select_label_color),
                    Toast.LENGTH_SHORT
                ).show()
            } else {
                createTag(etLabelName.text.toString(), selectedTagColor!!)
            }
        }
        dialogAddTags!!.show()


    }


    /**
     * Confirms before assigning. On confirm, the request starts and the agent dialog closes at
     * once, before any response arrives. The !! throws if the agent has no user id.
     */
    private fun performAgentClick(agent: Agents, dialog: Dialog) {


        DialogPop().alertPopupWithTwoButton(
            activity,
            "",
            Restring.getString(activity, R.string.assign_agent_message),
            Restring.getString(activity, R.string.confirm),
            Restring.getString(activity, R.string.cancel),
            object : DialogPop.Callback {
                override fun onPositiveClick() {
                    apiAssignAgent(agent.getUserId()!!)
                    dialog.dismiss()
                }

                override fun onNegativeClick() {
                }
            })
    }

    /**
     * Click callback passed to ShowAgentsAdapter. It carries the row position and the agent.
     */
    interface Callback {
        fun onClick(pos: Int, agent: Agents)
    }

    /**
     * Fetches details of the conversation's user and fills the customer section from the first
     * entry of the response. An empty list throws inside the try and is only logged. The same
     * entry also feeds visitor info and the journey list.
     */
    private fun getUserData() {
        if (!isNetworkAvailable()) {
            Toast.makeText(
                activity,
                Restring.getString(activity, R.string.fugu_unable_to_connect_internet),
                Toast.LENGTH_SHORT
            ).show()
            return
        }
        val params = CommonParams.Builder()
            .add("access_token", HippoApplication.getInstance().getUserData().getAccessToken())
            .add("user_id", conversation?.getUserId())
            .add("channel_id", conversation?.getChannelId()).build()
        val gson = Gson()
        val jsonString = gson.toJson(params.getMap())
        Logger.apiRequest("api/users/getUserDetails", jsonString)
        RestClient.getApiInterface().getUserDetails(params.map)
            .enqueue(object :
                ResponseResolver<UserDetailsResponse>(activity, true, true) {
                override fun success(userDetailsResponse: UserDetailsResponse) {
                    Logger.apiResponse("api/users/getUserDetails", "")
                    try {
                        requireView().findViewById<TextView>(R.id.tvCustomerName).text =
                            userDetailsResponse.getData().get(0).fullName
                        // The last-seen value is formatted by DateUtils and shown after the
                        // localised "last logged in" prefix.
                        requireView().findViewById<TextView>(R.id.tvCustomerActivationTime).text =
                            Restring.getString(
                                activity,
                                R.string.last_logged_in
                            ) + " " + DateUtils.getTimeToDisplay(
                                getActivity(),
                                userDetailsResponse.getData().get(0).getLastSeen()
                            )
                        // The site-visit view is hidden when first-seen is null or empty.
                        if (userDetailsResponse.getData().get(0).getFirstSeen() == null || userDetailsResponse.getData().get(0).getFirstSeen().length == 0) {
                            requireView().findViewById<View>(R.id.viewSiteVisit).visibility =
                                View.GONE
                        }
                        var hideCustomerData = false
                        // Customer data is hidden only for logged-in users of type AGENT whose
                        // business sets hideCustomerData. Any error while reading this leaves the
                        // data visible.
                        try {
                            if (HippoApplication.getInstance().getUserData().getAgentType() == AgentType.AGENT.getOrdinal()) {
                                hideCustomerData =
                                    HippoApplication.getInstance().getUserData().getBusinessProperty().hideCustomerData()
                            }
                        } catch (e: Exception) {
                        }
                        if (hideCustomerData) {
                            requireView().findViewById<TextView>(R.id.etCustomerPhone).visibility =
                                View.GONE
                            requireView().findViewById<TextView>(R.id.etCustomerEmail).visibility =
                                View.GONE
                            requireView().findViewById<View>(R.id.viewCustomerDetails).visibility =
                                View.GONE
                        } else {
                            // The phone is shown only when it is neither null nor empty.
                            if (userDetailsResponse.getData().get(0).phoneNumber != null && !userDetailsResponse.getData()
                                    .get(0).phoneNumber.isEmpty() && userDetailsResponse.getData()
                                    .get(0).phoneNumber != ""
                            ) {
                                requireView().findViewById<TextView>(R.id.etCustomerPhone).apply {
                                    visibility = View.VISIBLE
                                    text = userDetailsResponse.getData().get(0).getPhoneNumber()

                                    val checkPhone = PhoneFunctions()
                                    // Example: for "+919876543210", the digits "919876543210" go
                                    // to getCountry. If it returns "91", the text becomes "+91-"
                                    // plus the number from index 3, giving "+91-9876543210". A
                                    // number without a leading + passes an empty string.
                                    val phoneCountryCode =
                                        if (userDetailsResponse.getData().get(0).getPhoneNumber()
                                                .substring(0, 1) == "+"
                                        ) {
                                            userDetailsResponse.getData().get(0)
                                                .getPhoneNumber()
                                                .substring(
                                                    1,
                                                    userDetailsResponse.getData().get(0)
                                                        .getPhoneNumber().length
                                                )
                                        } else {
                                            ""
                                        }
                                    val country = checkPhone.getCountry(
                                        this@ChatOptionFragment.resources.getStringArray(R.array.CountryCodes),
                                        phoneCountryCode
                                    )
                                    // The text is reformatted only when a non-empty country code
                                    // comes back. Otherwise the raw number stays.
                                    if (country != null && !country.isEmpty()) {
                                        text = "+" + country + "-" + userDetailsResponse.getData()
                                            .get(0).getPhoneNumber()
                                            .substring(country.length + 1)
                                    }
                                }

                            } else {
                                requireView().findViewById<TextView>(R.id.etCustomerPhone)
                                    .visibility = View.GONE
                            }
                            if (userDetailsResponse.getData().get(0).getEmail() != null && !userDetailsResponse.getData()
                                    .get(0).getEmail().isEmpty() && userDetailsResponse.getData()
                                    .get(0).getEmail() != ""
                            ) {
                                requireView().findViewById<TextView>(R.id.etCustomerEmail)
                                    .apply {
                                        visibility = View.VISIBLE
                                        text = userDetailsResponse.getData().get(0).getEmail()

                                    }
                            } else {
                                requireView().findViewById<TextView>(R.id.etCustomerEmail)
                                    .visibility = View.GONE
                            }
                            // The whole customer-details block is hidden only when the phone is
                            // missing and the email is null or empty.
                            if (!(userDetailsResponse.getData().get(0).getPhoneNumber() != null && !userDetailsResponse.getData()
                                    .get(0).getPhoneNumber().isEmpty() && userDetailsResponse.getData()
                                    .get(0).getPhoneNumber() != "") &&
                                (userDetailsResponse.getData().get(0).getEmail() == null || userDetailsResponse.getData()
                                    .get(0).getEmail().isEmpty())
                            ) {
                                requireView().findViewById<View>(R.id.viewCustomerDetails).visibility =
                                    View.GONE
                            }
                        }
                        showVisitorInfo(userDetailsResponse.getData().get(0).utmSources)
                        // An empty journey list hides the journey row, even when the business
                        // enables journeys.
                        cJourneyList.addAll(userDetailsResponse.getData().get(0).channelJourney)
                        if (cJourneyList.size == 0) {
                            requireView().findViewById<RelativeLayout>(R.id.rlJourney).visibility =
                                View.GONE
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Logger.apiFailed("api/users/getUserDetails", e.localizedMessage)
                    }

                }

                override fun failure(error: APIError) {
                    Logger.apiFailed("api/users/getUserDetails", error.getMessage())
                    Log.e("error", "error")
                }
            })
    }

    /**
     * Builds rows through CreateVisitorData from the business settings and UTM data. They are
     * shown only when there is at least one row, the chat is not a merchant chat and the chat type
     * reads false. More than two rows turn on show-more and pass true to the adapter: for example,
     * 5 rows start with the flag set, and the show-more click rebuilds with false.
     */
    private fun showVisitorInfo(visitorJson: UtmSources) {
        val businessProperty =
            HippoApplication.getInstance().getUserData().getBusinessProperty()
        val createVisitorData = CreateVisitorData(activity)
        visitorInfo = createVisitorData.getVisitorData(businessProperty, visitorJson)
        if (visitorInfo != null && visitorInfo!!.size > 0 && !isMerchantChat && !conversation?.getChatType()!!) {
            requireView().findViewById<LinearLayout>(R.id.visitor_info_layout).visibility =
                View.VISIBLE
            if (visitorInfo!!.size > 2) {
                requireView().findViewById<TextView>(R.id.show_more_view).visibility = View.VISIBLE
            }
            infoAdapter = VisitorInfoAdapter(visitorInfo, visitorInfo!!.size > 2)
            // Nested scrolling is off so the list scrolls with the surrounding page instead of on
            // its own.
            requireView().findViewById<RecyclerView>(R.id.recycler_view).isNestedScrollingEnabled =
                false

            requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter = infoAdapter

        } else {
            requireView().findViewById<LinearLayout>(R.id.visitor_info_layout).visibility =
                View.GONE

        }
    }

    /**
     * Refreshes the agent cache for the business. An empty or missing list is stored directly as
     * an empty list, while a non-empty one goes through ParseAgents first. In both cases the Paper
     * entry and HippoApplication are updated only on ACTION_COMPLETE, and no view is redrawn here.
     */
    @Throws(Exception::class)
    private fun apiGetAgents() {
        if (!isNetworkAvailable()) {
            Toast.makeText(
                activity,
                Restring.getString(activity, R.string.fugu_unable_to_connect_internet),
                Toast.LENGTH_SHORT
            ).show()
            return
        }
        val params = CommonParams.Builder()
            .add("access_token", HippoApplication.getInstance().getUserData().getAccessToken())
            .add(
                "business_id",
                HippoApplication.getInstance().getUserData().getBusinessId().toString()
            ).build()
        val gson = Gson()
        val jsonString = gson.toJson(params.getMap())
        Logger.apiRequest("/api/agent/getAgents", jsonString)
        RestClient.getApiInterface().getAgents(params.getMap())
            .enqueue(object :
                ResponseResolver<GetAgentsResponse>(activity, true, true) {
                override fun success(getAgentsResponse: GetAgentsResponse) {
                    Logger.apiResponse("/api/agent/getAgents", "")
                    try {
                        if (getAgentsResponse.getData() == null || getAgentsResponse.getData()!!
                                .getAgents() == null || getAgentsResponse.getData()!!
                                .getAgents()!!.size <= 0
                        ) {
                            // If getData itself is null, the !! throws and the outer catch drops
                            // the response, so nothing is cached.
                            val agentsList = ArrayList<Agents>()
                            getAgentsResponse.getData()!!.setAgents(agentsList)
                            try {
                                if (ApiResponseFlags.ACTION_COMPLETE.getOrdinal() == getAgentsResponse.getStatuscode()) {
                                    // The old entry is deleted and the new one written, and the
                                    // same object is set on HippoApplication so both caches hold
                                    // it.
                                    Paper.book(CommonData.name).delete("agents")
                                    Paper.book(CommonData.name).write("agents", getAgentsResponse)
                                    HippoApplication.getInstance()
                                        .setAgentsResponse(getAgentsResponse)
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        } else {
                            parseAgentData(getAgentsResponse)
                        }
                    } catch (e: Exception) {

                    }

                }

                override fun failure(error: APIError) {
                    Logger.apiFailed("/api/agent/getAgents", error.getMessage())
                    Log.e("error", "error")
                }
            })

    }

    /**
     * Hands the response to ParseAgents and caches whatever its done callback returns, under the
     * same ACTION_COMPLETE rule. A null result throws at the !! and is only printed.
     */
    private fun parseAgentData(getAgentsResponse: GetAgentsResponse) {
        val parseAgents =
            ParseAgents(object : OnAgentParseCallback {
                override fun done(getAgentsResponse: GetAgentsResponse?) {
                    try {
                        if (ApiResponseFlags.ACTION_COMPLETE.getOrdinal() == getAgentsResponse!!.getStatuscode()) {
                            Paper.book(CommonData.name).delete("agents")
                            Paper.book(CommonData.name).write("agents", getAgentsResponse)
                            HippoApplication.getInstance()
                                .setAgentsResponse(getAgentsResponse as GetAgentsResponse?)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
            })
        parseAgents.execute(getAgentsResponse)
    }

    /**
     * Opens a chooser over apps that handle a mailto address for this email. Any exception is only
     * printed.
     */
    private fun goToGmail(mail: String?) {
        try {
            val intent = Intent(Intent.ACTION_SENDTO)
            intent.data = Uri.fromParts("mailto", mail, null)
            startActivity(Intent.createChooser(intent, "Send email..."))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Opens the dialer with the number filled in. ACTION_DIAL does not place the call itself.
     */
    private fun goToPhone(phone: String) {
        try {
            val intent = Intent(Intent.ACTION_DIAL)
            intent.data = Uri.fromParts("tel", phone, null)
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Shows the assigned agent's name and picture. An agent id below 1 hides the row. Otherwise
     * the application's agents response is scanned for a matching user id: the first match fills
     * the row, and an empty name hides it. No match leaves the row as laid out, and any exception,
     * such as no cached response, is dropped.
     */
    internal fun setAgentData() {
        try {
            if (conversation?.getAgentId()!! < 1) {
                requireView().findViewById<RelativeLayout>(R.id.rlAgentName).visibility = View.GONE
            } else {
                val getAgentsResponse: GetAgentsResponse =
                    HippoApplication.getInstance().agentsResponse

                for (i in 0 until getAgentsResponse.getData()!!.getAgents()!!.size) {
                    if (conversation?.getAgentId() == HippoApplication.getInstance()
                            .getAgentsResponse().getData().getAgents().get(i).getUserId()
                    ) {
                        val agents =
                            HippoApplication.getInstance().getAgentsResponse().getData()
                                .getAgents().get(i)
                        requireView().findViewById<TextView>(R.id.tvChannelInfo).visibility = View.VISIBLE
                        requireView().findViewById<TextView>(R.id.tvAgentName).text =
                            agents.getFullName()
                        LoadImageFile.getInstance()
                            .loadImage(activity,
                                agents.getUserImage(),
                                R.drawable.agent_ic_profile_placeholder,
                                requireView().findViewById<CircleImageView>(R.id.ivAgentImage),
                                1)
                        if (agents.getFullName()
                                .length == 0
                        ) requireView().findViewById<RelativeLayout>(R.id.rlAgentName).visibility =
                            View.GONE
                        // Stops at the first matching agent.
                        break
                    }
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Loads all business labels and splits them by whether tagData already holds their id,
     * compared as strings without regard to case. selectedTagData, which becomes the dialog's full
     * list, holds the assigned labels first and then the rest. The assigned labels also go into
     * oldTagListData as the same Tag objects.
     */
    private fun getTags() {
        if (!isNetworkAvailable()) {
            Toast.makeText(
                activity,
                Restring.getString(activity, R.string.fugu_unable_to_connect_internet),
                Toast.LENGTH_SHORT
            ).show()
            return
        }
        val params = CommonParams.Builder()
            .add("access_token", HippoApplication.getInstance().getUserData().getAccessToken())
            .build()
        val gson = Gson()
        val jsonString = gson.toJson(params.getMap())
        Logger.apiRequest("/api/tags/getTags", jsonString)
        RestClient.getApiInterface().getTags(params.getMap())
            .enqueue(object :
                ResponseResolver<GetTagsResponse>(activity, true, true) {
                override fun success(getTagsResponse: GetTagsResponse) {
                    Logger.apiResponse("/api/tags/getTags", "")
                    val tagsData = ArrayList<Tag>()
                    val selectedTagData = ArrayList<Tag>()
                    val oldTagListData: MutableList<Tag> = ArrayList()
                    // Every label starts with status 0 before matching.
                    for (i in getTagsResponse.getData().getTags().indices) {
                        val tag = Tag()
                        tag.setTagName(getTagsResponse.getData().getTags().get(i).getTagName())
                        tag.setTagId(getTagsResponse.getData().getTags().get(i).getTagId())
                        tag.setStatus(0)
                        tag.setColorCode(
                            getTagsResponse.getData().getTags().get(i).getColorCode()
                        )
                        tagsData.add(tag)
                    }

                    // With no labels on the channel, every label is listed with status 0 and
                    // nothing is preselected.
                    if (tagData.size > 0) {
                        for (i in tagsData.indices) {
                            for (j in tagData.indices) {
                                if (tagData[j].getTag_id().equals(tagsData[i].tagId.toString(), true)) {
                                    tagsData[i].setStatus(1)
                                }
                            }
                        }
                        // Tags already assigned to the channel
                        for (i in tagsData.indices) {
                            if (tagsData[i].getStatus() != null && tagsData[i].getStatus() == 1) {
                                val tag = Tag()
                                tag.setTagName(tagsData[i].getTagName())
                                tag.setTagId(tagsData[i].getTagId())
                                tag.setStatus(tagsData[i].getStatus())
                                tag.setColorCode(tagsData[i].getColorCode())
                                selectedTagData.add(tag)
                                // The same Tag object goes into both lists, so both lists see any
                                // status change made to it.
                                oldTagListData.add(tag)
                            }
                        }
                        // Tags not assigned to the channel
                        for (i in tagsData.indices) {
                            if (tagsData[i].getStatus() != null && tagsData[i].getStatus() == 0) {
                                val tag = Tag()
                                tag.setTagName(tagsData[i].getTagName())
                                tag.setTagId(tagsData[i].getTagId())
                                tag.setStatus(tagsData[i].getStatus())
                                tag.setColorCode(tagsData[i].getColorCode())
                                selectedTagData.add(tag)
                            }
                        }
                    } else {
                        for (i in getTagsResponse.getData().getTags().indices) {
                            val tag = Tag()
                            tag.setTagName(getTagsResponse.getData().getTags().get(i).getTagName())
                            tag.setTagId(getTagsResponse.getData().getTags().get(i).getTagId())
                            tag.setStatus(0)
                            tag.setColorCode(
                                getTagsResponse.getData().getTags().get(i).getColorCode()
                            )
                            selectedTagData.add(tag)
                        }
                    }
                    // Any open label dialog is closed so the new one replaces it, for example
                    // after createTag.
                    if (dialogTag != null && dialogTag!!.isShowing) {
                        dialogTag!!.dismiss()
                    }
                    // The full list is passed as tagData and the assigned subset as
                    // selectedTagData.
                    dialogShowTags(selectedTagData, oldTagListData)
                }

                override fun failure(error: APIError) {
                    Logger.apiFailed("/api/tags/getTags", error.getMessage())
                    Log.e("error", "error")
                }
            })
    }

    /**
     * Puts one label on or off the channel. tagData and the label row are updated before the
     * request, using the tag's own status, while the request sends the status argument. The
     * response is only logged.
     */
    private fun assignTags(tag: Tag, status: Int) {
        if (!isNetworkAvailable()) {
            Toast.makeText(
                activity,
                Restring.getString(activity, R.string.fugu_unable_to_connect_internet),
                Toast.LENGTH_SHORT
            ).show()
            return
        }
        try {
            if (tag.getStatus() != 0) {
                val data = TagData()
                data.setColor_code(tag.getColorCode())
                data.setIs_enabled(tag.getStatus().toString())
                data.setTag_id(tag.getTagId().toString())
                data.setTag_name(tag.getTagName())
                tagData.add(data)
            } else {
                try {
                    // Removes only the first entry with a matching id.
                    for (i in tagData.indices) {
                        if (tagData[i].getTag_id().equals(tag.getTagId().toString(), true)) {
                            tagData.removeAt(i)
                            break
                        }
                    }
                } catch (e: Exception) {
                }
            }

            // Both lists are cleared before setTags because it appends to them.
            tagList.clear()
            colorsTag.clear()
            setTags()
        } catch (e: Exception) {

        }
        val params = CommonParams.Builder()
            .add("access_token", HippoApplication.getInstance().getUserData().getAccessToken())
            .add("channel_id", conversation?.getChannelId().toString())
            .add("tag_id", tag.getTagId())
            .add("status", status.toString())
            .build()
        val gson = Gson()
        val jsonString = gson.toJson(params.getMap())
        Logger.apiRequest("/api/tags/assignTagsToChannel", jsonString)
        RestClient.getApiInterface().assignTags(params.getMap())
            .enqueue(object :
                ResponseResolver<AssignTagResponse>(activity, false, true) {
                override fun success(assignTagResponse: AssignTagResponse) {
                    Logger.apiResponse("/api/tags/assignTagsToChannel", "")
                }

                override fun failure(error: APIError) {
                    Logger.apiFailed("/api/tags/assignTagsToChannel", error.getMessage())
                    Log.e("error", "error")
                }
            })
    }


    /**
     * Creates a label from a name and a colour, and shows a toast without sending anything when
     * offline.
     */
    private fun createTag(tagName: String, colorCode: String) {
        if (!isNetworkAvailable()) {
            Toast.makeText(
                activity,
                Restring.getString(activity, R.string.fugu_unable_to_connect_internet),
                Toast.LENGTH_SHORT
            ).show()
            return
        }
        val params = CommonParams.Builder()
            .add("access_token", HippoApplication.getInstance().getUserData().getAccessToken())
            .add("tag_name", tagName)
            .add("color_code", colorCode)
            .build()
        val gson = Gson()
        val jsonString = gson.toJson(params.getMap())
        Logger.apiRequest("/api/tags/createTags", jsonString)
        RestClient.getApiInterface().createTag(params.getMap())
            .enqueue(object :
                ResponseResolver<CreateTagResponse>(activity, true, true) {
                override fun success(createTagResponse: CreateTagResponse) {
                    Logger.apiResponse("/api/tags/createTags", "")
                    // When the use button was pressed, the new label is put on the channel through
                    // assignTags with status 1. Then the label dialog closes, getTags reopens it
                    // with the fresh list, and the create dialog closes. A failure is only logged,
                    // and the create dialog stays open.
                    if (isUseTag) {
                        val tag = Tag()
                        tag.setStatus(createTagResponse.getData().getTag().getStatus())
                        tag.setTagName(createTagResponse.getData().getTag().getTagName())
                        tag.setTagId(createTagResponse.getData().getTag().getTagId())
                        tag.setColorCode(createTagResponse.getData().getTag().getColorCode())
                        assignTags(tag, 1)
                    }
                    if (dialogTag != null) {
                        dialogTag!!.dismiss()
                    }
                    getTags()
                    if (dialogAddTags != null) {
                        dialogAddTags!!.dismiss()
                    }
                }

                override fun failure(error: APIError) {
                    Logger.apiFailed("/api/tags/createTags", error.getMessage())
                    Log.e("error", "error")
                }
            })
    }

    /**
     * Returns true only when an active network exists and reports that it is connected. The cast
     * throws when activity is null, as it is before onAttach.
     */
    fun isNetworkAvailable(): Boolean {
        val connectivityManager =
            activity?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo: NetworkInfo? = connectivityManager.activeNetworkInfo
        return activeNetworkInfo != null && activeNetworkInfo.isConnected
    }

}
