/*
 * Gson reads data.tag of the reply into fields named after the keys. getData returns null when
 * data is absent.
 */
package com.eltabex.model.create_tag;

import com.eltabex.model.LoginResponse.Tag;

/**
 * Reply of creating a label: the new label.
 */
public class CreateTagResponse {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {

        private Tag tag;

        public Tag getTag() {
            return tag;
        }
    }
}
