/*
 * Plain mutable state for one image entry in a list, filled in by code rather than by Gson.
 */
package com.valvovo.merchant.Module.AppConfig

import com.valvovo.merchant.appdata.Constants

class ImageListItem {
    var fileName = ""
    var imageUrl = ""
    var isFirstImage: Boolean = false
    var imageID: Int = 0
    var caption = ""
    var serverUrl = ""
    var event: Constants.ActionEvent? = null
    var isEditlist = false
    var position = 0
}
