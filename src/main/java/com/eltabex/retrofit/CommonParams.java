/*
 * The Builder collects fields into a HashMap of strings, and build wraps that same map, so getMap
 * exposes it for use as a request's field map.
 */
package com.eltabex.retrofit;

import java.util.HashMap;

/**
 * Form fields of a chat request, each value kept as its text.
 */
public class CommonParams {

    private final HashMap<String, String> map;

    /**
     * Takes the builder's map itself, not a copy, so adds made to the builder after build also
     * show up here.
     */
    private CommonParams(Builder builder) {
        map = builder.map;
    }

    public HashMap<String, String> getMap() {
        return map;
    }

    public static class Builder {

        private final HashMap<String, String> map = new HashMap<>();

        /**
         * Stores String.valueOf(value), so a null value is sent as "null"; a repeated key replaces
         * the earlier value.
         */
        public Builder add(String key, Object value) {
            map.put(key, String.valueOf(value));
            return this;
        }

        public CommonParams build() {
            return new CommonParams(this);
        }
    }
}
