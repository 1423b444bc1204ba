/*
 * Declares an interface without members, so it adds nothing for implementers to provide.
 */
package com.valvovo.merchant.listeners

interface OnSlotCheckedListener {
}
