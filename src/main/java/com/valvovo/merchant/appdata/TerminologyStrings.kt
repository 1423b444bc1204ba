/*
 * Declares a single string constant, APP_NAME, inside an interface's companion object.
 */
package com.valvovo.merchant.appdata

interface TerminologyStrings {
    companion object {
        const val APP_NAME = "APP_NAME"
    }
}
