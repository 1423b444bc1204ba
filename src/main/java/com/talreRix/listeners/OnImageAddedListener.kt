/*
 * Declares onImageAdded with an empty default body, so overriding it is optional.
 */
package com.talreRix.listeners

interface OnImageAddedListener {
    fun onImageAdded() {

    }
}
