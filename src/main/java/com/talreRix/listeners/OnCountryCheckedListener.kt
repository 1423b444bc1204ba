/*
 * Declares a callback that receives a nullable list of nullable Country items.
 */
package com.talreRix.listeners

import com.mukesh.countrypicker.Country

import java.util.ArrayList

interface OnCountryCheckedListener {
       fun onCountryChecked(mArrayItems:ArrayList<Country?>?)

    }
