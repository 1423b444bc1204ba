/*
 * Shows a three-page onboarding pager before login. onCreate sets the layout, makes the activity
 * the click handler for skip, next and get-started, then builds the pager. Each page is a
 * TutorialItemFragment told its page through a 1-based "position" argument and added to TabAdapter
 * in order, with a dots indicator bound to the same pager. A page-change listener swaps skip/next
 * for the start button on the last page; skip and start both store the tutorial flag and move to
 * LoginSignUpActivity.
 */
package com.valvovo.merchant.tutorial

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.valvovo.merchant.R
import com.valvovo.merchant.Utility.Transition
import com.valvovo.merchant.Utility.Utils
import com.valvovo.merchant.appdata.Dependencies
import com.valvovo.merchant.homeTab.booking.TabAdapter
import com.valvovo.merchant.loginSignup.LoginSignUpActivity
import com.valvovo.merchant.structure.BaseActivity
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator

class TutorialActivity : BaseActivity(), View.OnClickListener{


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tutorial)
        // All three views must exist in activity_tutorial, since onClick dispatches on their ids.
        Utils.setOnClickListener(this, findViewById(R.id.skipTV), findViewById(R.id.nextTV),findViewById(R.id.getStartBT))
        setViewPagerAdapter()
    }



    private fun setViewPagerAdapter() {

        val adapter = TabAdapter(supportFragmentManager)


        val oneFragment = TutorialItemFragment()
        val bundle = Bundle()
        // Arguments are 1-based while pager indices are 0-based: index 2 in onPageSelected is the
        // fragment given position 3.
        bundle.putInt("position", 1)
        oneFragment.arguments = bundle


        val towFragment = TutorialItemFragment()
        val bundle1 = Bundle()
        bundle1.putInt("position", 2)
        towFragment.arguments = bundle1


        val threeFragment = TutorialItemFragment()
        val bundle2 = Bundle()
        bundle2.putInt("position", 3)
        threeFragment.arguments = bundle2




        adapter.addFragment(oneFragment, "")
        adapter.addFragment(towFragment, "")
        adapter.addFragment(threeFragment, "")
        findViewById<ViewPager>(R.id.tutorialViewpager).adapter = adapter
        // With three pages a limit of 3 keeps every fragment alive, so swiping back never
        // recreates one.
        findViewById<ViewPager>(R.id.tutorialViewpager).offscreenPageLimit = 3

        val dotsIndicator = findViewById<DotsIndicator>(R.id.dotsIndicator)
        // Bound after the adapter is set so the indicator sees three pages.
        dotsIndicator.setViewPager(findViewById<ViewPager>(R.id.tutorialViewpager))


        findViewById<ViewPager>(R.id.tutorialViewpager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // ViewPager does not fire this for the page shown at start, so the first page's button
            // visibility comes from the layout.
            override fun onPageSelected(position: Int) {
                // The last page swaps skip/next for the start button
                if (position == 2){
                    findViewById<TextView>(R.id.skipTV).visibility = View.GONE
                    findViewById<TextView>(R.id.nextTV).visibility = View.GONE
                    findViewById<Button>(R.id.getStartBT).visibility = View.VISIBLE
                }else{
                    findViewById<Button>(R.id.getStartBT).visibility = View.GONE
                    findViewById<TextView>(R.id.skipTV).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.nextTV).visibility = View.VISIBLE
                    findViewById<Button>(R.id.getStartBT).visibility = View.GONE
                }

            }
        })

    }

    override fun onClick(v: View) {
        when(v.id){
            R.id.nextTV->{
                // ViewPager clamps an index past the last page, and next is hidden there anyway.
                findViewById<ViewPager>(R.id.tutorialViewpager).setCurrentItem(findViewById<ViewPager>(R.id.tutorialViewpager).currentItem + 1)
            }
            R.id.skipTV->{
                // Skip and start share these steps: save the tutorial flag as true, then transit
                // with "signature" set to "Login".
                Dependencies.saveAppTutorial(this,true)
                val data = Bundle()
                data.putString("signature", "Login")
                Transition.Transition.transit(this, LoginSignUpActivity::class.java, true, data, true)
            }
            R.id.getStartBT->{
                Dependencies.saveAppTutorial(this,true)
                val data = Bundle()
                data.putString("signature", "Login")
                Transition.Transition.transit(this, LoginSignUpActivity::class.java, true, data, true)
            }
        }
    }
}
