/*
 * Gson maps this label from JSON into boxed fields, so any key missing from the reply stays null.
 * The setters let a caller build a label locally or change one in place.
 */
package com.eltabex.model.LoginResponse;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * A conversation label. status is 1 when the label is on the channel and 0 when it is not. Two
 * tags are equal when their ids are, so a tag built from an id alone finds the full one in a list.
 */
public class Tag {

    @SerializedName("tag_id")
    private Integer tagId;

    @SerializedName("tag_name")
    private String tagName;

    @SerializedName("status")
    private Integer status;

    @SerializedName("color_code")
    private String colorCode;

    public Tag() {
    }

    public Tag(Integer tagId) {
        this.tagId = tagId;
    }

    public Integer getTagId() {
        return tagId;
    }

    public void setTagId(Integer tagId) {
        this.tagId = tagId;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getColorCode() {
        return colorCode;
    }

    public void setColorCode(String colorCode) {
        this.colorCode = colorCode;
    }

    @Override
    public boolean equals(Object o) {
        // A null id equals only another null id. Name, colour and status are ignored, so contains
        // or indexOf on a list of full tags matches new Tag(5) to the tag whose id is 5.
        return o instanceof Tag && Objects.equals(tagId, ((Tag) o).tagId);
    }

    @Override
    public int hashCode() {
        // Hashes the id alone to stay consistent with equals; a null id hashes to 0.
        return Objects.hashCode(tagId);
    }
}
