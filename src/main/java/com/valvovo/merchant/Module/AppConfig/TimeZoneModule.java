/*
 * Gson model for one time zone entry: an abbreviation, a display text, an offset kept as a string,
 * and a numeric id. The class adds no parsing or arithmetic; each getter returns the mapped JSON
 * value unchanged.
 */
package com.valvovo.merchant.Module.AppConfig;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TimeZoneModule {

    @SerializedName("abbr")
    @Expose
    private String abbr;
    @SerializedName("text")
    @Expose
    private String text;
    @SerializedName("offset")
    @Expose
    private String offset;
    @SerializedName("timezone_abbr_id")
    @Expose
    private int timezoneAbbrId;

    public int getTimezoneAbbrId() {
        return timezoneAbbrId;
    }

    public void setTimezoneAbbrId(int timezoneAbbrId) {
        this.timezoneAbbrId = timezoneAbbrId;
    }

    public String getAbbr() {
        return abbr;
    }

    public void setAbbr(String abbr) {
        this.abbr = abbr;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getOffset() {
        return offset;
    }

    public void setOffset(String offset) {
        this.offset = offset;
    }

}
