/*
 * Immutable event value pairing an event type code with the clicked button's code.
 */
package com.eltabex.eventbus

data class ButtonClick(val eventType: Int, val buttonClicked: Int)
