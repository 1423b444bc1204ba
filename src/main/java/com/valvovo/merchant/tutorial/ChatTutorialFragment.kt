/*
 * Shows an onboarding tutorial as a frameless dialog with a transparent background, stepping
 * through profile, posts and chat pages, and records it as seen when the user finishes, skips or
 * presses back. tutorialNomber holds the current step: onClick changes it and setTutorialData
 * redraws the shared views (image, title, three text lines, step counter, highlighted tab) for
 * that step. How many steps exist depends on the customer info's allowExpertsToAddFeeds and
 * feedsCount and on appConfig.marketPlaceType, which are read again on each click and redraw.
 * appConfig must be assigned in onViewCreated before the first redraw, because rendering reads it.
 */
package com.valvovo.merchant.tutorial

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.DialogFragment

import com.valvovo.merchant.Module.AppConfig.AppConfig
import com.valvovo.merchant.R
import com.valvovo.merchant.Utility.Utils
import com.valvovo.merchant.appdata.Dependencies

import kotlinx.android.synthetic.main.fragment_chat_tutorial.*

class ChatTutorialFragment : DialogFragment(), View.OnClickListener {

    // Set in onViewCreated; setTutorialData and onClick both read marketPlaceType from it, so
    // neither may run before that assignment.
    private lateinit var appConfig: AppConfig
    // Current step, starting at 1; setTutorialData only handles 1, 2 and 3 and has no else branch,
    // so any other value leaves the views as they were.
    var tutorialNomber: Int = 1
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The theme passed here is what this.theme returns in onCreateDialog, so the custom Dialog
        // is built with it.
        setStyle(STYLE_NO_FRAME, R.style.AppTheme)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Lets the layout's own shapes show instead of the default dialog window background.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return inflater.inflate(R.layout.fragment_chat_tutorial, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Utils.setOnClickListener(this, skipTV, previousTV, nextBT)
        // Must come before setTutorialData below, which reads appConfig.marketPlaceType.
        appConfig = Dependencies.getConfig(activity!!)
        setTutorialData(tutorialNomber)
        postsTV.text = appConfig.postsLabel

