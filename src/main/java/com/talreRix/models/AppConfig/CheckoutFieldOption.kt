/*
 * Serializable, so the selection flag travels with the option through Java serialization.
 */
package com.talreRix.models.AppConfig

import java.io.Serializable

/**
 * One option of a checkout field; isSelected is client-side state and starts false.
 */
class CheckoutFieldOption : Serializable {
    var isSelected: Boolean = false
}
