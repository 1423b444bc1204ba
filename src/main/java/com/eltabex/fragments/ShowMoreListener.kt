/*
 * Toggles a chat option fragment's visitor info list when the show-more label is clicked. The
 * label's text, compared without case against the localized show-more string, is the only toggle
 * state. Each click therefore switches the label text and the adapter's showData flag together.
 */
package com.eltabex.fragments

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import com.eltabex.R
import com.eltabex.adapters.VisitorInfoAdapter
import com.eltabex.langs.Restring

internal class ShowMoreListener(private val fragment: ChatOptionFragment) : View.OnClickListener {
    override fun onClick(view: View) {

        // Clicks made before the fragment has an info adapter are ignored and leave the label
        // unchanged.
        if(fragment.infoAdapter != null) {
            if (fragment.requireView().findViewById<TextView>(R.id.show_more_view).text
                    .toString().equals(
                        Restring.getString(fragment.activity, R.string.show_more), ignoreCase = true)){
                fragment.requireView().findViewById<TextView>(R.id.show_more_view).setText(
                    Restring.getString(fragment.activity, R.string.show_less))

                fragment.infoAdapter?.showData(false)

                // Posting defers the scroll until after the current layout pass, so the scroll
                // view measures the content changed by showData before jumping to its bottom.
                fragment.requireView().findViewById<NestedScrollView>(R.id.scrollView).post {
                    fragment.requireView().findViewById<NestedScrollView>(
                        R.id.scrollView
                    ).fullScroll(View.FOCUS_DOWN)
                }
            }else{
                fragment.requireView().findViewById<TextView>(R.id.show_more_view).setText(
                    Restring.getString(fragment.activity, R.string.show_more))
                fragment.infoAdapter?.showData(true)
            }


        }

    }
}
