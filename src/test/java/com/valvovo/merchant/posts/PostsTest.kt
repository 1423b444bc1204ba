/*
 * Drives the merchant app's Posts features through Robolectric against the test server behind
 * `server.state()`. Each test seeds or reads that server's tables and logs in. It then works the
 * real screens by clicking views and waits for asynchronous answers with `waitUntil`. Screens that
 * one activity starts are created by hand from the recorded intents, and their results are passed
 * back with `receiveResult`, as the system would do. The helpers share the `home` field, so
 * `openPostsTab` must run before anything that follows from `home`.
 */
package com.valvovo.merchant.posts

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.MimeTypeMap
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.easyfilepicker.filter.entity.VideoFile
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.valvovo.merchant.AppTest
import com.valvovo.merchant.logIn
import com.valvovo.merchant.HomeActivity
import com.valvovo.merchant.NextActivity
import com.valvovo.merchant.R
import com.valvovo.merchant.sharedDeepLink
import com.valvovo.merchant.WebViewActivity
import com.valvovo.merchant.appdata.Keys
import com.valvovo.merchant.retrofit2.RestClient
import com.valvovo.merchant.homeTab.posts.MyPostsFragment
import com.valvovo.merchant.homeTab.posts.PostDetailFragment
import com.valvovo.merchant.homeTab.posts.PostFeedsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.io.File
import com.valvovo.merchant.start
import com.valvovo.merchant.row

/** The expert's posts, from the Home screen's Posts tab. */
class PostsTest : AppTest() {

    /**
     * Adds a post row owned by user 1 with no media, no likes and no Facebook share. The day digit
     * in `created_at` is `id % 9`, so 95 gives 5. `text` goes into the JSON unescaped, so it must
     * hold no double quote or backslash.
     */
    private fun addPost(id: Int, text: String) = server.state().table("posts").add(JsonParser.parseString(
        """{"feed_id":$id,"_owner":1,"created_at":"2026-01-0${id % 9}T10:00:00Z","description":"$text","image_urls":[],"video_urls":[],
           "likes":0,"first_two_likers":[],"liked_by_current_user":false,"shared_on_fb":false}""").asJsonObject)

    /**
     * Returns null once the row is gone, which is what the delete test waits for.
     */
    private fun post(id: Int): JsonObject? = server.state().table("posts").firstOrNull { it["feed_id"].asInt == id }

    /**
     * Set only by `openPostsTab`. Tests that call `follow(home)` or click Home views must open the
     * tab first.
     */
    private lateinit var home: HomeActivity

    private fun toast() = ShadowToast.getTextOfLatestToast()

    /**
     * `setup()` takes the activity through create, start and resume, so its views exist before the
     * tab click.
     */
    private fun openPostsTab(): MyPostsFragment {
        home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.findViewById<View>(R.id.postsTV).performClick()
        // The fragment switch is not immediate, so the test waits for it before `top` is read.
        waitUntil { home.supportFragmentManager.findFragmentById(R.id.frame_home) is MyPostsFragment }
        return home.top(R.id.frame_home) as MyPostsFragment
    }

    private fun MyPostsFragment.list() = requireView().findViewById<RecyclerView>(R.id.myPostRecycler)

    /** Follows the screen [from] asked for, as the system would start it. */
    private fun follow(from: Activity): NextActivity = start(shadowOf(from).nextStartedActivity, NextActivity::class.java)

