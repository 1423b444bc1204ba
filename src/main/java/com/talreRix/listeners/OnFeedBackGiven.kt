/*
 * Declares an interface with no members, so implementing it requires no methods.
 */
package com.talreRix.listeners

interface OnFeedBackGiven {

}
