/*
 * Builds one product-detail row from a single inflated layout that holds a title, a chip list, an
 * expandable description and a plain text line. Each render method sets the title, makes its own
 * section visible, fills it and returns the same view, so two render calls on one instance leave
 * both sections visible. Description rendering also wires the view more / view less toggle through
 * setReadMore. The text, number and date renders run the same steps.
 */
package com.valvovo.merchant.customView.ProductDetailCustomView

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import at.blogc.android.views.ExpandableTextView

import com.valvovo.merchant.Module.poduct.CustomFieldValue
import com.valvovo.merchant.R
import com.valvovo.merchant.customView.chipview.FlowLayout
import com.valvovo.merchant.customView.chipview.TagAdapter
import com.valvovo.merchant.customView.chipview.TagFlowLayout

class DetailsCustomeFields(var context: Context) {

    private var view: View =
        LayoutInflater.from(context).inflate(R.layout.product_detail_layout, null)

    val descriptionTV = view.findViewById<ExpandableTextView>(com.dietbuddy.expert.R.id.descriptionTV)
    val titleTV = view.findViewById<TextView>(com.dietbuddy.expert.R.id.titleTV)
    val chiplayout = view.findViewById<TagFlowLayout>(com.dietbuddy.expert.R.id.chiplayout)
    val descriptionRL = view.findViewById<RelativeLayout>(com.dietbuddy.expert.R.id.descriptionRL)
    val textfieldTV = view.findViewById<TextView>(R.id.textfieldTV)
    val readMore = view.findViewById<TextView>(com.dietbuddy.expert.R.id.readMore)
    val arrow = view.findViewById<ImageView>(com.dietbuddy.expert.R.id.arrow)
    fun renderCheckBoxFields(
        customFieldValue: CustomFieldValue,
        finalValueList: ArrayList<String>?
    ): View {
        titleTV.text = customFieldValue.cname
        chiplayout.visibility = View.VISIBLE
        chiplayout.setMaxSelectCount(10)
        chiplayout.adapter = object : TagAdapter<String?>(
            finalValueList
        ) {
            override fun getView(
                mFlowLayout: FlowLayout?,
                position: Int,
                text: String?
            ): View {
                // Inflated against mFlowLayout with attachToRoot false, so the chip gets layout
                // params for that parent while the adapter returns it unattached.
                val view = LayoutInflater.from(context).inflate(
                    R.layout.chip_layout,
                    mFlowLayout, false
                )
                val textview = view.findViewById<TextView>(R.id.textview)
                textview.text = text
                return view
            }

        }
        return view
    }

    private fun setReadMore() {   // toggles the description and shows the toggle only for two or more lines

        // setOnClickListener replaces any earlier listener, so calling renderDescription again
        // does not stack handlers. When collapsed the arrow sits at rotation 0 with "view more";
        // when expanded it sits at -90 with "view less".
        readMore.setOnClickListener {
            if (descriptionTV.isExpanded) {
                descriptionTV.collapse()
                arrow.rotation = 0f
                readMore.text = "view more"
            } else {
                arrow.rotation = -90f
                descriptionTV.expand()
                readMore.text = "view less"
            }


        }
        // decide whether the "view more" toggle is needed
        descriptionTV.post(Runnable {

            // The check is posted because lineCount stays 0 until the TextView has been laid out.
            // After layout, text wrapping to three lines shows both toggle and arrow, and a single
            // line hides both.
            if (descriptionTV.lineCount >= 2) {
                readMore.visibility = View.VISIBLE
                arrow.visibility = View.VISIBLE

            } else {
                arrow.visibility = View.GONE
                readMore.visibility = View.GONE
            }
        })
    }

    fun renderDescription(customFieldValue: CustomFieldValue): View {
        titleTV.text = customFieldValue.cname
        descriptionRL.visibility = View.VISIBLE
        // If finalValue is null, the description shows the text "null" rather than failing.
        descriptionTV.text = customFieldValue.finalValue?.get(0)
            .toString().trim()
        // Called after the text is set so that the posted line count measures this description.
        setReadMore()
        return view

    }

    fun renderTextField(customFieldValue: CustomFieldValue): View {
        titleTV.text = customFieldValue.cname
        textfieldTV.visibility = View.VISIBLE
        // Throws NullPointerException if finalValue is null; the first entry is trimmed, so " 42 "
        // shows as "42".
        textfieldTV.text = customFieldValue.finalValue!![
            0
        ].toString().trim()
        return view
    }

    /**
     * Same steps as renderTextField, with the same behaviour on null or empty finalValue.
     */
    fun renderNuberField(customFieldValue: CustomFieldValue): View {
        titleTV.text = customFieldValue.cname
        textfieldTV.visibility = View.VISIBLE
        textfieldTV.text = customFieldValue.finalValue!![
            0
        ].toString().trim()
        return view
    }

    /**
     * Same steps as renderTextField; the date string is shown as stored, without any formatting.
     */
    fun renderDateField(customFieldValue: CustomFieldValue): View {
        titleTV.text = customFieldValue.cname
        textfieldTV.visibility = View.VISIBLE
        textfieldTV.text = customFieldValue.finalValue!![
            0
        ].toString().trim()
        return view
    }
}
