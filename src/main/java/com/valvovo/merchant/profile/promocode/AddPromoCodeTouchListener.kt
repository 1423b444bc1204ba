/*
 * Keeps parent views from taking a touch gesture away from the attached view until ACTION_UP, and
 * returns false so the view still handles each event itself.
 */
package com.valvovo.merchant.profile.promocode

import android.view.MotionEvent
import android.view.View

object AddPromoCodeTouchListener : View.OnTouchListener{
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        v!!.parent.requestDisallowInterceptTouchEvent(true)
        when(event!!.action and MotionEvent.ACTION_MASK){
            MotionEvent.ACTION_UP -> v.parent.requestDisallowInterceptTouchEvent(false)
        }
        return false
    }

}
