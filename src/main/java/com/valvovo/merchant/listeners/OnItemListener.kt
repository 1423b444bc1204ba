package com.valvovo.merchant.listeners

import com.talreRix.Utility.placeapi.Predictions

/**
 * Receives the chosen address prediction.
 */
interface OnItemListener {
    fun onAddressSelected(prediction: Predictions)
}
