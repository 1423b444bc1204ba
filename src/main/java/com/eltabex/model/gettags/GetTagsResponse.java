/*
 * Gson maps the reply's data.tags into Tag objects, which compare by id. getData and getTags
 * return null when those keys are missing.
 */
package com.eltabex.model.gettags;

import com.eltabex.model.LoginResponse.Tag;

import java.util.ArrayList;

/**
 * Every label of the business.
 */
public class GetTagsResponse {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {

        private ArrayList<Tag> tags;

        public ArrayList<Tag> getTags() {
            return tags;
        }
    }
}
