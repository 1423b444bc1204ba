/*
 * Gson maps each snake_case key onto a nullable property, so any key the server leaves out stays
 * null; @Expose marks every field for Gson builders that only handle exposed fields, and
 * communityId is an Int while id and personId are Strings.
 */
package com.talreRix.models.CustomerDetail

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The short profile of an account: who it is and the state of its email.
 */
class CustomerProfileData : Serializable {
    @SerializedName("id")
    @Expose
    var id: String? = null

    @SerializedName("person_id")
    @Expose
    var personId: String? = null

    @SerializedName("community_id")
    @Expose
    var communityId: Int? = null

    @SerializedName("email")
    @Expose
    var email: String? = null

    @SerializedName("given_name")
    @Expose
    var givenName: String? = null

    @SerializedName("image")
    @Expose
    var image: String? = null

    @SerializedName("email_status")
    @Expose
    var emailStatus: String? = null
}
