/*
 * Holds sign-up form values as strings, each empty until set; Java-serializable.
 */
package com.talreRix.models.CustomerDetail

import java.io.Serializable

class SignUpUserData:Serializable {
    var firstName =""
    var lastName =""
    var userName =""
    var email =""
    var phone =""
    var password =""
    var countryCode =""
}
