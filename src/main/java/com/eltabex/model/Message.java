package com.eltabex.model;

import com.google.gson.annotations.SerializedName;

/**
 * A chat message as the SDK keeps it locally. A date view is a header row whose sentAtUtc holds
 * the local date it heads.
 */
public class Message {

    @SerializedName("date_time")
    private String sentAtUtc;

    @SerializedName("is_date_view")
    private boolean dateView;

    @SerializedName("message_status")
    private int messageStatus;

    @SerializedName("upload_status")
    private int uploadStatus;

    @SerializedName("is_message_expired")
    private int isMessageExpired;

    @SerializedName("local_image_path")
    private String localImagePath;

    @SerializedName("file_url")
    private String fileUrl;

    @SerializedName("url")
    private String url;

    @SerializedName("thumbnail_url")
    private String thumbnailUrl;

    public Message(String sentAtUtc, boolean dateView) {
        this.sentAtUtc = sentAtUtc;
        this.dateView = dateView;
    }

    public String getSentAtUtc() {
        return sentAtUtc;
    }

    public boolean isDateView() {
        return dateView;
    }

    public void setMessageStatus(int messageStatus) {
        this.messageStatus = messageStatus;
    }

    public void setUploadStatus(int uploadStatus) {
        this.uploadStatus = uploadStatus;
    }

    public void setIsMessageExpired(int isMessageExpired) {
        this.isMessageExpired = isMessageExpired;
    }

    public void setLocalImagePath(String localImagePath) {
        this.localImagePath = localImagePath;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }
}
