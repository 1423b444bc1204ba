/*
 * Both overloads end in the three-argument one, which returns the view argument itself; name and
 * parent are accepted but not read.
 */
package com.eltabex.utils.typekit

import android.content.Context
import android.util.AttributeSet
import android.view.View

/**
 * The hook TypekitLayoutInflater passes every inflated view through. The project registers no
 * typefaces with it, so views are handed back as they were created (null stays null).
 */
class TypekitFactory {

    fun onViewCreated(view: View?, name: String?, parent: View?, context: Context, attrs: AttributeSet?): View? =
            onViewCreated(view, context, attrs)

    fun onViewCreated(view: View?, context: Context, attrs: AttributeSet?): View? = view
}
