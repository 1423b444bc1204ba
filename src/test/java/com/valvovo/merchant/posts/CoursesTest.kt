/*
 * Drives the expert's course screens: the My courses list, the course detail screen, its edit form
 * with language and category pickers, the review list and the share action. All of it runs against
 * the test server's "courses" and "reviews" tables. course and reviewsOf read those tables
 * directly, so each UI step can be checked against stored data. openDetail opens a detail screen
 * and returns only once its title matches the server's. Screens started for a result are launched
 * by the test from the recorded intent, and a result is handed back by hand where the caller needs
 * it.
 */
package com.valvovo.merchant.posts

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.valvovo.merchant.AppTest
import com.valvovo.merchant.logIn
import com.valvovo.merchant.NextActivity
import com.valvovo.merchant.R
import com.valvovo.merchant.sharedDeepLink
import com.valvovo.merchant.appdata.Keys
import com.valvovo.merchant.dialog.AllReviewFragment
import com.valvovo.merchant.postListing.SelectCategoryFragment
import com.valvovo.merchant.profile.CoursesFragment
import com.valvovo.merchant.profile.OtherProfileScreenActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import com.valvovo.merchant.start
import com.valvovo.merchant.row

/** The expert's courses, from Profile's "My courses" card (OtherProfileScreenActivity, COURSES). */
class CoursesTest : AppTest() {

    private fun toast() = ShadowToast.getTextOfLatestToast()


    /**
     * first throws when no course has this id, so callers must pass ids the server holds.
     */
    private fun course(id: Int): JsonObject = server.state().table("courses").first { it["course_id"].asInt == id }

    /**
     * The ?. treats reviews with no course_id as non-matching instead of throwing, so listing
     * reviews in the same table are skipped.
     */
    private fun reviewsOf(id: Int) = server.state().table("reviews").count { it["course_id"]?.asInt == id }

    /** A course's detail screen, as CoursesFragment.goDetailPage or a notification opens it. */
    private fun openDetail(id: Int): NextActivity {
        // Passes the id under "Course_id" to the COURSE_DETAIL screen.
        val detail = openNext(Keys.SCREEN_TYPES.COURSE_DETAIL, bundleOf("Course_id" to id))
        // Compares with the stored title, so the caller gets a screen whose data has loaded.
        waitUntil { detail.top().requireView().findViewById<TextView>(R.id.tvTitle).text == course(id)["title"].asString }
        return detail
    }

    @Test
    fun myCoursesListTheCoursesAndOpenTheirDetails() {
        logIn()
        // Starts the profile host with the COURSES screen type, which puts CoursesFragment in
        // frame_otherProfile.
        val host = start(Intent(app, OtherProfileScreenActivity::class.java).putExtra("profileScreenOpen", Keys.SCREEN_TYPES.COURSES),
            OtherProfileScreenActivity::class.java)
        val list = (host.top(R.id.frame_otherProfile) as CoursesFragment).requireView().findViewById<RecyclerView>(R.id.rvCourses)
        // Two courses: the first published, the second a draft.
        waitUntil { list.adapter?.itemCount == 2 }
        val live = list.row(0)
        assertEquals("Healthy eating 101", live.findViewById<TextView>(R.id.tvCourseTitle).text.toString())
        assertEquals("5.0 (2)", live.findViewById<TextView>(R.id.ratingTV).text.toString()) // 5 and 4 stars, rounded
        assertEquals(View.GONE, live.findViewById<View>(R.id.tvDraft).visibility)
        assertEquals(View.VISIBLE, list.row(1).findViewById<View>(R.id.tvDraft).visibility) // unpublished

        // The tap starts the detail screen for a result, with COURSE_DETAIL as the request code.
        list.row(0).findViewById<View>(R.id.rlCourse).performClick()
        val started = shadowOf(host).nextStartedActivityForResult
        assertEquals(Keys.SCREEN_TYPES.COURSE_DETAIL, started.requestCode)
        // The test launches the detail itself from that recorded intent.
        val detail = start(started.intent, NextActivity::class.java)
        val v = detail.top().requireView()
        waitUntil { v.findViewById<TextView>(R.id.tvTitle).text == "Healthy eating 101" }
        assertEquals("Balanced diet basics", v.findViewById<TextView>(R.id.tvShortDescription).text.toString())
        // Both lists are filled on the first load, with two lessons and two reviews.
        assertEquals(2, v.findViewById<RecyclerView>(R.id.rvLesson).adapter!!.itemCount)
        assertEquals(2, v.findViewById<RecyclerView>(R.id.rvReview).adapter!!.itemCount)
        assertEquals(View.GONE, v.findViewById<View>(R.id.viewAllComment).visibility) // three or fewer reviews
    }

