// Stands in for the CrystalRangeSeekbar library (com.crystal.crystalrangeseekbar), which no
// registry serves: a two-thumb range bar between a min and a max value that reports the chosen
// range when a drag ends.
package com.crystal.crystalrangeseekbar.widgets

import android.content.Context
import android.util.AttributeSet
import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarFinalValueListener

class CrystalRangeSeekbar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ThumbBar(context, attrs, 2) {
    private var finalValueListener: OnRangeSeekbarFinalValueListener? = null

    fun setMinValue(value: Float): CrystalRangeSeekbar = apply { minValue = value; invalidate() }

    fun setMaxValue(value: Float): CrystalRangeSeekbar = apply { maxValue = value; invalidate() }

    fun setOnRangeSeekbarFinalValueListener(listener: OnRangeSeekbarFinalValueListener) {
        finalValueListener = listener
    }

    override fun onFinalValue() {
        finalValueListener?.finalValue(valueAt(0), valueAt(1))
    }
}
