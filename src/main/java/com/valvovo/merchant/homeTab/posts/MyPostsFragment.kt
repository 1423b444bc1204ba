/*
 * Shows the merchant's own feed posts in a list and lets them refresh, create, edit, share, delete
 * and open each post's media. On view creation it sets the header and empty-state text, then
 * either fetches page 1 from the server or rebuilds the adapter from postFeedListing, which lives
 * on the fragment instance and outlasts the view. Fetched posts fill postFeedListing, which is
 * handed to MyPostAdapter, whose callbacks route to detail and edit screens, sharing, a delete
 * confirmation, or the image and video viewers. Any screen started with request code FEED_POST
 * triggers a fresh load when it returns.
 */
package com.valvovo.merchant.homeTab.posts

import android.app.ActivityOptions
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.valvovo.merchant.Module.AppConfig.BaseModel
import com.valvovo.merchant.Module.AppConfig.FeedPostData
import com.valvovo.merchant.Module.AppConfig.PostImageVideoData
import com.valvovo.merchant.NextActivity
import com.valvovo.merchant.ProductImageActivity
import com.valvovo.merchant.R
import com.valvovo.merchant.Utility.Transition
import com.valvovo.merchant.appdata.Codes
import com.valvovo.merchant.appdata.Dependencies
import com.valvovo.merchant.appdata.Keys
import com.valvovo.merchant.homeTab.booking.TabAdapter
import com.valvovo.merchant.listeners.DialogButtonCallBack
import com.valvovo.merchant.postListing.ContactAdminFragment
import com.valvovo.merchant.postListing.CreateListingActivity
import com.valvovo.merchant.profile.DialogBottomSheetFragment
import com.valvovo.merchant.profile.FullVideoActivity
import com.valvovo.merchant.retrofit2.APIError
import com.valvovo.merchant.retrofit2.CommonParams
import com.valvovo.merchant.retrofit2.ResponseResolver
import com.valvovo.merchant.retrofit2.RestClient
import com.valvovo.merchant.structure.BaseFragment

