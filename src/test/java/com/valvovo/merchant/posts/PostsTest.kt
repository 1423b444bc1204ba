package com.valvovo.merchant.posts

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.gson.JsonParser
import com.valvovo.merchant.AppTest
import com.valvovo.merchant.HomeActivity
import com.valvovo.merchant.R
import com.valvovo.merchant.homeTab.posts.MyPostsFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric

/** Jobs 34-42: the expert's posts, from the Home screen's Posts tab. */
class PostsTest : AppTest() {

    private fun addPost(id: Int, text: String) = server.state().table("posts").add(JsonParser.parseString(
        """{"feed_id":$id,"_owner":1,"created_at":"2026-01-0${id % 9}T10:00:00Z","description":"$text","image_urls":[],"video_urls":[],
           "likes":0,"first_two_likers":[],"liked_by_current_user":false,"shared_on_fb":false}""").asJsonObject)

    private fun openPostsTab(): MyPostsFragment {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.findViewById<View>(R.id.postsTV).performClick()
        return home.top(R.id.frame_home) as MyPostsFragment
    }

    @Test
    fun myPostsTabListsThePostsAndRefreshes() { // job 34
        addPost(91, "First post")
        logIn()
        val posts = openPostsTab()
        val list = posts.requireView().findViewById<RecyclerView>(R.id.myPostRecycler)
        waitUntil { list.adapter?.itemCount == 1 }
        assertEquals("First post", list.row(0).findViewById<TextView>(R.id.descriptionTV).text.toString())

        server.state().table("posts").clear()
        posts.requireView().findViewById<SwipeRefreshLayout>(R.id.pullRefresh).pull()
        waitUntil { posts.requireView().findViewById<View>(R.id.errorLL).visibility == View.VISIBLE }
    }
}
