/*
 * Starts the app the way the launcher does, follows the splash screen's hand-off, and records the
 * screen that is reached. The main-launcher intent goes to LoginSignUpActivity, and the test polls
 * until that activity has started its next screen. The test then builds that screen itself, prints
 * its visible texts and renders its decor view into a PNG. The qualifiers fix the screen at
 * 360×640 dp at xhdpi, so the picture is 720×1280 px.
 */
package com.valvovo.merchant

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.valvovo.merchant.loginSignup.LoginSignUpActivity
import com.valvovo.merchant.tutorial.TutorialActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The app's start (README): with the replacement servers of AppTest on this machine, the launcher
 * opens the splash screen, which loads the config and goes on; the texts of the screen reached are
 * printed and its picture is written to target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp : AppTest() {

    @Test
    fun aFirstRunReachesTheTutorial() {
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        val launcher = Robolectric.buildActivity(LoginSignUpActivity::class.java, launch).setup().get()
        var next: Intent? = null
        // The first started intent is kept through also and removed from the shadow's queue;
        // polling continues while nothing has been started yet.
        waitUntil { shadowOf(launcher).nextStartedActivity?.also { next = it } != null }
        assertEquals(TutorialActivity::class.java.name, next!!.component!!.className)

        // Robolectric does not start the next activity on its own, so the test builds it from the
        // very intent the splash flow produced.
        val screen = Robolectric.buildActivity(TutorialActivity::class.java, next).setup().get()
        // Lets the tutorial's posted work finish before the texts and picture are taken.
        shadowOf(Looper.getMainLooper()).idle()
        val root = screen.window.decorView
        println("Screen reached: ${screen.javaClass.simpleName}\n" + texts(root).joinToString("\n") { "  $it" })
        val picture = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(picture))
        // The path is relative to the working directory.
        File("target/start.png").outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /**
     * Walks the tree depth-first in child order and leaves out views that are not shown or are
     * clipped entirely off screen, plus blank texts, so only what a user could read is printed.
     */
    private fun texts(view: View): List<String> = when {
        !view.isShown || !view.getGlobalVisibleRect(Rect()) -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