    /** Hands the screen that [activity] started for a result the picker's answer: a real file. */
    private fun pickImage(activity: Activity) {
        // Writes a few bytes so the picker returns an existing, non-empty file.
        val file = File.createTempFile("photo", ".jpg").apply { writeBytes(byteArrayOf(-1, -40, -1, -32, 1, 2, 3)) }
        // `nextStartedActivityForResult` removes the request from the queue. Each call therefore
        // answers exactly one picker launch, and a launch that never happened leaves nothing to
        // answer.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK,
            Intent().putExtra("extra.file_path", file.path))
    }

    @Test
    fun myPostsTabListsThePostsAndRefreshes() {
        addPost(91, "First post")
        logIn()
        val posts = openPostsTab()
        waitUntil { posts.list().adapter?.itemCount == 1 }
        assertEquals("First post", posts.list().row(0).findViewById<TextView>(R.id.descriptionTV).text.toString())

        // With the table emptied, the refresh gets an empty list and the tab shows its error/empty
        // layout.
        server.state().table("posts").clear()
        posts.requireView().findViewById<SwipeRefreshLayout>(R.id.pullRefresh).pull()
        waitUntil { posts.requireView().findViewById<View>(R.id.errorLL).visibility == View.VISIBLE }

        // Refreshed, then left for the Home tab before the answer comes: the late answer leaves the closed tab be.
        posts.requireView().findViewById<SwipeRefreshLayout>(R.id.pullRefresh).pull()
        // The second refresh is still in flight when the tab is replaced.
        home.findViewById<View>(R.id.homeTV).performClick()
        home.supportFragmentManager.executePendingTransactions()
        // Confirms the fragment's view was destroyed before the answer arrives.
        assertTrue(posts.view == null)
        // Waits for OkHttp to finish the call, then runs the queued main-thread callback. The test
        // fails if that callback throws against the missing view.
        waitUntil { RestClient.httpClient.dispatcher.runningCallsCount() == 0 }
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun newPostWithAnImageIsPostedAndListed() {
        logIn()
        val posts = openPostsTab()
        posts.requireView().findViewById<View>(R.id.menuRightIV).performClick()
        val editor = follow(home)
        val v = (editor.top() as PostFeedsFragment).requireView()
        v.findViewById<EditText>(R.id.desET).setText("Fresh greens today")
        v.findViewById<View>(R.id.addImageTV).performClick()
        pickImage(editor)
        // Checked straight after picking, before the upload answer, while Post is hidden.
        assertEquals(View.GONE, v.findViewById<View>(R.id.post).visibility) // hidden while the image uploads
        waitUntil { v.findViewById<View>(R.id.post).visibility == View.VISIBLE }
        v.findViewById<View>(R.id.post).performClick()
        waitUntil { editor.isFinishing }
        val saved = server.state().table("posts").single()
        assertEquals("Fresh greens today", saved["description"].asString)
        // The stored URL is the uploaded copy on the server, not the local temp path.
        val image = saved["image_urls"].asJsonArray[0].asString
        assertTrue(image, image.contains("/files/") && image.endsWith(".jpg"))

        // Passes the editor's result back to Home, which then reloads the list.
        shadowOf(home).receiveResult(editor.intent, shadowOf(editor).resultCode, shadowOf(editor).resultIntent)
        waitUntil { posts.list().adapter?.itemCount == 1 }
    }

    @Test
    fun postEditorChecksTheTextAndTheImageCount() { // the post editor's checks
        logIn()
        val editor = openNext(Keys.SCREEN_TYPES.FEED_POST)
        val v = (editor.top() as PostFeedsFragment).requireView()
        // Whitespace-only text is refused with a toast before anything is sent.
        v.findViewById<EditText>(R.id.desET).setText("   ")
        v.findViewById<View>(R.id.post).performClick()
        assertEquals(editor.getString(R.string.please_enter_what_your_want), toast())
        // Each pick waits for Post to reappear, so every upload ends before the next one starts.
        repeat(5) {
            v.findViewById<View>(R.id.addImageTV).performClick()
            pickImage(editor)
            waitUntil { v.findViewById<View>(R.id.post).visibility == View.VISIBLE }
        }
        assertEquals("(5/5)", v.findViewById<TextView>(R.id.imageCountTV).text.toString())
        // The sixth attempt shows the limit toast and opens no picker, so nothing is left in the
        // started-for-result queue.
        v.findViewById<View>(R.id.addImageTV).performClick()
        assertEquals(editor.getString(R.string.only_fine_images_selected), toast())
        assertEquals(null, shadowOf(editor).nextStartedActivityForResult)
        // Nothing was posted, because the text check failed earlier.
        assertTrue(server.state().table("posts").isEmpty())
    }

    @Test
    fun editingAPostFromTheListSavesTheNewText() {
        addPost(92, "Old text")
        logIn()
        val posts = openPostsTab()
        waitUntil { posts.list().adapter?.itemCount == 1 }
        posts.list().row(0).findViewById<View>(R.id.ivEdit).performClick()
        val editor = follow(home)
        val v = (editor.top() as PostFeedsFragment).requireView()
        // The editor opens pre-filled with the row's current text.
        assertEquals("Old text", v.findViewById<EditText>(R.id.desET).text.toString())
        v.findViewById<EditText>(R.id.desET).setText("New text")
        v.findViewById<View>(R.id.post).performClick()
        waitUntil { editor.isFinishing }
        assertEquals("New text", post(92)!!["description"].asString)
        // An edit updates the existing row and adds no new one.
        assertEquals(1, server.state().table("posts").size)
    }

    @Test
    fun deletingAPostAsksFirstThenRemovesIt() {
        addPost(93, "To go")
        addPost(94, "To stay")
        logIn()
        val posts = openPostsTab()
        waitUntil { posts.list().adapter?.itemCount == 2 }
        // Row order is not assumed, so the row is found by its text.
        val row = (0..1).first { posts.list().row(it).findViewById<TextView>(R.id.descriptionTV).text == "To go" }
        posts.list().row(row).findViewById<View>(R.id.ivDelete).performClick()
        // Deleting first needs the confirmation dialog shown in the tab's child fragment manager.
        confirm(posts.childFragmentManager)
        waitUntil { post(93) == null }
        // The list drops the row without a refresh.
        assertEquals(1, posts.list().adapter!!.itemCount)
        assertEquals("To stay", post(94)!!["description"].asString)
    }

    @Test
    fun postDetailShowsTheCommentsAndTakesNewOnes() {
        addPost(95, "Talk to me")
        logIn()
        val posts = openPostsTab()
        waitUntil { posts.list().adapter?.itemCount == 1 }
        posts.list().row(0).findViewById<View>(R.id.seeMoreTv).performClick()
        val detail = follow(home)
        val fragment = detail.top() as PostDetailFragment
        val v = fragment.requireView()
        val comments = v.findViewById<RecyclerView>(R.id.rvComments)
        // With no comments, the title shows the empty-state text.
        waitUntil { v.findViewById<TextView>(R.id.tvCommentTitle).text == detail.getString(R.string.no_comments_yet) }

        // An empty field is refused locally with a toast.
        v.findViewById<View>(R.id.tvPost).performClick()
        assertEquals(detail.getString(R.string.comment_field_required), toast())
        // Whitespace passes the local check, so the server's own error message appears as the
        // toast.
        v.findViewById<EditText>(R.id.edComment).setText("   ") // passes the app's check; the server refuses it
        v.findViewById<View>(R.id.tvPost).performClick()
        waitUntil { toast() == "Comment can't be blank" }
        v.findViewById<EditText>(R.id.edComment).setText("Nice one")
        v.findViewById<View>(R.id.tvPost).performClick()
        waitUntil { comments.adapter!!.itemCount == 1 }
        assertEquals("Nice one", server.state().table("comments").single()["content"].asString)
        // The comment counter begins with the new count.
        assertTrue(v.findViewById<TextView>(R.id.commentsTV).text.startsWith("1 "))
        // The user's own comment is labelled with the "you" string, not a name.
        assertEquals(detail.getString(R.string.you), comments.row(0).findViewById<TextView>(R.id.tvName).text.toString())

        // Edit (the author's own comment) through the dialog, then delete.
        comments.row(0).findViewById<View>(R.id.tvDots).performClick()
        // The row menu is a popup window, found through the application shadow.
        val edit = shadowOf(home.application).latestPopupWindow.contentView.findViewById<View>(R.id.tvEdit)
        assertEquals(View.VISIBLE, edit.visibility)
        edit.performClick()
        // The edit dialog is a fragment added to the detail screen's fragment manager.
        waitUntil { detail.supportFragmentManager.fragments.any { it is com.valvovo.merchant.dialog.EditCommentDialog } }
        val dialog = detail.supportFragmentManager.fragments.first { it is com.valvovo.merchant.dialog.EditCommentDialog }.requireView()
        dialog.findViewById<EditText>(R.id.commentEt).setText("Nicer one")
        dialog.findViewById<View>(R.id.btnSubmit).performClick()
        // Both the server row and the list row must show the edit.
        waitUntil { server.state().table("comments").single()["content"].asString == "Nicer one" }
        waitUntil { comments.row(0).findViewById<TextView>(R.id.tvComment).text == "Nicer one" }

        comments.row(0).findViewById<View>(R.id.tvDots).performClick()
        shadowOf(home.application).latestPopupWindow.contentView.findViewById<View>(R.id.tvDelete).performClick()
        // Delete from the popup runs without confirmation. The title then goes back to the
        // empty-state text.
        waitUntil { server.state().table("comments").isEmpty() && comments.adapter!!.itemCount == 0 }
        assertEquals(detail.getString(R.string.no_comments_yet), v.findViewById<TextView>(R.id.tvCommentTitle).text.toString())
    }

    @Test
    fun aVideoWithAThumbnailGoesWithANewPost() { // with the post editor's video rules
        // Robolectric's MimeTypeMap knows no extensions until told, and the picked files must
        // resolve as video.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("mp4", "video/mp4")
        // Granted in advance so the video chooser proceeds without a permission prompt.
        shadowOf(app as android.app.Application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        logIn()
        val editor = openNext(Keys.SCREEN_TYPES.FEED_POST)
        val v = (editor.top() as PostFeedsFragment).requireView()
        v.findViewById<EditText>(R.id.desET).setText("Watch this")
        v.findViewById<View>(R.id.addVideoTV).performClick()
        // The chooser dialog's gallery option starts the video picker for result.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.lytGalleryPick).performClick()
        // `201L shl 20` is 210,763,776 bytes (201 MiB). Setting the length makes the file that big
        // without writing data, and the editor refuses it with the size toast.
        val big = File(app.cacheDir, "big.mp4").apply { java.io.RandomAccessFile(this, "rw").use { it.setLength(201L shl 20) } }
        shadowOf(editor).receiveResult(shadowOf(editor).nextStartedActivityForResult.intent, Activity.RESULT_OK,
            Intent().putParcelableArrayListExtra("ResultPickVideo", arrayListOf(VideoFile(big.path, big.name))))
        assertEquals(editor.getString(R.string.file_size_small_then_20_mb), toast())
        v.findViewById<View>(R.id.addVideoTV).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.lytGalleryPick).performClick()
        // A 64-byte clip is small enough to be accepted.
        val clip = File(app.cacheDir, "clip.mp4").apply { writeBytes(ByteArray(64) { it.toByte() }) }
        shadowOf(editor).receiveResult(shadowOf(editor).nextStartedActivityForResult.intent, Activity.RESULT_OK,
            Intent().putParcelableArrayListExtra("ResultPickVideo", arrayListOf(VideoFile(clip.path, clip.name))))

        // AddVideoFragment uploads the video; Save needs a thumbnail too.
        val asked = shadowOf(editor).nextStartedActivityForResult
        // The accepted clip opens the add-video screen for result, and that screen uploads the
        // video.
        val add = start(asked.intent, NextActivity::class.java)
        val a = add.top().requireView()
        // Saving before a thumbnail exists is refused with a toast.
        a.findViewById<View>(R.id.tvHeaderOption).performClick()
        assertEquals(add.getString(R.string.please_upload_thumbnail), toast())
        // Waits for the video upload's progress view to close before the thumbnail is picked.
        waitUntil { a.findViewById<View>(R.id.progressBRRL).visibility == View.GONE }
        a.findViewById<View>(R.id.uploadImageLL).performClick()
        pickImage(add)
        waitUntil { a.findViewById<View>(R.id.progressThumbnail).visibility == View.GONE }
        a.findViewById<View>(R.id.tvHeaderOption).performClick()
        // With the video and thumbnail both uploaded, Save finishes the screen at once.
        assertTrue(add.isFinishing)
        shadowOf(editor).receiveResult(asked.intent, shadowOf(add).resultCode, shadowOf(add).resultIntent)

        v.findViewById<View>(R.id.addVideoTV).performClick()
        // After one video has been added, a second is refused.
        assertEquals(editor.getString(R.string.only_one_video_selected), toast())
        v.findViewById<View>(R.id.post).performClick()
        waitUntil { editor.isFinishing }
        val video = server.state().table("posts").single()["video_urls"].asJsonArray[0].asJsonObject
        // The post keeps the uploaded clip's URL together with its thumbnail's URL.
        assertTrue(video.toString(), video["video_url"].asString.endsWith("clip.mp4") && video["thumbnail_url"].asString.endsWith(".jpg"))
    }

    @Test
    fun sharingAPostBuildsItsLink() {
        addPost(96, "Share me")
        server.state().setConfig("domain", "valvovo.test")
        // Links are built only when community deep links are enabled. The link is built from the
        // configured domain and the post's `feed_id`.
        server.state().config.getAsJsonObject("community_deeplinks_config").addProperty("is_enabled", true)
        logIn()
        val posts = openPostsTab()
        waitUntil { posts.list().adapter?.itemCount == 1 }
        posts.list().row(0).findViewById<View>(R.id.ivShare).performClick()
        assertEquals("https://valvovo.test/feeds/96/view_post", home.sharedDeepLink())
    }

    @Test
    fun aConnectedFacebookPageAlsoGetsTheNewPost() {
        server.state().setConfig("isFacebookPushEnabled", true)
        server.state().setConfig("domain", "valvovo.test")
        logIn()
        val editor = openNext(Keys.SCREEN_TYPES.FEED_POST)
        val v = (editor.top() as PostFeedsFragment).requireView()
        v.findViewById<View>(R.id.facebookKRL).performClick()
        // The editor starts the web screen for result, after a delay the test waits through.
        waitUntil { shadowOf(editor).peekNextStartedActivityForResult() != null }
        val asked = shadowOf(editor).nextStartedActivityForResult
        val web = start(asked.intent, WebViewActivity::class.java)
        val view = web.findViewById<WebView>(R.id.wvWebsite)
        val page = Uri.parse(shadowOf(view).lastLoadedUrl)
        // The connect page is addressed on the configured domain, not on the test server's host.
        assertEquals("valvovo.test", page.host)

        // The page, opened as the browser opens it, connects the page and moves on to the success page.
        val browser = java.net.URL(server.url() + page.path + "?" + page.query).openConnection() as java.net.HttpURLConnection
        assertEquals(200, browser.responseCode)
        // Moves the final path back onto the configured domain, as the web view would see it.
        val success = Uri.parse("https://valvovo.test" + browser.url.path)
        shadowOf(view).webViewClient.shouldOverrideUrlLoading(view, object : WebResourceRequest {
            override fun getUrl() = success
            override fun isForMainFrame() = true
            override fun isRedirect() = true
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        })
        // Runs main-thread work posted up to 3 seconds ahead, which the web screen needs before it
        // finishes.
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS)
        assertTrue(web.isFinishing)
        shadowOf(editor).receiveResult(asked.intent, shadowOf(web).resultCode, shadowOf(web).resultIntent)
        // The returned result turns on the editor's Facebook switch.
        assertTrue(v.findViewById<android.widget.CompoundButton>(R.id.facebookSwtich).isChecked)

        v.findViewById<EditText>(R.id.desET).setText("On both")
        v.findViewById<View>(R.id.post).performClick()
        waitUntil { editor.isFinishing }
        // The new post is marked as shared on Facebook.
        assertTrue(server.state().table("posts").single()["shared_on_fb"].asBoolean)
    }
}
