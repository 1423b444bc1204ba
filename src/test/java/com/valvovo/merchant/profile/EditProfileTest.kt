/*
 * Checks that the Edit profile screen loads the stored profile and sends edited fields to the test
 * server. It also checks that the edits are kept in the locally stored customer data, and that a
 * blank display name is caught before any request. Each test logs in, opens the screen with
 * openProfileScreen, and reads results back from the server's expert record.
 */
package com.valvovo.merchant.profile

import android.view.View
import android.widget.EditText
import com.valvovo.merchant.AppTest
import com.valvovo.merchant.logIn
import com.valvovo.merchant.R
import com.valvovo.merchant.appdata.Dependencies
import com.valvovo.merchant.appdata.Keys
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowToast

/** The Profile's Edit profile card. */
class EditProfileTest : AppTest() {

    /**
     * The test account's server record, read fresh on each call so it reflects saves.
     */
    private fun me() = server.state().expertByEmail("expert@valvovo.test")

    @Test
    fun editProfileSavesTheFieldsOnTheServerAndInTheStoredProfile() {
        logIn()
        val a = openProfileScreen(Keys.SCREEN_TYPES.EDIT_SCREEN)
        val display = a.findViewById<EditText>(R.id.displayNameET)
        // The form fills later; a filled display name means the profile has loaded.
        waitUntil { display.text.toString() == "Maya Stone" }
        assertEquals("Nutrition coach with ten years of practice.", a.findViewById<EditText>(R.id.descriptionET).text.toString())
        a.findViewById<EditText>(R.id.familyNameET).setText("Rivers")
        display.setText("Dr. Maya")
        a.findViewById<EditText>(R.id.descriptionET).setText("Sports nutrition")
        a.findViewById<View>(R.id.saveBT).performClick()
        // The screen finishes after the save completes.
        waitUntil { a.isFinishing }
        assertEquals("Dr. Maya", me().get("display_name").asString)
        assertEquals("Rivers", me().get("family_name").asString)
        assertEquals("Sports nutrition", me().get("description").asString)
        // The locally stored profile is updated too, while fields the form did not touch, such as
        // non-available week days 6 and 7, keep their values.
        val stored = Dependencies.getCustomerInfo(a)!!.data!!
        assertEquals("Rivers", stored.familyName)
        assertEquals(listOf(6, 7), stored.nonAvlWeekDays)
    }

    @Test
    fun aBlankDisplayNameIsNotSent() {
        logIn()
        val a = openProfileScreen(Keys.SCREEN_TYPES.EDIT_SCREEN)
        val display = a.findViewById<EditText>(R.id.displayNameET)
        waitUntil { display.text.isNotEmpty() }
        // Spaces alone count as blank.
        display.setText("   ")
        a.findViewById<View>(R.id.saveBT).performClick()
        // The toast is there without waiting, since the check runs before any request, and the
        // server's name stays as it was.
        assertEquals(a.getString(R.string.plese_enter_display_name), ShadowToast.getTextOfLatestToast())
        assertEquals("Maya Stone", me().get("display_name").asString)
    }
}
