/*
 * One tutorial page: inflates fragment_tutorial_item, and once the activity exists reads the
 * "position" argument and fills the image, header and description for page 1, 2 or 3. Any other
 * value leaves the layout's defaults.
 */
package com.valvovo.merchant.tutorial

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.valvovo.merchant.R
import com.valvovo.merchant.structure.BaseFragment

class TutorialItemFragment : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return   inflater.inflate(R.layout.fragment_tutorial_item, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Arguments are mandatory; TutorialActivity supplies one bundle per page, and a fragment
        // without them throws here.
        val bundle = arguments ?: throw NullPointerException()
        // getInt returns 0 for a missing key, which matches no branch below.
        val position = bundle.getInt("position")

        if (position == 1){
            // requireView() is valid here because onActivityCreated runs after onCreateView
            // returned the inflated view.
            requireView().findViewById<ImageView>(R.id.turotialimage).setImageResource(R.drawable.img_1)
            requireView().findViewById<TextView>(R.id.headerTV).text = getString(R.string.tutorial_header_one)
            requireView().findViewById<TextView>(R.id.descTV).text = getString(R.string.tutorial_des_one)

        }else if ( position == 2){
            requireView().findViewById<ImageView>(R.id.turotialimage).setImageResource(R.drawable.img_2)
            requireView().findViewById<TextView>(R.id.headerTV).text = getString(R.string.tutorial_header_two)
            requireView().findViewById<TextView>(R.id.descTV).text = getString(R.string.tutorial_des_two)

        }else if ( position == 3){
            requireView().findViewById<ImageView>(R.id.turotialimage).setImageResource(R.drawable.img_3)
            requireView().findViewById<TextView>(R.id.headerTV).text = getString(R.string.tutorial_header_three)
            requireView().findViewById<TextView>(R.id.descTV).text = getString(R.string.tutorial_des_three)
        }

    }
}
