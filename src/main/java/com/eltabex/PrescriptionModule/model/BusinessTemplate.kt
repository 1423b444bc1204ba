package com.eltabex.PrescriptionModule.model

import com.google.gson.annotations.SerializedName

/**
 * A prescription template: its id, its name and the fields to fill in. Both the server's
 * snake_case names and the property names are read.
 */
data class BusinessTemplate(
        @SerializedName(value = "template_id", alternate = ["templateId"]) val templateId: Int = 0,
        @SerializedName(value = "body_keys", alternate = ["bodyKeys"]) val bodyKeys: ArrayList<BodyKeys> = ArrayList(),
        @SerializedName("name") val name: String? = null
)
