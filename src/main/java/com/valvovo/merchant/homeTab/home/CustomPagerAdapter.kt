/*
 * Shows one line-graph page per entry of weekData in a ViewPager. instantiateItem inflates
 * graph_layout, fills its lineView with that week's bottom labels and data points, adds the page
 * to the pager and returns the page itself as the key object. destroyItem and isViewFromObject
 * then cast that key back to RelativeLayout, so the layout's root must be a RelativeLayout.
 */
package com.valvovo.merchant.homeTab.home

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.valvovo.merchant.R
import com.valvovo.merchant.customView.LineView

import kotlinx.android.synthetic.main.graph_layout.view.*

class CustomPagerAdapter(
    private val mContext: Context,
    val weekData: java.util.ArrayList<HomeFragment.weekByData>
) :
    PagerAdapter() {


    override fun instantiateItem(collection: ViewGroup, position: Int): Any {
        val inflater = LayoutInflater.from(mContext)
        var layout: View =
            inflater.inflate(R.layout.graph_layout, collection, false)
        layout.lineView.setDrawDotLine(true) //optional
        layout.lineView.setShowPopup(3) //optional


        // position comes from the range set by getCount, so it always indexes inside weekData.
        layout.lineView.setBottomTextList(weekData[position].numbers)
        layout.lineView.setDataList(weekData[position].daysData)




        (collection as ViewPager).addView(layout)
        return layout
    }

    override fun destroyItem(collection: ViewGroup, position: Int, view: Any) {
        (collection as ViewPager).removeView(view as RelativeLayout)
    }

    override fun getCount(): Int {
        return weekData.size
    }


    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object` as RelativeLayout

    }


}
