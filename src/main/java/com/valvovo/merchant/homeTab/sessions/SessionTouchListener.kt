package com.valvovo.merchant.homeTab.sessions

import android.view.MotionEvent
import android.view.View

/**
 * Touch listener that keeps the parent from intercepting touches until the finger is lifted.
 */
object SessionTouchListener : View.OnTouchListener {

    override fun onTouch(view: View, event: MotionEvent): Boolean {
        // Asks every ancestor to stop intercepting on each event until the finger lifts.
        view.parent.requestDisallowInterceptTouchEvent(true)
        // Masking drops the pointer index so only the action type is compared.
        if (event.action and MotionEvent.ACTION_MASK == MotionEvent.ACTION_UP){
            view.parent.requestDisallowInterceptTouchEvent(false)
        }
        return false
    }

}
