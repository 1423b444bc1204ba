/*
 * Robolectric tests of an expert's listings: the My listings screen, the three-step create and
 * edit flow in CreateListingActivity, deletion, the detail screen with its reviews, and sharing.
 * openMyListings starts OtherProfileScreenActivity and keeps it in host. Later steps read started
 * intents from host, so it must run first in every test that uses host. Dialog steps go through
 * the reified dialog helper, which waits for a child DialogFragment of the wanted type to have a
 * view. Each flow ends by reading the server's listings or reviews tables, where listing 300 is
 * the seeded listing the tests open, edit and delete.
 */
package com.valvovo.merchant.posts

import android.app.Activity
import android.content.Intent
import android.location.Location
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.valvovo.merchant.AppTest
import com.valvovo.merchant.logIn
import com.valvovo.merchant.ProductDetailActivity
import com.valvovo.merchant.ProductImageActivity
import com.valvovo.merchant.R
import com.valvovo.merchant.Utility.LocationUtils
import com.valvovo.merchant.sharedDeepLink
import com.valvovo.merchant.appdata.Keys
import com.valvovo.merchant.customView.StarRatingBar
import com.valvovo.merchant.dialog.AllReviewFragment
import com.valvovo.merchant.dialog.ListingReviewRatingDialog
import com.valvovo.merchant.postListing.CreateListingActivity
import com.valvovo.merchant.profile.MyListingFragment
import com.valvovo.merchant.profile.OtherProfileScreenActivity
import com.valvovo.merchant.profile.SearchBottomSheetFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.io.File
import com.valvovo.merchant.start
import com.valvovo.merchant.row
import com.valvovo.merchant.rotated

/** The expert's listings, from Profile's "My listings" card (OtherProfileScreenActivity, MYLISTING). */
class ListingsTest : AppTest() {

    /**
     * Text of the latest toast, or null when none has been shown yet, which is why some callers
     * use a safe call.
     */
    private fun toast() = ShadowToast.getTextOfLatestToast()


    /**
     * Returns the row whose listing_id matches, or null once it is gone, which the delete test
     * waits for.
     */
    private fun listing(id: Int): JsonObject? = server.state().table("listings").firstOrNull { it["listing_id"].asInt == id }

    /**
     * Set by openMyListings. The intents that My listings starts for the next screen are read from
     * it.
     */
    private lateinit var host: OtherProfileScreenActivity

    private fun openMyListings(): MyListingFragment {
        // The top fragment of frame_otherProfile is cast to MyListingFragment, so the cast fails
        // if any other fragment is shown there.
        host = start(Intent(app, OtherProfileScreenActivity::class.java).putExtra("profileScreenOpen", Keys.SCREEN_TYPES.MYLISTING),
            OtherProfileScreenActivity::class.java)
        return host.top(R.id.frame_otherProfile) as MyListingFragment
    }

    private fun MyListingFragment.list() = requireView().findViewById<RecyclerView>(R.id.listingRV)

    /** The dialog of type [T] that [f] shows, once it is up. */
    private inline fun <reified T : DialogFragment> Fragment.dialog(): T {
        // Waits until a child fragment of type T has a view, then returns the first of type T.
        // Reified T lets the is check run against the runtime type.
        waitUntil { childFragmentManager.fragments.any { it is T && it.view != null } }
        return childFragmentManager.fragments.first { it is T } as T
    }

    /**
     * Clicks the row at position in the dialog's RecyclerView whose id is list.
     */
    private fun DialogFragment.pick(list: Int, position: Int) = requireView().findViewById<RecyclerView>(list).row(position).performClick()

