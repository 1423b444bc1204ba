/*
 * Gathers keyed values as RequestBody entries through a builder, then wraps that builder's map.
 */
package com.talreRix.retrofit2

import com.valvovo.merchant.retrofit2.RetrofitUtils
import okhttp3.RequestBody

class RequestBodyParams private constructor(builder: Builder) {
    val map: HashMap<String, RequestBody>

    class Builder {
        internal var map = HashMap<String, RequestBody>()

        fun add(key: String, value: Any): Builder {
            // Values pass through toString; a repeated key replaces the earlier entry.
            map[key] = RetrofitUtils.getRequestBodyFromString(value.toString())
            return this
        }

        fun build(): RequestBodyParams {
            return RequestBodyParams(this)
        }
    }

    init {
        // Shares the builder's map, so later add calls still change this object.
        map = builder.map
    }
}