class MyPostsFragment : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_posts, container, false)
    }
    private var adapter: TabAdapter ? =null
    /**
     * Kept on the fragment rather than the view, so when the view is recreated (for example on
     * returning from the back stack) onViewCreated can rebuild the list without a network call.
     */
    var postFeedListing: ArrayList<FeedPostData> = ArrayList()
    /**
     * Assigned only in setAdapter; OpenFullImages reads feedadapter.mContext, so it is only
     * reachable from adapter callbacks after setAdapter has run.
     */
    lateinit var feedadapter: MyPostAdapter
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // setHeader runs first and makes menuRightIV visible; the permission checks below then
        // override that, so swapping the order would leave the add icon shown to every account.
        setHeader()
        view.findViewById<Button>(R.id.createListingBT).text=Dependencies.getConfig(activity!!).postNewListingButton
        // An account with zero posts keeps this list empty, so it is refetched with the loader
        // every time the view is created.
        if (postFeedListing.isEmpty())
            getMyPost(true)
        else
            setAdapter(postFeedListing)
        view.findViewById<TextView>(R.id.continueAdminTV).setOnClickListener {
            ContactAdminFragment().show(childFragmentManager, "")
        }
        pullToRefrash()

        // Every step of this chain is force-unwrapped, so a missing customer info, data or flag
        // throws. Listing allowed and experts allowed shows the add icon and line; allowed without
        // experts hides the icon and makes the line invisible while keeping its space; not allowed
        // hides the icon and leaves the line as it is.
        if (Dependencies.getCustomerInfo(baseActivity!!)!!.data!!.isPostListingAllowed!!) {
            if (Dependencies.getCustomerInfo(baseActivity!!)!!.data!!.allowExpertsToAddFeeds!!){
                requireView().findViewById<ImageView>(R.id.menuRightIV).visibility=View.VISIBLE
                requireView().findViewById<ImageView>(R.id.lineIV).visibility=View.VISIBLE
            }else{
                requireView().findViewById<ImageView>(R.id.menuRightIV).visibility=View.GONE
                requireView().findViewById<ImageView>(R.id.lineIV).visibility=View.INVISIBLE
            }
        }else{
            requireView().findViewById<ImageView>(R.id.menuRightIV).visibility=View.GONE
        }
    }

    private fun pullToRefrash() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.pullRefresh)
            .setOnRefreshListener {
                // Passes false so only the swipe spinner shows progress, not the blocking loader.
                getMyPost(false)
            }
    }

    /**
     * Called only when the server returns no posts, to set up the empty state: a verified account
     * hides the verification banner, while an unverified one hides and disables the create button
     * and shows a message ending in the configured post label.
     */
    private fun buttonHandling() {
        if (Dependencies.getCustomerInfo(baseActivity!!)!!.data!!.isPostListingAllowed!!) {
            if (Dependencies.getCustomerInfo(baseActivity!!)!!.data!!.allowExpertsToAddFeeds!!){
                requireView().findViewById<ImageView>(R.id.menuRightIV).visibility=View.VISIBLE
                requireView().findViewById<ImageView>(R.id.lineIV).visibility=View.VISIBLE
            }
            else{
                requireView().findViewById<ImageView>(R.id.menuRightIV).visibility=View.GONE
                requireView().findViewById<ImageView>(R.id.lineIV).visibility=View.INVISIBLE
            }
            requireView().findViewById<RelativeLayout>(R.id.accountverifyRRL).visibility=(View.GONE)
            // For the Arabic locale the line image is mirrored horizontally to match right-to-left
            // layout.
            if (Dependencies.getLocale(baseActivity!!)=="ar"){
                requireView().findViewById<ImageView>(R.id.lineIV).rotationY=180f
            }
        }else {
            requireView().findViewById<ImageView>(R.id.menuRightIV).visibility=View.GONE
            requireView().findViewById<Button>(R.id.createListingBT).visibility=View.GONE
            requireView().findViewById<Button>(R.id.createListingBT).isEnabled=(false)
            requireView().findViewById<Button>(R.id.createListingBT).alpha=(.5f)
            requireView().findViewById<RelativeLayout>(R.id.accountverifyRRL).visibility=(View.VISIBLE)
            requireView().findViewById<ImageView>(R.id.lineIV).visibility=View.GONE
            requireView().findViewById<TextView>(R.id.msgTV).setText(getString(R.string.your_account_has_not_been_verified_by_the_admin_yet_you_need_access_to_post_feeds_)+" "+
                    Dependencies.getConfig(baseActivity!!).postLabel)
        }
    }

    /**
     * Always requests page 1, and a success replaces the whole list, so refreshes never append.
     */
    private fun getMyPost(isLoader: Boolean) {
        val builder = CommonParams.Builder()
        builder.add("page",1)
        builder.build()

        val getFeed = RestClient.getApiInterface(activity!!).getFeeds(builder.map, headerValues)
        // isLoader is passed through so the first load can block with a loader while
        // pull-to-refresh does not.
        getFeed.enqueue(object : ResponseResolver<BaseModel>(activity!!, isLoader, true) {
            override fun success(baseModel: BaseModel) {
                // The response can arrive after the view is destroyed; without this check
                // requireView would throw.
                if (view == null) return
                requireView().findViewById<SwipeRefreshLayout>(R.id.pullRefresh).isRefreshing= false
                // Cleared before adding so a refresh shows exactly the server's current posts and
                // not duplicates.
                postFeedListing.clear()
                val feedListing = baseModel.toResponseModel(Array<FeedPostData>::class.java)
                if (feedListing.isNotEmpty()) {
                    requireView().findViewById<LinearLayout>(R.id.errorLL)
                        .visibility = View.GONE
                    requireView().findViewById<RecyclerView>(R.id.myPostRecycler)
                        .visibility = View.VISIBLE

                    postFeedListing.addAll(feedListing)
                    // A new adapter is built on every successful load instead of updating the
                    // existing one.
                    setAdapter(postFeedListing)
                } else {
                    requireView().findViewById<LinearLayout>(R.id.errorLL)
                        .visibility = View.VISIBLE
                    requireView().findViewById<RecyclerView>(R.id.myPostRecycler)
                        .visibility = View.GONE
                    // Only the empty branch calls buttonHandling, so the verification banner and
                    // create button are configured only when there are no posts.
                    buttonHandling()
                }
            }

            override fun failure(error: APIError) {
                if (view == null) return
                requireView().findViewById<SwipeRefreshLayout>(R.id.pullRefresh).isRefreshing= false
                // On failure the previously shown list stays as it was.
                showToast(error.message)
            }
        })
    }

    /**
     * The parameter shadows the field of the same name; every call passes the field itself, so the
     * adapter and the delete handler work on the same list.
     */
    private fun setAdapter(postFeedListing: ArrayList<FeedPostData>) {
        feedadapter= MyPostAdapter(baseActivity!!, postFeedListing, object : MyPostAdapter.OnItemClickListener {
            override fun onImageOpenClick(post: FeedPostData, imagePostion: Int,view : View) {
                OpenFullImages(post, imagePostion,view)
            }
            override fun onDetailClick(post: FeedPostData, position: Int) {
                val bundle = Bundle()
                bundle.putInt("profileScreenOpen", Keys.SCREEN_TYPES.FEED_DETAIL)
                bundle.putSerializable("customer_data", post)
                // Opens the detail screen type but with request code FEED_POST, so coming back
                // from the detail view also reloads the list.
                Transition.transitForResult(activity!!, NextActivity::class.java,Keys.SCREEN_TYPES.FEED_POST,bundle,false)

            }

            override fun onEditClick(post: FeedPostData, position: Int) {
                val bundle = Bundle()
                // Edit uses FEED_POST as both the screen type and the request code, passing the
                // post so the screen opens filled in.
                bundle.putInt("profileScreenOpen", Keys.SCREEN_TYPES.FEED_POST)
                bundle.putSerializable("customer_data", post)
                Transition.transitForResult(activity!!, NextActivity::class.java,Keys.SCREEN_TYPES.FEED_POST,bundle,false)
            }
            override fun onShareClick(post: FeedPostData, position: Int) {
                baseActivity!!.shareFeedpost(post)
            }

            override fun onDeleteClick(post: FeedPostData, position: Int) {
                val title=getString(R.string.are_you_sure_you_want_delete)
                val btnNo=getString(R.string.no)
                val btnYes=getString(R.string.yes_text)


                DialogBottomSheetFragment(title, btnNo, btnYes, object : DialogButtonCallBack{
                    override fun onSubmit(dialogFragment: Dialog?) {
                        // The request is sent and the item is removed locally at once, without
                        // waiting for the server; on failure only a toast appears and the item
                        // stays hidden until the next reload.
                        hitDeleteAPi(post)
                        postFeedListing.removeAt(position)
                        feedadapter.notifyData(postFeedListing)
                        // Showing errorLL here does not hide the recycler or call buttonHandling,
                        // unlike the empty branch of getMyPost.
                        if (postFeedListing.size==0){
                            requireView().findViewById<LinearLayout>(R.id.errorLL).visibility=View.VISIBLE
                        }
                        dialogFragment!!.dismiss()
                    }

                    override fun onCancel(dialogFragment: Dialog?) {
                        dialogFragment!!.dismiss()
                    }
                },"").show(childFragmentManager, "")
            }
        })
        requireView().findViewById<RecyclerView>(R.id.myPostRecycler).adapter = feedadapter
    }

    /**
     * Sends only feed_id, without a loader; success needs no action because the caller has already
     * removed the item from the list.
     */
    internal fun hitDeleteAPi(feedData: FeedPostData) {
        val builder = CommonParams.Builder()
        builder.add("feed_id", feedData.feedId)
        builder.build()

        RestClient.getApiInterface(activity!!).deleteFeeds(builder.map, headerValues).enqueue(object : ResponseResolver<BaseModel>(activity!!, false, true) {
            override fun success(baseModel: BaseModel) {
            }

            override fun failure(error: APIError) {
                showToast(error.message)
            }
        })
    }

    /**
     * Joins the post's image URLs with a trailing comma, for example ["a","b"] becomes "a,b,", and
     * stores that string through Dependencies.saveListOfImages before either viewer is started;
     * the image viewer then receives only a position.
     */
    internal fun OpenFullImages(post: FeedPostData, position: Int,view:View) {
        val builder = StringBuilder()
        for (model in post.imageUrls)  builder.append(model).append(",")
        Dependencies.saveListOfImages(feedadapter.mContext,builder.toString())
        // Example: a post with one video and three images, tapped at position 2, skips the video
        // branch and opens the image viewer at index 1, the second image.
        if (post.videoDataList.size!=0 && position==0) {
            val bundle = Bundle()
            // Only the first video is ever played, whatever the size of videoDataList.
            bundle.putString("VideoIdURL", (post.videoDataList[0]  as PostImageVideoData).url)
            bundle.putInt("VideoType", 1)
            Transition.startActivity(activity!!, FullVideoActivity::class.java, bundle, false)
        }else{
            // When the post has a video, it sits at adapter position 0, so image positions are
            // shifted down by one; without one, position 0 is the first image.
            val newPostion=if (post.videoDataList.size!=0) position-1 else position
            val i = Intent(activity, ProductImageActivity::class.java)
            val mBundle = Bundle()
            mBundle.putInt("position",newPostion)
            i.putExtras(mBundle)
            // The tapped view is the shared element, matched by the transition name "robot".
            startActivity(i, ActivityOptions.makeSceneTransitionAnimation(activity, view, "robot").toBundle())
        }
    }

    //--------------------------
    //--------- SET HEADER -----
    //--------------------------
    private fun setHeader() {

        // Heading is the localized "my" prefix followed by the configured posts label.
        requireView().findViewById<TextView>(R.id.tvHeading).text=getString(R.string.my_)+" "+
                Dependencies.getConfig(baseActivity!!).postsLabel
        requireView().findViewById<ImageView>(R.id.menuRightIV).visibility=View.VISIBLE
        requireView().findViewById<ImageView>(R.id.menuRightIV).setImageDrawable(ContextCompat.getDrawable(activity!!,R.drawable.ic_add_listing))
        setErrorData()
        // Opens the post screen with no customer_data, so it starts empty as a new post; the
        // FEED_POST request code makes the list reload on return.
        requireView().findViewById<ImageView>(R.id.menuRightIV).setOnClickListener {

            val bundle = Bundle()
            bundle.putInt("profileScreenOpen", Keys.SCREEN_TYPES.FEED_POST)
            Transition.transitForResult(activity!!, NextActivity::class.java,Keys.SCREEN_TYPES.FEED_POST,bundle,false)
        }
    }

    private fun postListingDialog() {
        val title = getString(R.string.create_listing_tiitle_)+" "+
                Dependencies.getConfig(activity!!).listingLabel
        val btnNo = getString(R.string.cancel)
        val btnYes = getString(R.string.post_new_listing)
        DialogBottomSheetFragment(title, btnNo, btnYes, object : DialogButtonCallBack{
            override fun onSubmit(dialogFragment: Dialog?) {
                dialogFragment!!.dismiss()
                val bundle = Bundle()
                // Request code OPEN_POST_LISTING does not match FEED_POST, so returning from CreateListingActivity
                // does not reload the list.
                Transition.transitForResult(baseActivity!!, CreateListingActivity::class.java, Codes.Request.OPEN_POST_LISTING,bundle,false)
            }

            override fun onCancel(dialogFragment: Dialog?) {
                dialogFragment!!.dismiss()
            }
        },getString(R.string.create_listing_desc_)+" "+
                Dependencies.getConfig(activity!!).listingLabel).show(childFragmentManager, "")
    }

    private fun setErrorData() {

        // Hides the create button by default; no shown code makes it visible again.
        requireView().findViewById<Button>(R.id.createListingBT).visibility=View.GONE
        requireView().findViewById<TextView>(R.id.errorHeader).text=getString(R.string.create_your_first_)+" "+
                Dependencies.getConfig(baseActivity!!).postLabel

        requireView().findViewById<TextView>(R.id.errorDesTV).text=getString(R.string.create_your_awareness_and_promote_yourself_) }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reloads with the loader whatever the result code, so even a cancelled edit or detail
        // screen triggers a fetch.
        if (requestCode==Keys.SCREEN_TYPES.FEED_POST)
         getMyPost(true)
    }
}