    @Test
    fun onlyACourseWithLessonsOrQuizzesIsPublished() {
        logIn()
        // Publishing course 701 is refused with a toast asking for a lesson, and the stored flag
        // stays false.
        val draft = openDetail(701)
        draft.top().requireView().findViewById<View>(R.id.tvPublish).performClick()
        assertEquals(draft.getString(R.string.add_one_lesson), toast())
        assertFalse(course(701)["published"].asBoolean)

        val live = openDetail(700)
        val publish = live.top().requireView().findViewById<TextView>(R.id.tvPublish)
        // A published course shows the unpublish label; tapping it flips both the label and the
        // stored flag.
        assertEquals(live.getString(R.string.unpublish), publish.text.toString())
        publish.performClick()
        waitUntil { publish.text == live.getString(R.string.publish) }
        assertFalse(course(700)["published"].asBoolean)
        // After the change the detail screen sets RESULT_OK for the screen that started it.
        assertEquals(Activity.RESULT_OK, shadowOf(live).resultCode)
    }

    @Test
    fun editingACourseChecksItsFieldsAndSavesIt() {
        logIn()
        val detail = openDetail(700)
        detail.top().requireView().findViewById<View>(R.id.ivEdit).performClick()
        // The edit screen is started for a result from the detail screen and launched here from
        // that intent.
        val edit = start(shadowOf(detail).nextStartedActivityForResult.intent, NextActivity::class.java)
        val e = edit.top().requireView()
        // Waiting on the category label means the form has loaded the course before any field is
        // changed.
        waitUntil { e.findViewById<TextView>(R.id.selectCategoryTV).text == "Nutrition basics" }
        assertEquals("Meal planning", e.findViewById<TextView>(R.id.subCategoryTV).text.toString())

        // Required fields, checked in screen order.
        val title = e.findViewById<EditText>(R.id.edCourseTitle)
        val fee = e.findViewById<EditText>(R.id.edCourseFee)
        // Each save stops at the first empty required field, so fields are emptied and refilled
        // one by one: title, then fee, then long description.
        title.setText("")
        e.findViewById<View>(R.id.tvSave).performClick()
        // Message shape: please_enter, the word Course, then the field's name.
        assertEquals(edit.getString(R.string.please_enter) + " Course " + edit.getString(R.string.title_), toast())
        title.setText("Healthy eating 201")
        fee.setText("")
        e.findViewById<View>(R.id.tvSave).performClick()
        assertEquals(edit.getString(R.string.please_enter) + " Course " + edit.getString(R.string.fee), toast())
        fee.setText("59")
        e.findViewById<EditText>(R.id.edLongDescription).setText("")
        e.findViewById<View>(R.id.tvSave).performClick()
        assertEquals(edit.getString(R.string.long_description_required), toast())
        e.findViewById<EditText>(R.id.edLongDescription).setText("Eight lessons now.")

        // The language picker answers the edit screen with the language picked.
        e.findViewById<View>(R.id.tvLanguage).performClick()
        // The language tap starts a picker for a result.
        val asked = shadowOf(edit).nextStartedActivityForResult
        val picker = start(asked.intent, NextActivity::class.java)
        val languages = picker.top().requireView().findViewById<RecyclerView>(R.id.languageRC)
        waitUntil { languages.adapter?.itemCount == 3 }
        languages.row(1).performClick()
        // The picker's result is passed back by hand through receiveResult, with the code and
        // intent the picker set, because Robolectric does not deliver it between the two
        // activities.
        shadowOf(edit).receiveResult(asked.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        assertEquals("Spanish", e.findViewById<TextView>(R.id.tvLanguage).text.toString())

        // A category without subcategories is itself the course's category.
        e.findViewById<View>(R.id.categoryRL).performClick()
        // The category sheet is a child of the edit screen's top fragment; last() takes the newest
        // when more than one is listed.
        waitUntil { edit.top().childFragmentManager.fragments.any { it is SelectCategoryFragment } }
        val categories = edit.top().childFragmentManager.fragments.filterIsInstance<SelectCategoryFragment>().last()
        categories.requireView().findViewById<RecyclerView>(R.id.categoryRecycler).row(1).performClick()
        assertEquals("Wellness", e.findViewById<TextView>(R.id.selectCategoryTV).text.toString())

        // With every field valid, saving finishes the screen with RESULT_OK.
        e.findViewById<View>(R.id.tvSave).performClick()
        waitUntil { edit.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(edit).resultCode)
        val saved = course(700)
        assertEquals("Healthy eating 201", saved["title"].asString)
        assertEquals("Spanish", saved["language"].asString)
        assertEquals(59, saved["price"].asInt)
        // The stored category is the one picked in the sheet above.
        assertEquals(62, saved["category_id"].asInt)
        // The course detail shows the changed long description.
        assertEquals("Eight lessons now.", openDetail(700).top().requireView().findViewById<TextView>(R.id.tvLongDescription).text.toString())
    }

    @Test
    fun courseReviewsOpenInFullAndOneIsDeleted() {
        // Adds reviews 810 and 811 to course 700, three stars each; the day of month is the id
        // minus 809, giving 1 and 2. With the two reviews already held, that makes four, enough to
        // show viewAllComment.
        for (id in 810..811) server.state().table("reviews").add(JsonParser.parseString(
            """{"id":$id,"course_id":700,"_author":9001,"type":0,"content":"Review $id","star_count":3,"created_at":"2024-05-0${id - 809}T10:00:00.000Z",
               "updated_at":"2024-05-0${id - 809}T10:00:00.000Z","person":{"id":"9001","given_name":"Alex","displayed_name":"Alex Rivera","image_url":""}}""").asJsonObject)
        logIn()
        val detail = openDetail(700)
        val v = detail.top().requireView()
        v.findViewById<View>(R.id.viewAllComment).performClick() // shown above three reviews
        // AllReviewFragment sits on the activity's own fragment manager, and its view exists only
        // once it is shown.
        waitUntil { detail.supportFragmentManager.fragments.any { it is AllReviewFragment && it.view != null } }
        val all = detail.supportFragmentManager.fragments.first { it is AllReviewFragment } as DialogFragment
        assertEquals(4, all.requireView().findViewById<RecyclerView>(R.id.allCommentRC).adapter!!.itemCount)
        assertEquals("4 Reviews", all.requireView().findViewById<TextView>(R.id.reviewCountTV).text.toString())
        // Dismissed so the delete below acts on the detail screen's own list.
        all.dismiss()

        // Deleting asks for a yes in a dialog first.
        v.findViewById<RecyclerView>(R.id.rvReview).row(0).findViewById<View>(R.id.ivDeleteReview).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnYes).performClick()
        // The server count drops to three, then the list refreshes to match.
        waitUntil { reviewsOf(700) == 3 }
        waitUntil { v.findViewById<RecyclerView>(R.id.rvReview).adapter!!.itemCount == 3 }
        // With three reviews left, the view-all link hides again.
        assertEquals(View.GONE, v.findViewById<View>(R.id.viewAllComment).visibility)
    }

    @Test
    fun sharingACourseBuildsItsLink() {
        // A domain and the deep-link flag are set before logging in, so the share icon shows and
        // the link is built from that domain.
        server.state().setConfig("domain", "valvovo.test")
        server.state().config.getAsJsonObject("community_deeplinks_config").addProperty("is_enabled", true)
        logIn()
        val detail = openDetail(700)
        val v = detail.top().requireView()
        assertEquals(View.VISIBLE, v.findViewById<View>(R.id.ivShare).visibility)
        v.findViewById<View>(R.id.ivShare).performClick()
        // The link is https, the configured domain, the courses path and the course id.
        assertEquals("https://valvovo.test/courses/700", detail.sharedDeepLink())
    }
}
