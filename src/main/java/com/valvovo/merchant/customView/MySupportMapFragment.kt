/*
 * Wraps the map view made by the superclass in a FrameLayout and returns that wrapper from
 * onCreateView, so every touch passes through TouchableWrapper before it reaches the map. The
 * wrapper calls the listener set through setListener on each down and move event. Until a listener
 * is set, touches are not reported.
 */
package com.valvovo.merchant.customView

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.google.android.gms.maps.SupportMapFragment

/**
 * A map fragment that tells its listener whenever a touch on the map begins or moves, so a
 * scrolling parent can leave map gestures to the map.
 */
class MySupportMapFragment : SupportMapFragment() {

    interface OnTouchListener {
        fun onTouch()
    }

    private var listener: OnTouchListener? = null

    fun setListener(listener: OnTouchListener) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val map = super.onCreateView(inflater, container, savedInstanceState)
        val wrapper = TouchableWrapper(requireContext())
        wrapper.addView(map)
        return wrapper
    }

    private inner class TouchableWrapper(context: Context) : FrameLayout(context) {
        override fun dispatchTouchEvent(event: MotionEvent): Boolean {
            when (event.action) {
                MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> listener?.onTouch()
            }
            // The event is always passed on after the listener runs, so the map still gets every
            // touch. Up and cancel events are never reported.
            return super.dispatchTouchEvent(event)
        }
    }
}