    private fun pickImage(activity: Activity) {
        // Writes a few bytes to a temporary .png file and answers the last startActivityForResult
        // with RESULT_OK and the file's path under extra.file_path. The upload click must come
        // first, otherwise no request is pending.
        val file = File.createTempFile("listing", ".png").apply { writeBytes(byteArrayOf(-119, 80, 78, 71, 1, 2)) }
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK,
            Intent().putExtra("extra.file_path", file.path))
    }

    @Test
    fun myListingsShowTheListingsAndFollowTheListingLimit() {
        logIn()
        val mine = openMyListings()
        // The one seeded listing is approved, so it has no status badge and the add button shows.
        waitUntil { mine.list().adapter?.itemCount == 1 }
        val row = mine.list().row(0)
        assertEquals("Nutrition consultation", row.findViewById<TextView>(R.id.titleTv).text.toString())
        assertEquals(View.GONE, row.findViewById<View>(R.id.statusTV).visibility) // approved: no badge
        assertEquals(View.VISIBLE, mine.requireView().findViewById<View>(R.id.addListingTV).visibility)

        // One listing only: "+" goes once the expert has one; an unverified expert sees the banner instead.
        server.state().setConfig("allow_multiple_listings", false)
        server.state().reviewListing(300, false)
        // Every changed setting is followed by a new login and a fresh My listings screen before
        // it is checked.
        logIn()
        val again = openMyListings()
        waitUntil { again.list().adapter?.itemCount == 1 }
        assertEquals(View.GONE, again.requireView().findViewById<View>(R.id.addListingTV).visibility)
        assertEquals(host.getString(R.string.reject_listing), again.list().row(0).findViewById<TextView>(R.id.statusTV).text.toString())
        // Setting is_posting_allowed to false keeps the add button hidden and shows the
        // verification banner accountverifyRL.
        server.state().setExpert("expert@valvovo.test", "is_posting_allowed", false)
        logIn()
        val blocked = openMyListings()
        waitUntil { blocked.list().adapter?.itemCount == 1 }
        assertEquals(View.GONE, blocked.requireView().findViewById<View>(R.id.addListingTV).visibility)
        assertEquals(View.VISIBLE, blocked.requireView().findViewById<View>(R.id.accountverifyRL).visibility)
    }

    /** A new listing's first step, from My listings' "+", once it has loaded. */
    private fun newListing(): Pair<CreateListingActivity, Fragment> {
        // Starts from My listings' add button, and the create screen is built from the intent
        // recorded on host.
        logIn()
        val mine = openMyListings()
        waitUntil { mine.list().adapter?.itemCount == 1 }
        mine.requireView().findViewById<View>(R.id.addListingTV).performClick()
        val create = start(shadowOf(host).nextStartedActivity, CreateListingActivity::class.java)
        val one = create.top(R.id.frameCreateListing)
        waitUntil { one.requireView().findViewById<LinearLayout>(R.id.customTimeSlotLL).childCount == 2 } // the category tree's price slots
        return create to one
    }

    @Test
    fun newListingIsPostedInThreeSteps() {
        val (create, one) = newListing()
        val v = one.requireView()

        // Category, then its sub-category, then the listing type.
        v.findViewById<View>(R.id.categoryRL).performClick()
        one.dialog<com.valvovo.merchant.postListing.SelectCategoryFragment>().pick(R.id.categoryRecycler, 0) // Health
        one.dialog<com.valvovo.merchant.postListing.SelectSubCategoryFragment>().pick(R.id.categoryRecycler, 0) // Nutrition
        one.dialog<com.valvovo.merchant.postListing.SelectListingShapFragment>().pick(R.id.categoryRecycler, 0) // Consultation
        // All three dialogs must be gone before the chosen names are read back.
        waitUntil { one.childFragmentManager.fragments.none { it is DialogFragment } }
        assertEquals("Health", v.findViewById<TextView>(R.id.selectCategoryTV).text.toString())
        assertEquals("Nutrition", v.findViewById<TextView>(R.id.subCategoryTV).text.toString())
        assertEquals("Consultation", v.findViewById<TextView>(R.id.listingShapeCategoryTV).text.toString())

        v.findViewById<EditText>(R.id.titleET).setText("Meal plans")
        v.findViewById<EditText>(R.id.specializationET).setText("Diets")
        // The place search sheet: a typed name, then a found place.
        v.findViewById<View>(R.id.locationET).performClick()
        val search = one.dialog<SearchBottomSheetFragment>()
        search.requireView().findViewById<EditText>(R.id.etSearch).setText("Central Park")
        // Moves the main looper clock on by one second after the typing, before the search results
        // are read.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS)
        val places = search.requireView().findViewById<RecyclerView>(R.id.rvSearchList)
        waitUntil { places.adapter!!.itemCount == 1 }
        places.row(0).performClick()
        // startsWith is used because the shown address is longer than the typed name.
        waitUntil { v.findViewById<EditText>(R.id.locationET).text.startsWith("Central Park") }
        // nextBT becomes enabled only after step one's fields are filled; clicking it replaces the
        // step fragment.
        waitUntil { v.findViewById<View>(R.id.nextBT).isEnabled }
        v.findViewById<View>(R.id.nextBT).performClick()

        // Step 2: an image and a description.
        waitUntil { create.top(R.id.frameCreateListing) !== one }
        val two = create.top(R.id.frameCreateListing).requireView()
        two.findViewById<EditText>(R.id.etDescriptionContent).setText("Plans that fit your week")
        two.findViewById<View>(R.id.nextBT).performClick()
        // A description alone is not enough: the toast asks for an image, with its text followed
        // by " Listing".
        assertEquals(create.getString(R.string.please_add_listing_image_) + " Listing", toast())
        two.findViewById<View>(R.id.uploadImageTV).performClick()
        pickImage(create)
        // The upload progress hides once the picked image has been handled, and only then is Next
        // clicked.
        waitUntil { two.findViewById<View>(R.id.progressLLL).visibility == View.GONE }
        two.findViewById<View>(R.id.nextBT).performClick()

        // Step 3: Nutrition's custom field, required and between 0 and 60.
        waitUntil { create.top(R.id.frameCreateListing).view !== two }
        val three = create.top(R.id.frameCreateListing).requireView()
        val years = three.findViewById<EditText>(R.id.fieldValueET)
        three.findViewById<View>(R.id.nextBT).performClick()
        // Empty, then 70, then 12: the empty field gives "is required", 70 lies outside 0 to 60
        // and gets "should be between", and 12 is accepted and finishes the activity.
        assertEquals("Years of experience " + create.getString(R.string.is_required), toast())
        years.setText("70")
        three.findViewById<View>(R.id.nextBT).performClick()
        assertTrue(toast(), toast().startsWith("Years of experience " + create.getString(R.string.should_be_between)))
        years.setText("12")
        three.findViewById<View>(R.id.nextBT).performClick()
        waitUntil { create.isFinishing }

        // The new listing is found by its title, since the seeded one is in the same table.
        val saved = server.state().table("listings").first { it["title"].asString == "Meal plans" }
        assertEquals(11, saved["category_id"].asInt)
        assertEquals("Central Park, New York, NY, USA", saved["location"].asJsonObject["address"].asString)
        assertEquals(1, saved["listing_images"].asJsonArray.size())
        assertEquals("12", saved["custom_field_values"].asJsonArray[0].asJsonObject["final_value"].asJsonArray[0].asString)
        // A new listing is stored waiting for approval, with one image, and its custom value is
        // kept as the string "12".
        assertEquals("approval_pending", saved["state"].asString)
    }

    @Test
    fun thePlaceSheetOpenWhenTheDeviceTurnsCloses() {
        val (create, one) = newListing()
        one.requireView().findViewById<View>(R.id.locationET).performClick()
        one.dialog<SearchBottomSheetFragment>()
        // The place search sheet that was open at rotation is not restored in the recreated step
        // one.
        val turned = create.rotated()
        assertTrue(turned.top(R.id.frameCreateListing).childFragmentManager.fragments.none { it is SearchBottomSheetFragment })
    }

    @Test
    fun editingAListingSavesItAndKeepsSlotsTheServerHolds() {
        logIn()
        val mine = openMyListings()
        waitUntil { mine.list().adapter?.itemCount == 1 }
        mine.list().row(0).findViewById<View>(R.id.editListing).performClick()
        // The device is elsewhere (Hyde Park): the listing keeps its own address.
        LocationUtils.saveCurrentLocation(app, Location("gps").apply { latitude = 51.5073; longitude = -0.1657 })
        val edit = start(shadowOf(host).nextStartedActivity, CreateListingActivity::class.java)
        val one = edit.top(R.id.frameCreateListing)
        val v = one.requireView()
        // The edit form is filled once the listing type reads Consultation, and the stored address
        // and title are checked after that.
        waitUntil { v.findViewById<TextView>(R.id.listingShapeCategoryTV).text == "Consultation" }
        assertEquals("Central Park, New York", v.findViewById<EditText>(R.id.locationET).text.toString())
        assertEquals("Nutrition consultation", v.findViewById<EditText>(R.id.titleET).text.toString())
        v.findViewById<EditText>(R.id.titleET).setText("Nutrition coaching")

        // Unticking a price slot asks the server first: the 60-minute one is in a package, so it stays.
        val hour = v.findViewById<LinearLayout>(R.id.customTimeSlotLL).getChildAt(1).findViewById<CheckBox>(R.id.checkbox)
        hour.performClick()
        waitUntil { toast()?.contains("Starter pack") == true }
        assertTrue(hour.isChecked)
        waitUntil { v.findViewById<View>(R.id.nextBT).isEnabled }
        v.findViewById<View>(R.id.nextBT).performClick()
        // Steps two and three are passed through unchanged, and finishing saves the new title.
        waitUntil { edit.top(R.id.frameCreateListing) !== one }
        val two = edit.top(R.id.frameCreateListing).requireView()
        two.findViewById<View>(R.id.nextBT).performClick()
        waitUntil { edit.top(R.id.frameCreateListing).view !== two }
        edit.top(R.id.frameCreateListing).requireView().findViewById<View>(R.id.nextBT).performClick()
        waitUntil { edit.isFinishing }
        assertEquals("Nutrition coaching", listing(300)!!["title"].asString)
        assertEquals("Central Park, New York", listing(300)!!["location"].asJsonObject["address"].asString)
        // The table still holds one listing, because editing updated row 300 and added no new one.
        assertEquals(1, server.state().table("listings").size)
    }

    @Test
    fun deletingAListingAsksFirstAndRemovesIt() {
        logIn()
        val mine = openMyListings()
        waitUntil { mine.list().adapter?.itemCount == 1 }
        // The server refuses while the listing has upcoming bookings.
        mine.list().row(0).findViewById<View>(R.id.deleteListing).performClick()
        // confirm is given the list fragment's child manager, where the delete confirmation is
        // shown.
        confirm(mine.childFragmentManager)
        waitUntil { toast() == "This listing has upcoming bookings and can't be deleted" }
        // After the refusal the list keeps its single row.
        assertEquals(1, mine.list().adapter!!.itemCount)
        // Removing the listing's bookings from the server lets the second attempt go through.
        server.state().table("bookings").removeIf { it["listing_id"].asInt == 300 }
        mine.list().row(0).findViewById<View>(R.id.deleteListing).performClick()
        confirm(mine.childFragmentManager)
        waitUntil { listing(300) == null }
        // The emptied list shows noListingLayout, and the toast joins "Listing" with
        // deleted_successfully.
        waitUntil { mine.requireView().findViewById<View>(R.id.noListingLayout).visibility == View.VISIBLE }
        assertEquals("Listing " + host.getString(R.string.deleted_successfully), toast())
    }

    @Test
    fun listingDetailsShowAndTakeAReview() {
        logIn()
        val mine = openMyListings()
        waitUntil { mine.list().adapter?.itemCount == 1 }
        mine.list().row(0).findViewById<View>(R.id.viewDetailsRL).performClick()
        // The details row starts ProductDetailActivity, which is built from the intent recorded on
        // host.
        val detail = start(shadowOf(host).nextStartedActivity, ProductDetailActivity::class.java)
        waitUntil { detail.findViewById<TextView>(R.id.tvProductProductNameDetail).text == "Nutrition consultation" }
        assertEquals(1, detail.findViewById<LinearLayout>(R.id.llCustomFields).childCount) // years of experience
        // A tap on the shown image opens the listing's images full screen.
        waitUntil { detail.findViewById<View>(R.id.imageViewPager) != null }
        // The image pager may appear after the title, so it is awaited before being tapped.
        detail.findViewById<View>(R.id.imageViewPager).performClick()
        assertEquals(ProductImageActivity::class.java.name, shadowOf(detail).nextStartedActivity.component!!.className)

        detail.findViewById<View>(R.id.addReviewTV).performClick()
        waitUntil { detail.supportFragmentManager.fragments.any { it is ListingReviewRatingDialog && it.view != null } }
        val sheet = detail.supportFragmentManager.fragments.first { it is ListingReviewRatingDialog }.requireView()
        // The review sheet checks in order. A score of 0 gives please_enter_ratingg, and a score
        // of 4 without a comment gives please_eneter_comment. With a comment, the review is stored
        // with star_count 4.
        sheet.findViewById<StarRatingBar>(R.id.ratingBar).setScore(0f)
        sheet.findViewById<View>(R.id.btnCheckout).performClick()
        assertEquals(detail.getString(R.string.please_enter_ratingg), toast())
        sheet.findViewById<StarRatingBar>(R.id.ratingBar).setScore(4f)
        sheet.findViewById<View>(R.id.btnCheckout).performClick()
        assertEquals(detail.getString(R.string.please_eneter_comment), toast())
        sheet.findViewById<EditText>(R.id.commentEt).setText("Clear and kind")
        sheet.findViewById<View>(R.id.btnCheckout).performClick()
        waitUntil { server.state().table("reviews").any { it["content"].asString == "Clear and kind" } }
        assertEquals(4, server.state().table("reviews").first { it["content"].asString == "Clear and kind" }["star_count"].asInt)
        // Once the review is stored, the add-review link is hidden.
        waitUntil { detail.findViewById<View>(R.id.addReviewTV).visibility == View.GONE }
        // A review deleted from the listing's own list leaves the rating line on the server's new average.
        val reviews = detail.findViewById<RecyclerView>(R.id.rvReview)
        waitUntil { (reviews.adapter?.itemCount ?: 0) > 0 }
        // Counts the listing's reviews, then deletes the first one shown, whose delete icon must
        // be visible, and answers btnYes in the platform dialog.
        val before = server.state().table("reviews").count { it["listing_id"]?.asInt == 300 }
        reviews.row(0).findViewById<View>(R.id.ivDeleteReview).apply { assertTrue(isShown) }.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnYes).performClick()
        waitUntil { server.state().table("reviews").count { it["listing_id"]?.asInt == 300 } == before - 1 }
        // Averages the remaining reviews whose star count is above 0. For example, remaining
        // counts 4, 5 and 0 give 4.5, so ratingTV must start with "4.5 (".
        val left = server.state().table("reviews").filter { it["listing_id"]?.asInt == 300 }.map { it["star_count"].asDouble }.filter { it > 0 }
        waitUntil { detail.findViewById<TextView>(R.id.ratingTV).text.startsWith("${left.average().toFloat()} (") }
    }

    @Test
    fun allReviewsOpenAndOneIsDeleted() {
        logIn()
        val before = server.state().table("reviews").count { it["listing_id"]?.asInt == 300 }
        // Opens the detail screen straight from an intent whose chekntent and product_id extras
        // are both strings, for listing 300.
        val detail = start(Intent(app, ProductDetailActivity::class.java).putExtra("chekntent", "0").putExtra("product_id", "300"),
            ProductDetailActivity::class.java)
        waitUntil { detail.findViewById<TextView>(R.id.tvProductProductNameDetail).text == "Nutrition consultation" }
        detail.findViewById<View>(R.id.viewAllComment).performClick()
        waitUntil { detail.supportFragmentManager.fragments.any { it is AllReviewFragment && it.view != null } }
        val all = detail.supportFragmentManager.fragments.first { it is AllReviewFragment }
        val list = all.requireView().findViewById<RecyclerView>(R.id.allCommentRC)
        // The all-reviews list shows every review of listing 300 that the server holds. Deleting
        // its first row lowers both the table count and the list by one.
        assertEquals(before, list.adapter!!.itemCount)
        list.row(0).findViewById<View>(R.id.ivDeleteReview).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnYes).performClick()
        waitUntil { server.state().table("reviews").count { it["listing_id"]?.asInt == 300 } == before - 1 }
        waitUntil { list.adapter!!.itemCount == before - 1 }
    }

    @Test
    fun sharingAnApprovedListingBuildsItsLink() {
        // Sets the domain and turns on the deeplinks config before the share is tapped.
        server.state().setConfig("domain", "valvovo.test")
        server.state().config.getAsJsonObject("community_deeplinks_config").addProperty("is_enabled", true)
        logIn()
        val mine = openMyListings()
        waitUntil { mine.list().adapter?.itemCount == 1 }
        mine.list().row(0).findViewById<View>(R.id.shareIV).performClick()
        // The shared link is https on the configured domain, followed by /listings/ and the
        // listing id 300.
        assertEquals("https://valvovo.test/listings/300", host.sharedDeepLink())
    }
}
