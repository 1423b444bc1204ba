/*
 * Builds an ordered map of OkHttp RequestBody parts for multipart uploads, turning plain values
 * into text bodies and files into bodies typed by their MIME type.
 */
package com.valvovo.merchant.retrofit2

import java.io.File

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody

class MultipartParams private constructor(builder: MultipartParams.Builder) {
    val map: LinkedHashMap<String, RequestBody>

    init {
        map = builder.map
    }

    class Builder {
        internal var map: LinkedHashMap<String, RequestBody> = LinkedHashMap()

        fun add(key: String, value: Any?): Builder {
            // Null values are skipped and the key is left out.
            if (value == null) return this
            map[key] = RetrofitUtils.getRequestBodyFromString(value.toString())

            return this
        }

        fun addFile(key: String, mFile: File?): Builder {
            if (mFile == null) return this
            val mimeType = RetrofitUtils.getMimeType(mFile)

            // toMediaTypeOrNull yields null for an unparsable type, giving a body without a
            // content type.
            map[key] = RequestBody.create(mimeType.toMediaTypeOrNull(), mFile)
            return this
        }

        fun build(): MultipartParams {

            return MultipartParams(this)
        }
    }
}
