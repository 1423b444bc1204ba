package com.eltabex.PrescriptionModule.model.PrescriptionUrlData

import java.io.Serializable

/**
 * Reply of /api/conversation/createAndSendPrescription, handed back to the chat as an Intent
 * extra; data.url is the created prescription.
 */
data class PrescriptionUrlData(var statusCode: Int = 0, var message: String? = null, var data: Data? = null) : Serializable {

    data class Data(var url: String? = null) : Serializable
}
