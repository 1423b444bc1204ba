/*
 * Gson maps each JSON key to a field. The only constructor builds date header rows; message rows
 * come from Gson, which fills fields without calling that constructor. Header rows carry only
 * sentAtUtc and dateView, so their other fields stay null or 0. Status, upload, expiry and the
 * local and remote file addresses have setters, so a stored message can be updated in place.
 */
package com.eltabex.model;

import com.google.gson.annotations.SerializedName;

/**
 * A chat message as the SDK keeps it locally and the server sends it. A date view is a header row
 * whose sentAtUtc holds the local date it heads. message_type 1 is text, 10 an image, 11 a file.
 */
public class Message {

    @SerializedName("muid")
    private String muid;

    @SerializedName("message")
    private String message;

    @SerializedName("message_type")
    private int messageType;

    /**
     * Boxed Long, so it is null on header rows and whenever the reply omits user_id.
     */
    @SerializedName("user_id")
    private Long userId;

    @SerializedName("full_name")
    private String fullName;

    @SerializedName("image_url")
    private String imageUrl;

    @SerializedName("file_name")
    private String fileName;

    @SerializedName("document_type")
    private String documentType;

    @SerializedName("date_time")
    private String sentAtUtc;

    /**
     * Read as a JSON boolean; false for every server message that lacks the key.
     */
    @SerializedName("is_date_view")
    private boolean dateView;

    @SerializedName("message_status")
    private int messageStatus;

    @SerializedName("upload_status")
    private int uploadStatus;

    /**
     * An int flag rather than a boolean, and written only through setIsMessageExpired.
     */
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

    /**
     * Sets only the time and the header flag. messageType stays 0, so a header row matches none of
     * the types 1, 10 or 11.
     */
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

    public String getMuid() {
        return muid;
    }

    public String getMessage() {
        return message;
    }

    public int getMessageType() {
        return messageType;
    }

    public Long getUserId() {
        return userId;
    }

    public String getFullName() {
        return fullName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getFileName() {
        return fileName;
    }

    public String getDocumentType() {
        return documentType;
    }

    public int getMessageStatus() {
        return messageStatus;
    }

    public String getUrl() {
        return url;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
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
