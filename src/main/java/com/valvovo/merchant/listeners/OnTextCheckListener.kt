/*
 * Single-method callback that hands the implementer a list of CustomFieldOption values.
 */
package com.valvovo.merchant.listeners

import com.talreRix.models.AppConfig.CustomFieldOption

import java.util.ArrayList

interface OnTextCheckListener{
    fun onItemCheck(customFieldOptions:ArrayList<CustomFieldOption>)
}
