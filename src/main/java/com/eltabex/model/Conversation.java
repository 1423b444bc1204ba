/*
 * Carries one chat channel between screens and from the server, mapped by Gson from snake_case
 * keys. The numbers are boxed Integers, so a missing key reads as null and callers must check
 * before unboxing. tags starts as an empty list when the key is absent.
 */
package com.eltabex.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A chat channel as the chat screens pass it to each other (Gson-encoded in the "conversation"
 * extra). Channel id -1 marks a channel still to be created.
 */
public class Conversation {

    /**
     * chat_type of a one-to-one chat between two agents.
     */
    private static final int ONE_TO_ONE = 2;

    /**
     * Null when the JSON has no channel_id, which is distinct from -1, the mark of a channel still
     * to be created.
     */
    @SerializedName("channel_id")
    private Integer channelId;

    @SerializedName("channel_name")
    private String channelName;

    @SerializedName("status")
    private Integer status;

    /**
     * The ids are boxed, so compare them with equals rather than ==, since Integer identity holds
     * only for small cached values.
     */
    @SerializedName("agent_id")
    private Integer agentId;

    @SerializedName("user_id")
    private Integer userId;

    @SerializedName("user_unique_key")
    private String userUniqueKeys;

    @SerializedName("label")
    private String label;

    /**
     * Null, not 0, when the server sends no count.
     */
    @SerializedName("unread_count")
    private Integer unreadCount;

    /**
     * The raw chat_type code, read through getChatType, which only tells whether it equals 2.
     */
    @SerializedName("chat_type")
    private Integer chatType;

    /**
     * The customer's name, as the inbox lists the conversation.
     */
    @SerializedName("full_name")
    private String fullName;

    /**
     * The text of the latest message, as the inbox lists the conversation.
     */
    @SerializedName("message")
    private String message;

    /**
     * The tags on the conversation, as the chat server lists them.
     */
    @SerializedName("tags")
    private ArrayList<TagData> tags = new ArrayList<>();

    public Integer getChannelId() {
        return channelId;
    }

    public void setChannelId(Integer channelId) {
        this.channelId = channelId;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getAgentId() {
        return agentId;
    }

    public void setAgentId(Integer agentId) {
        this.agentId = agentId;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public String getUserUniqueKeys() {
        return userUniqueKeys;
    }

    public void setUserUniqueKeys(String userUniqueKeys) {
        this.userUniqueKeys = userUniqueKeys;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public Integer getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(Integer unreadCount) {
        this.unreadCount = unreadCount;
    }

    public String getFullName() {
        return fullName;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Returns the live list, so adding to it changes this conversation.
     */
    public ArrayList<TagData> getTags() {
        return tags;
    }

    /**
     * Whether this is a one-to-one chat between agents, which has no customer side.
     */
    public Boolean getChatType() {
        // Null and other codes both give false; chat_type 2 gives true and 1 gives false. The ==
        // unboxes chatType, so the null check must come first.
        return chatType != null && chatType == ONE_TO_ONE;
    }

    public void setChatType(Integer chatType) {
        this.chatType = chatType;
    }
}