        // If experts cannot add feeds, the posts tab shows when feedsCount is above zero or unset.
        // Otherwise it is removed and the bar weight drops to 4 so the other tabs fill the space.
        if (!Dependencies.getCustomerInfo(activity!!)!!.data!!.allowExpertsToAddFeeds!!) {
            // feedsCount 3 gives true, null gives null (not false) and shows the tab, and only 0
            // gives false and takes the else branch.
            if (Dependencies.getCustomerInfo(activity!!)!!.data!!.feedsCount?.let { it > 0 } != false) {
                postRL.visibility = View.VISIBLE
            } else {
                bottomBarLL.weightSum = 4f
                postRL.visibility = View.GONE
            }

        }

    }


    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)


    }

    override fun onClick(view: View?) {
        when (view!!.id) {

            // Each press either moves forward one step or saves the tutorial as seen and
            // dismisses; marketPlaceType 2 ends the general flow after two steps, and other types
            // end it after three.
            com.dietbuddy.expert.R.id.nextBT -> {
                if (!Dependencies.getCustomerInfo(activity!!)!!.data!!.allowExpertsToAddFeeds!!) {
                   val feedsCount =  Dependencies.getCustomerInfo(activity!!)!!.data!!.feedsCount
                   // Short flow when experts cannot add feeds and feedsCount is exactly 0: step 1
                   // goes on to the chat page only if marketPlaceType is not 2, and any later step
                   // finishes.
                   if(feedsCount!=null && feedsCount==0){
                       if (tutorialNomber == 1) {
                           if (appConfig.marketPlaceType != 2) {
                               tutorialNomber += 1
                               setTutorialData(tutorialNomber)
                           } else {
                               Dependencies.saveHomeTutorial(activity!!, true)
                               dismiss()
                           }
                       } else {
                           Dependencies.saveHomeTutorial(activity!!, true)
                           dismiss()
                       }
                       // Stops the general step logic below from advancing a second time.
                       return
                   }
                }

                // General flow: step 3 always finishes, step 2 finishes only for marketPlaceType
                // 2, and step 1 always advances.
                if (tutorialNomber == 3) {

                    Dependencies.saveHomeTutorial(activity!!, true)
                    dismiss()
                } else {
                    if (tutorialNomber == 2) {
                        if (appConfig.marketPlaceType == 2) {
                            Dependencies.saveHomeTutorial(activity!!, true)
                            dismiss()
                        } else {
                            tutorialNomber += 1
                            setTutorialData(tutorialNomber)
                        }
                    } else {
                        tutorialNomber += 1
                        setTutorialData(tutorialNomber)
                    }

                }
            }
            com.dietbuddy.expert.R.id.previousTV -> {
                // previousTV is hidden on step 1 by setTutorialData, so through the UI this only
                // runs from step 2 or 3.
                tutorialNomber -= 1
                setTutorialData(tutorialNomber)
            }
            com.dietbuddy.expert.R.id.skipTV ->{
                // Skipping counts as seen, the same as finishing.
                Dependencies.saveHomeTutorial(activity!!, true)
                dismiss()

            }

        }
    }

    // Redraws every shared view for the given step, setting visibilities each time so that moving
    // back or forward clears whatever the previous step showed.
    private fun setTutorialData(number: Int) {
        when (number) {
            1 -> {
                // Marks the short flow (experts cannot add feeds and feedsCount is 0), so the
                // general step text below is skipped.
                var chk = false
                if (!Dependencies.getCustomerInfo(activity!!)!!.data!!.allowExpertsToAddFeeds!!) {
                  val feedsCount =  Dependencies.getCustomerInfo(activity!!)!!.data!!.feedsCount
                    if(feedsCount!=null && feedsCount==0) {
                        chk = true
                        // For marketPlaceType 2 the short flow has only this one step; otherwise
                        // it continues to the chat page as step 2 of 2.
                        if (appConfig.marketPlaceType == 2) {
                            nextBT.text = getString(R.string.gotit)
                            stepTV.text = getString(R.string.step) + " 1/1"
                        } else {
                            stepTV.text = getString(R.string.step) + " 1/2"
                        }
                    }


                }
                // General flow: 2 steps for marketPlaceType 2, else 3; the posts tab is kept
                // invisible so only the profile tab is highlighted.
                if (!chk) {

                    if (appConfig.marketPlaceType == 2) {
                        stepTV.text = getString(R.string.step) + " 1/2"
                    } else {
                        stepTV.text = getString(R.string.step1_3)
                    }

                    postRL.visibility = View.INVISIBLE
                }



                tutorialImage.setImageResource(R.drawable.profile_1)
                previousTV.visibility = View.GONE
                titleTV.text = getString(R.string.profile_toutorialtitle)
                // These two lines stay hidden until step 2's general path makes them visible
                // again.
                if (appConfig.marketPlaceType == 2) {
                    line1.visibility = View.GONE
                    line2.visibility = View.GONE
                }
                line1.text =
                    getString(R.string.create) + " " + appConfig.listingLabel + " " + getString(R.string._for_consultation)
                line2.text = getString(R.string.profile_line_two)
                line3.text = getString(R.string.profile_line_three)
                chatRL.visibility = View.INVISIBLE
                profileRL.visibility = View.VISIBLE
                skipTV.visibility=View.VISIBLE
                nextBT.text = getString(R.string.next_)
            }
            2 -> {
                // In the short flow step 2 is the final chat page, so it is drawn here and the
                // posts page setup below is skipped by the return.
                if (!Dependencies.getCustomerInfo(activity!!)!!.data!!.allowExpertsToAddFeeds!!) {
                    val feedsCount = Dependencies.getCustomerInfo(activity!!)!!.data!!.feedsCount
                    if(feedsCount!=null && feedsCount==0){
                        stepTV.text = getString(R.string.step) + " 2/2"
                        tutorialImage.setImageResource(R.drawable.chats_3)
                        titleTV.text = getString(R.string.chat_toutorialtitle)
                        line1.text = getString(R.string.chat_line_one)
                        line2.text = getString(R.string.chat_line_two)
                        line3.text = getString(R.string.chat_line_three)
                        chatRL.visibility = View.VISIBLE
                        profileRL.visibility = View.INVISIBLE
                        previousTV.visibility = View.VISIBLE
                        skipTV.visibility=View.GONE
                        nextBT.text = getString(R.string.gotit)
                        return
                    }
                }
                // Restores the lines that step 1 hides for marketPlaceType 2.
                line1.visibility = View.VISIBLE
                line2.visibility = View.VISIBLE

                // For marketPlaceType 2 the posts page is the last step, matching onClick, which
                // finishes on step 2 for that type.
                if (appConfig.marketPlaceType == 2) {
                    nextBT.text = getString(R.string.gotit)
                    stepTV.text = getString(R.string.step) + " 2/2"
                } else {
                    nextBT.text = getString(R.string.next_)
                    stepTV.text = getString(R.string.step_2_3)
                }

                tutorialImage.setImageResource(R.drawable.posts_2)
                titleTV.text = getString(R.string.post_toutorialtitle)
                line1.text = getString(R.string.post_line_one)
                line2.text = getString(R.string.post_line_two)
                line3.text = getString(R.string.post_line_three)
                chatRL.visibility = View.INVISIBLE
                postRL.visibility = View.VISIBLE
                profileRL.visibility = View.INVISIBLE
                previousTV.visibility = View.VISIBLE
                skipTV.visibility=View.VISIBLE
            }
            3 -> {
                // Last step of the three-step flow; skip is hidden because the button now
                // finishes.
                stepTV.text = getString(R.string.step_3_3)
                tutorialImage.setImageResource(R.drawable.chats_3)
                titleTV.text = getString(R.string.chat_toutorialtitle)
                line1.text = getString(R.string.chat_line_one)
                line2.text = getString(R.string.chat_line_two)
                line3.text = getString(R.string.chat_line_three)
                chatRL.visibility = View.VISIBLE
                postRL.visibility = View.INVISIBLE
                profileRL.visibility = View.INVISIBLE
                previousTV.visibility = View.VISIBLE
                skipTV.visibility=View.GONE
                nextBT.text = getString(R.string.gotit)
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Closing the tutorial with back also marks it as seen
        return object : Dialog(activity!!, this.theme) {
            /**
             * Marks the tutorial as seen after the default back handling, so leaving with back is
             * recorded just like skip.
             */
            override fun onBackPressed() {
                super.onBackPressed()
                Dependencies.saveHomeTutorial(activity!!, true)
            }
        }

    }


}
