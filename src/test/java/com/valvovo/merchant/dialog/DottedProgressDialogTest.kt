/*
 * Checks the shared progress dialog held by DottedProgressDialog. `show` on a themed Robolectric
 * activity puts up one dialog whose layout starts with a ProgressBar. A second `show` while it is
 * up keeps the same instance in `dottedProgressDialog`, and `dismiss` hides it.
 */
package com.valvovo.merchant.dialog

import android.app.Activity
import android.app.Application
import android.view.ViewGroup
import android.widget.ProgressBar
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DottedProgressDialogTest {

    @Test
    fun showsOneProgressDialogFromItsLayoutUntilDismissed() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        activity.setTheme(com.valvovo.merchant.R.style.AppTheme)

        DottedProgressDialog.show(activity)
        val dialog = DottedProgressDialog.dottedProgressDialog
        assertTrue(dialog.isShowing)
        // The content frame's first child is the inflated layout, and the first view in that
        // layout must be the ProgressBar.
        val layout = dialog.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        assertTrue(layout.getChildAt(0) is ProgressBar)

        // Shown again while already up, the held dialog must stay the same object rather than a
        // second one being stacked on top.
        DottedProgressDialog.show(activity)
        assertSame(dialog, DottedProgressDialog.dottedProgressDialog)

        DottedProgressDialog.dismiss()
        assertFalse(dialog.isShowing)
    }
}
