/*
 * Collects request parameters through a chained Builder, as strings in map or raw objects in
 * objMap; build and buildObj each log only their own map. The result holds the builder's map
 * instances, not copies.
 */
package com.valvovo.merchant.retrofit2

import com.valvovo.merchant.Utility.Utils

class CommonParams private constructor(builder: Builder) {
    val map: HashMap<String, String>
    val objMap: HashMap<String, Any>


    init {
        map = builder.map
        objMap = builder.objMap
    }

    class Builder {

        internal var map: HashMap<String, String> = HashMap()

        internal var objMap: HashMap<String, Any> = HashMap()


        /**
         * Stores value.toString(); a repeated key replaces the earlier entry.
         */
        fun add(key: String, value: Any): CommonParams.Builder {
            map[key] = value.toString()
            return this
        }

        fun addObj(key: String, value: Any): CommonParams.Builder {
            objMap[key] = value
            return this
        }


        fun build(): CommonParams {
            Utils.logRequestBody(map)
            return CommonParams(this)
        }

        fun buildObj(): CommonParams {
            Utils.logRequestBody(objMap)
            return CommonParams(this)
        }
    }
}
