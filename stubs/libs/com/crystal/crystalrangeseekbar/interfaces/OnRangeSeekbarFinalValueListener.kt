// Stands in for the CrystalRangeSeekbar library (com.crystal.crystalrangeseekbar), which no
// registry serves: called with the range's values when a drag on the bar ends.
package com.crystal.crystalrangeseekbar.interfaces

interface OnRangeSeekbarFinalValueListener {
    fun finalValue(minValue: Number, maxValue: Number)
}
