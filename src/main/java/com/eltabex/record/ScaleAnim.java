/*
 * Scales a view up to double size on both axes and back to normal size, each as a 150 ms
 * accelerate-decelerate animation played on the X and Y scale at the same time.
 */
package com.eltabex.record;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

public class ScaleAnim {

    private View view;

    public ScaleAnim(View view){
        this.view = view;
    }

    void start()
    {
        AnimatorSet animSetXY = new AnimatorSet();

        // With a single target value, ObjectAnimator starts from the property's current value, so
        // stop() shrinks from wherever start() left the view, even if called mid-animation.
        ObjectAnimator y = ObjectAnimator.ofFloat(view, "scaleY", 2f);
        ObjectAnimator x = ObjectAnimator.ofFloat(view, "scaleX", 2f);
        animSetXY.setDuration(150);
        animSetXY.setInterpolator(new AccelerateDecelerateInterpolator());
        animSetXY.playTogether(y, x);
        animSetXY.start();
    }

    void stop()
    {
        AnimatorSet animSetXY = new AnimatorSet();

        ObjectAnimator y = ObjectAnimator.ofFloat(view, "scaleY", 1f);
        ObjectAnimator x = ObjectAnimator.ofFloat(view, "scaleX", 1f);
        animSetXY.setDuration(150);
        animSetXY.setInterpolator(new AccelerateDecelerateInterpolator());
        animSetXY.playTogether(y, x);
        animSetXY.start();
    }

}
