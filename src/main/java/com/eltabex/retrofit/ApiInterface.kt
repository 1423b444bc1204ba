/*
 * Retrofit turns each method into a POST. The form-encoded ones send the map's entries as fields,
 * and updateTagsToChannel sends TagsToChannel as a JSON body through the Gson converter. Each Call
 * runs once, through execute or enqueue, and its body is parsed into the named reply type. Paths
 * start with "/", so they resolve from the server root and drop any path in the base URL.
 */
package com.eltabex.retrofit

import com.eltabex.PrescriptionModule.model.PrescriptionUrlData.PrescriptionUrlData
import com.eltabex.aws.AwsData
import com.eltabex.PrescriptionModule.model.BusinessTemplate
import com.eltabex.model.ChannelMessages
import com.eltabex.model.ChatResponse
import com.eltabex.model.Conversation
import com.eltabex.model.ConversationList
import com.eltabex.model.FuguPutUserDetailsResponse
import com.eltabex.model.GetAgentsResponse
import com.eltabex.model.GetConversationResponse
import com.eltabex.model.LoginResponse.LoginResponse
import com.eltabex.model.TagsToChannel
import com.eltabex.model.UnreadCountResponse
import com.eltabex.model.assigne_tag.AssignTagResponse
import com.eltabex.model.attachmentData.AttachmentResponse
import com.eltabex.model.create_tag.CreateTagResponse
import com.eltabex.model.gettags.GetTagsResponse
import com.eltabex.model.groupCall.GroupCallResponse
import com.eltabex.model.jitsiUrl.JitsiUrlData
import com.eltabex.model.payment.PaymentModel
import com.eltabex.model.user_details.UserDetailsResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * The chat server's API. Every call but updateTagsToChannel posts form fields.
 */
@JvmSuppressWildcards
interface ApiInterface {

    /**
     * Gives statusCode and the agent's UserData, which includes the access token and the auth key.
     */
    @FormUrlEncoded
    @POST("/api/agent/agentLogin")
    fun login(@FieldMap map: Map<String, Any>): Call<LoginResponse>

    /**
     * As with every FieldMap here, Retrofit fails the call on a null key or value and sends each
     * value as its toString() text.
     */
    @FormUrlEncoded
    @POST("/api/agent/agentLogout")
    fun logout(@FieldMap map: Map<String, Any>): Call<CommonResponse>

    /**
     * Gives the total unread count and the per-channel counts of UnreadCountResponse.
     */
    @FormUrlEncoded
    @POST("/api/conversation/getUnreadCount")
    fun getUnreadCount(@FieldMap map: Map<String, Any>): Call<UnreadCountResponse>

    /**
     * Returns a GetConversationResponse, the same reply type as assignAgent.
     */
    @FormUrlEncoded
    @POST("/api/conversation/markConversation")
    fun markConversation(@FieldMap map: Map<String, Any>): Call<GetConversationResponse>

    /**
     * The agent's inbox; status (a JSON array of statuses) narrows it.
     */
    @FormUrlEncoded
    @POST("/api/conversation/getConversations")
    fun getConversations(@FieldMap map: Map<String, Any>): Call<ChatResponse<ConversationList>>

    /**
     * A conversation and its latest messages, for an agent (access_token) or a customer
     * (en_user_id with app_secret_key).
     */
    @FormUrlEncoded
    @POST("/api/conversation/getMessages")
    fun getMessages(@FieldMap map: Map<String, Any>): Call<ChatResponse<ChannelMessages>>

    /**
     * Opens the conversation of a transaction_id, made when new.
     */
    @FormUrlEncoded
    @POST("/api/conversation/createConversation")
    fun createConversation(@FieldMap map: Map<String, Any>): Call<ChatResponse<Conversation>>

    /**
     * Gives a list of BusinessTemplate inside the ChatResponse wrapper.
     */
    @FormUrlEncoded
    @POST("/api/conversation/getTemplates")
    fun getTemplates(@FieldMap map: Map<String, Any>): Call<ChatResponse<ArrayList<BusinessTemplate>>>

    @FormUrlEncoded
    @POST("/api/agent/getAgents")
    fun getAgents(@FieldMap map: Map<String, Any>): Call<GetAgentsResponse>

    @FormUrlEncoded
    @POST("/api/agent/assignAgent")
    fun assignAgent(@FieldMap map: Map<String, Any>): Call<GetConversationResponse>

    /**
     * Labels come back as Tag objects under data.tags.
     */
    @FormUrlEncoded
    @POST("/api/tags/getTags")
    fun getTags(@FieldMap map: Map<String, Any>): Call<GetTagsResponse>

    /**
     * The created label is read from data.tag of CreateTagResponse.
     */
    @FormUrlEncoded
    @POST("/api/tags/createTags")
    fun createTag(@FieldMap map: Map<String, Any>): Call<CreateTagResponse>

    /**
     * Form-encoded; updateTagsToChannel posts to the v2 path with a JSON body instead.
     */
    @FormUrlEncoded
    @POST("/api/tags/assignTagsToChannel")
    fun assignTags(@FieldMap map: Map<String, Any>): Call<AssignTagResponse>

    /**
     * Not form-encoded: the Gson converter writes the whole TagsToChannel object as the JSON
     * request body.
     */
    @POST("/api/tags/v2/assignTagsToChannel")
    fun updateTagsToChannel(@Body tagsToChannel: TagsToChannel): Call<CommonResponse>

    /**
     * The details include the campaign parameters and the channel journey.
     */
    @FormUrlEncoded
    @POST("/api/users/getUserDetails")
    fun getUserDetails(@FieldMap map: Map<String, Any>): Call<UserDetailsResponse>

    @FormUrlEncoded
    @POST("/api/users/putUserDetails")
    fun putUserDetails(@FieldMap map: Map<String, Any>): Call<FuguPutUserDetailsResponse>

    /**
     * Gives one page of shared files as AttachmentDataList entries.
     */
    @FormUrlEncoded
    @POST("/api/conversation/getAttachmentList")
    fun getAttachmentList(@FieldMap map: Map<String, Any>): Call<AttachmentResponse>

    /**
     * Gives the addresses to upload a file (and a video's thumbnail) to.
     */
    @FormUrlEncoded
    @POST("/api/conversation/uploadFile")
    fun getUploadedFile(@FieldMap map: Map<String, Any>): Call<AwsData>

    @FormUrlEncoded
    @POST("/api/conversation/createAndSendPrescription")
    fun createAndSendPrescription(@FieldMap map: Map<String, Any>): Call<PrescriptionUrlData>

    /**
     * Posts to billing/startAgentPlan. PaymentModel declares no fields, so nothing from the body
     * is kept and only the HTTP status shows the outcome.
     */
    @FormUrlEncoded
    @POST("/api/billing/startAgentPlan")
    fun uploadCardToken(@FieldMap map: Map<String, Any>): Call<PaymentModel>

    /**
     * createGroupCall and startGroupCall both give a GroupCallResponse with the channel and the
     * room.
     */
    @FormUrlEncoded
    @POST("/api/conversation/createGroupCall")
    fun createGroupCall(@FieldMap map: Map<String, Any>): Call<GroupCallResponse>

    @FormUrlEncoded
    @POST("/api/conversation/startGroupCall")
    fun startGroupCall(@FieldMap map: Map<String, Any>): Call<GroupCallResponse>

    /**
     * The conference address arrives as JitsiUrlData's data.meetUrl.
     */
    @FormUrlEncoded
    @POST("/api/conversation/joinInviteLink")
    fun joinInviteLink(@FieldMap map: Map<String, Any>): Call<JitsiUrlData>
}
