/*
 * Holds a listing response read by Gson. Three fields are bound by @SerializedName with @Expose,
 * and the two banner fields are bound by their field names. Serializable lets instances go through
 * Java serialization, so any Listing value must also be Serializable or writing it fails.
 */
package com.valvovo.merchant.Module.AppConfig.PostListingLocalResponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PostListingResponse implements Serializable {

    @SerializedName("community_id")
    @Expose
    private String communityId;
    @SerializedName("listing")
    @Expose
    private Listing listing;

    @SerializedName("person_id")
    @Expose
    private String personId;

    public String getCommunityId() {
        return communityId;
    }

    public void setCommunityId(String communityId) {
        this.communityId = communityId;
    }

    public String getPersonId() {
        return personId;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public Listing getListing() {
        return listing;
    }

    public void setListing(Listing listing) {
        this.listing = listing;
    }

    /**
     * These two public fields have no annotations, so Gson maps the JSON keys banner_url and
     * banner_redirection_url to them by name, and a Gson built with
     * excludeFieldsWithoutExposeAnnotation skips them.
     */
    public String banner_url;
    public String banner_redirection_url;

    public String getBanner_url() {
        return banner_url;
    }

    public void setBanner_url(String banner_url) {
        this.banner_url = banner_url;
    }

    public String getBanner_redirection_url() {
        return banner_redirection_url;
    }

    public void setBanner_redirection_url(String banner_redirection_url) {
        this.banner_redirection_url = banner_redirection_url;
    }
}
