/*
 * Holds the reply that hands out storage addresses for a file upload. Every property has a
 * default, so an absent key leaves null, or 0 for statusCode. Data keeps the upload and read
 * addresses for the file and its thumbnail.
 */
package com.eltabex.aws

/**
 * Reply of /api/conversation/uploadFile: url and thumbnail_url are the pre-signed addresses to PUT
 * the file and its video thumbnail to; source_url and thumbnail_source_url are where they can be
 * read afterwards.
 */
data class AwsData(var statusCode: Int = 0, var message: String? = null, var data: Data? = null) {

    data class Data(
            var url: String? = null,
            var source_url: String? = null,
            var thumbnail_url: String? = null,
            var thumbnail_source_url: String? = null,
            var thumbnail_file_name: String? = null
    )
}
