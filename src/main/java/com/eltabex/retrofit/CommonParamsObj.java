/*
 * Same builder shape as CommonParams, but each value is kept as given, so a null value reaches the
 * map as null rather than the text "null".
 */
package com.eltabex.retrofit;

import java.util.HashMap;
import java.util.Map;

/**
 * Fields of a chat request whose values keep their own types.
 */
public class CommonParamsObj {

    private final HashMap<String, Object> map;

    private CommonParamsObj(Builder builder) {
        // Holds the builder's own map, so later adds to that builder also show up here.
        map = builder.map;
    }

    public HashMap<String, Object> getMap() {
        return map;
    }

    public static class Builder {

        private final HashMap<String, Object> map = new HashMap<>();

        public Builder add(String key, Object value) {
            map.put(key, value);
            return this;
        }

        public Builder addAll(Map<String, ?> values) {
            // Copies every entry of values; its keys replace ones already added, and later add
            // calls replace its entries.
            map.putAll(values);
            return this;
        }

        public CommonParamsObj build() {
            return new CommonParamsObj(this);
        }
    }
}
