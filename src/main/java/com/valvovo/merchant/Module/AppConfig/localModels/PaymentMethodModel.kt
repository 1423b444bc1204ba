/*
 * Holds a payment method's label and id, plus a flag for list selection.
 */
package com.valvovo.merchant.Module.AppConfig.localModels

class PaymentMethodModel {
    var method: String = ""
    var id: String = ""
    var isSelected: Boolean = false
}
