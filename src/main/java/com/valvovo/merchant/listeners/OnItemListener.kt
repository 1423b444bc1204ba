package com.valvovo.merchant.listeners

import com.talreRix.Utility.placeapi.Predictions

/**
 * Receives the chosen address prediction, which may be null.
 */
interface OnItemListener {
    fun onAddressSelected(prediction: Predictions)
}
