/*
 * Builds five equal-width ImageViews in init and repaints them from the stored rating whenever
 * setScore or setStarResource runs. fullStar and emptyStar are drawable ids and stay 0 until
 * setStarResource is called.
 */
package com.valvovo.merchant.customView

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout

/**
 * A row of five stars: tapping a star sets the score to its position; setScore shows a score.
 */
class StarRatingBar(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private var fullStar = 0
    private var emptyStar = 0
    val score: Float
        get() = rating

    private var rating = 0f

    init {
        orientation = HORIZONTAL
        for (i in 1..5) {
            addView(ImageView(context).apply { setOnClickListener { setScore(i.toFloat()) } },
                LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
        }
    }

    fun setStarResource(full: Int, empty: Int) {
        fullStar = full
        emptyStar = empty
        // Repaints with the current rating, so the new drawables show at once.
        setScore(rating)
    }

    fun setScore(value: Float) {
        rating = value
        // Star i (counted from 0) is full while i < value, so fractions round up: a score of 2.5
        // fills stars 0, 1 and 2.
        for (i in 0 until childCount) {
            (getChildAt(i) as ImageView).setImageResource(if (i < value) fullStar else emptyStar)
        }
    }
}
