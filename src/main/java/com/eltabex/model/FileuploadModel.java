/*
 * Queues a file upload with what is needed to send it: the local path and name, the muid and index
 * of its message, and the message as JSON text. Equality uses only channelId, so indexOf(new
 * FileuploadModel(7)) returns channel 7's first entry.
 */
package com.eltabex.model;

import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A file waiting in the upload queue, with the message that carries it. Models are equal when
 * their channels are, so one built from a channel id finds the channel's first queued file.
 */
public class FileuploadModel {

    @SerializedName("channel_id")
    private int channelId;

    @SerializedName("muid")
    private String muid;

    @SerializedName("file_path")
    private String filePath;

    @SerializedName("file_name")
    private String fileName;

    @SerializedName("message_index")
    private int messageIndex;

    /**
     * Starts false until setFileUploaded(true) is called.
     */
    @SerializedName("is_file_uploaded")
    private boolean fileUploaded;

    /**
     * The message JSON as text, so that Gson stores it as plain JSON.
     */
    @SerializedName("message_object")
    private String messageObject;

    /**
     * Sets only the channel, which is all that equals and hashCode read.
     */
    public FileuploadModel(int channelId) {
        this.channelId = channelId;
    }

    /**
     * A file to queue: the message at messageIndex of the chat that carries it, under muid.
     */
    public FileuploadModel(int channelId, String muid, String filePath, String fileName, int messageIndex, JSONObject messageObject) {
        this(channelId);
        this.muid = muid;
        this.filePath = filePath;
        this.fileName = fileName;
        this.messageIndex = messageIndex;
        setMessageObject(messageObject);
    }

    public int getChannelId() {
        return channelId;
    }

    public String getMuid() {
        return muid;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public int getMessageIndex() {
        return messageIndex;
    }

    public boolean isFileUploaded() {
        return fileUploaded;
    }

    public void setFileUploaded(boolean fileUploaded) {
        this.fileUploaded = fileUploaded;
    }

    /**
     * Null when no message is stored or the stored text is not JSON.
     */
    public JSONObject getMessageObject() {
        try {
            // Parses a new JSONObject on each call, so edits to the returned object are not kept;
            // pass it to setMessageObject to store them.
            return messageObject == null ? null : new JSONObject(messageObject);
        } catch (JSONException e) {
            return null;
        }
    }

    public void setMessageObject(JSONObject messageObject) {
        // Stores the object's text form, so later changes to the caller's JSONObject do not reach
        // this model.
        this.messageObject = messageObject == null ? null : messageObject.toString();
    }

    @Override
    public boolean equals(Object o) {
        // Only channelId counts: two files of channel 7 are equal even with different paths, and a
        // HashSet would keep just one of them.
        return o instanceof FileuploadModel && channelId == ((FileuploadModel) o).channelId;
    }

    @Override
    public int hashCode() {
        return channelId;
    }
}
