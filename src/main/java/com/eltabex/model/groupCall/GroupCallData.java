/*
 * A plain holder filled through setters, with no JSON mapping. Its room title, room unique id and
 * audio switch line up with the fields that GroupCallResponse's data and custom data carry.
 * channelId is boxed and stays null until it is set, so unboxing it needs a check.
 */
package com.eltabex.model.groupCall;

/**
 * A started group call session, kept under its transaction id so that the call can be rejoined
 * and ended later.
 */
public class GroupCallData {

    private String transactionId;
    private Long channelId;
    /**
     * Stays 0 until setCallType is called, and 0 is neither call type.
     */
    private int callType;
    private String muid;
    private int isAudioEnable;
    private String roomTitle;
    private String roomUniqueId;

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public Long getChannelId() {
        return channelId;
    }

    public void setChannelId(Long channelId) {
        this.channelId = channelId;
    }

    /**
     * 1 for a video call, 2 for an audio call.
     */
    public int getCallType() {
        return callType;
    }

    public void setCallType(int callType) {
        this.callType = callType;
    }

    public void setMuid(String muid) {
        this.muid = muid;
    }

    public int getIsAudioEnable() {
        return isAudioEnable;
    }

    public void setIsAudioEnable(int isAudioEnable) {
        this.isAudioEnable = isAudioEnable;
    }

    public String getRoomTitle() {
        return roomTitle;
    }

    public void setRoomTitle(String roomTitle) {
        this.roomTitle = roomTitle;
    }

    public String getRoomUniqueId() {
        return roomUniqueId;
    }

    public void setRoomUniqueId(String roomUniqueId) {
        this.roomUniqueId = roomUniqueId;
    }
}
