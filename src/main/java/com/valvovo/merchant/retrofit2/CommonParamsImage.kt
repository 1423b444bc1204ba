/*
 * Collects parameters of any type in insertion order via a LinkedHashMap, logging them on build;
 * the result shares the builder's map.
 */
package com.valvovo.merchant.retrofit2

import com.valvovo.merchant.Utility.Utils

class CommonParamsImage private constructor(builder: Builder) {
    val map: LinkedHashMap<String, Any>

    init {
        map = builder.map
    }

    class Builder {

        internal var map: LinkedHashMap<String, Any> = LinkedHashMap()

        /**
         * A repeated key overwrites its value but keeps its first position.
         */
        public fun add(key: String, value: Any): CommonParamsImage.Builder {
            map[key] = value
            return this
        }

        fun build(): CommonParamsImage {
            Utils.logRequestBody(map)
            return CommonParamsImage(this)
        }
    }
}
