/*
 * Starts a target Activity from a given Activity and plays a slide animation, where "back" moves
 * use left_in/right_out and forward moves use right_in/left_out. Each overload builds an explicit
 * Intent to toClass, may copy a Bundle of extras into it, starts it (or starts it for a result),
 * may finish the caller, and then calls overridePendingTransition. The shorter transit overloads
 * fill in defaults (forward, no extras) and delegate to the four-argument transit. The animation
 * call comes after startActivity and finish so that it applies to the switch those calls just
 * began.
 */
package com.valvovo.merchant.Utility

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.core.app.ActivityCompat

import com.valvovo.merchant.R

class Transition {

    companion object Transition {
        /**
         * Always finishes the caller after starting toClass, so the caller leaves the back stack;
         * isBack picks the animation pair.
         */
        fun transit(
            fromContext: Activity,
            toClass: Class<*>,
            isBack: Boolean,
            extras: Bundle?
        ) {
            val intent = Intent(fromContext, toClass)
            if (extras != null) intent.putExtras(extras)
            fromContext.startActivity(intent)
            fromContext.finish()
            if (isBack){
                fromContext.overridePendingTransition(
                    R.anim.left_in,
                    R.anim.right_out
                )
            }
            else{
                fromContext.overridePendingTransition(R.anim.right_in, R.anim.left_out)
            }
        }

        /**
         * With finishAffinity true, adds FLAG_ACTIVITY_CLEAR_TOP and, instead of finishing only
         * the caller, finishes the caller and the activities below it in the task that share its
         * affinity.
         */
        fun transit(
            fromContext: Activity,
            toClass: Class<*>,
            isBack: Boolean,
            extras: Bundle?,
            finishAffinity: Boolean,
        ) {
            val intent = Intent(fromContext, toClass)
            if (extras != null) {
                intent.putExtras(extras)
            }
            if (finishAffinity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            }
            // In this overload the finishing runs before startActivity, while the four-argument
            // overload starts first and finishes after.
            if (finishAffinity) {
                ActivityCompat.finishAffinity(fromContext)
            } else {
                fromContext.finish()
            }
            fromContext.startActivity(intent)

            if (isBack) {
                fromContext.overridePendingTransition(
                    R.anim.left_in,
                    R.anim.right_out
                )
            } else {
                fromContext.overridePendingTransition(R.anim.right_in, R.anim.left_out)
            }
        }

        /**
         * Delegates with extras set to null, so no Bundle is attached to the Intent.
         */
        fun transit(fromContext: Activity, toClass: Class<*>, isBack: Boolean) {
            transit(fromContext, toClass, isBack, null)
        }

        fun transit(fromContext: Activity, toClass: Class<*>) {
            transit(fromContext, toClass, false, null)
        }

        /**
         * Wraps the key as a Boolean flag set to true; for example, the key "x" yields a Bundle
         * {x=true}, and the move uses the forward animation.
         */
        fun transit(
            fromContext: Activity,
            toClass: Class<*>,
            extra: String
        ) {
            val bundle = Bundle()
            bundle.putBoolean(extra, true)
            transit(fromContext, toClass, false, bundle)
        }

        fun transit(
            fromContext: Activity,
            toClass: Class<*>,
            extras: Bundle
        ) {
            transit(fromContext, toClass, false, extras)
        }

        /**
         * Leaves the caller open, so the result can come back to it with requestCode; always uses
         * the forward animation.
         */
        fun transitForResult(
            fromContext: Activity,
            toClass: Class<*>,
            requestCode: Int,
            extras: Bundle?
        ) {
            val intent = Intent(fromContext, toClass)
            if (extras != null) intent.putExtras(extras)
            fromContext.startActivityForResult(intent, requestCode)
            fromContext.overridePendingTransition(R.anim.right_in, R.anim.left_out)
        }

        fun transitForResult(
            fromContext: Activity,
            toClass: Class<*>,
            requestCode: Int,
            extras: Bundle?,
            finish: Boolean
        ) {
            val intent = Intent(fromContext, toClass)
            if (extras != null) intent.putExtras(extras)
            fromContext.startActivityForResult(intent, requestCode)
            if (finish) {
                fromContext.finish()
            }
            fromContext.overridePendingTransition(R.anim.right_in, R.anim.left_out)
        }

        /**
         * Closes only the caller, using the backward animation.
         */
        fun exit(fromContext: Activity) {
            fromContext.finish()
            fromContext.overridePendingTransition(R.anim.left_in, R.anim.right_out)
        }

        /**
         * Same steps as the four-argument transit with isBack true: start toClass, finish the
         * caller, slide backward.
         */
        fun exit(fromContext: Activity, toClass: Class<*>, extras: Bundle?) {
            val intent = Intent(fromContext, toClass)
            if (extras != null) intent.putExtras(extras)
            fromContext.startActivity(intent)
            fromContext.finish()
            fromContext.overridePendingTransition(R.anim.left_in, R.anim.right_out)
        }

        /**
         * Does not finish the caller, so it stays on the back stack beneath toClass.
         */
        fun startActivity(fromContext: Activity, toClass: Class<*>) {
            fromContext.startActivity(Intent(fromContext, toClass))
            fromContext.overridePendingTransition(R.anim.right_in, R.anim.left_out)
        }

        fun startActivity(fromContext: Activity, toClass: Class<*>, isFinish: Boolean) {
            fromContext.startActivity(Intent(fromContext, toClass))
            if (isFinish) {
                fromContext.finish()
            }
            fromContext.overridePendingTransition(R.anim.right_in, R.anim.left_out)
        }

        /**
         * Combines optional extras with an optional finish; a null Bundle leaves the Intent
         * without extras.
         */
        fun startActivity(
            fromContext: Activity,
            toClass: Class<*>,
            extras: Bundle?,
            finish: Boolean
        ) {
            val intent = Intent(fromContext, toClass)
            if (extras != null) intent.putExtras(extras)
            fromContext.startActivity(intent)
            if (finish) {
                fromContext.finish()
            }
            fromContext.overridePendingTransition(R.anim.right_in, R.anim.left_out)
        }
    }

}
