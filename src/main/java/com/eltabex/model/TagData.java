/*
 * This label travels between screens through Android's Parcel and is read from JSON by Gson. Every
 * field is kept as a string, the id included. writeToParcel writes fields in the same order
 * CREATOR reads them back, so the two must always change together.
 */
package com.eltabex.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A label on a channel, as the chat screen passes it in the "tag_data" extra. Labels are equal
 * when their ids are, so one built from an id alone finds the full one in a list.
 */
public class TagData implements Parcelable {

    @SerializedName("tag_id")
    private String tag_id;

    @SerializedName("tag_name")
    private String tag_name;

    @SerializedName("color_code")
    private String color_code;

    @SerializedName("is_enabled")
    private String is_enabled;

    public TagData() {
    }

    public TagData(String tag_id) {
        this.tag_id = tag_id;
    }

    public String getTag_id() {
        return tag_id;
    }

    public void setTag_id(String tag_id) {
        this.tag_id = tag_id;
    }

    public String getTag_name() {
        return tag_name;
    }

    public void setTag_name(String tag_name) {
        this.tag_name = tag_name;
    }

    public String getColor_code() {
        return color_code;
    }

    public void setColor_code(String color_code) {
        this.color_code = color_code;
    }

    public void setIs_enabled(String is_enabled) {
        this.is_enabled = is_enabled;
    }

    @Override
    public boolean equals(Object o) {
        // Compares the tag_id strings only, so "7" and "07" are different labels and two labels
        // with null ids are equal.
        return o instanceof TagData && java.util.Objects.equals(tag_id, ((TagData) o).tag_id);
    }

    @Override
    public int hashCode() {
        // Hashes tag_id alone, giving 0 when it is null, to match equals.
        return java.util.Objects.hashCode(tag_id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes id, name, colour and enabled flag in this fixed order. A null string is written
        // as null and read back as null.
        dest.writeString(tag_id);
        dest.writeString(tag_name);
        dest.writeString(color_code);
        dest.writeString(is_enabled);
    }

    public static final Creator<TagData> CREATOR = new Creator<TagData>() {
        @Override
        public TagData createFromParcel(Parcel in) {
            // Reads the id first through the id constructor, then the other three fields in the
            // order they were written.
            TagData data = new TagData(in.readString());
            data.tag_name = in.readString();
            data.color_code = in.readString();
            data.is_enabled = in.readString();
            return data;
        }

        @Override
        public TagData[] newArray(int size) {
            return new TagData[size];
        }
    };
}
