/*
 * Shows one feed post in full: author, text, like and comment counts, a media grid and a comment
 * thread that is loaded from and changed through the server. onViewCreated reads the post from the
 * "customer_data" argument, draws the header with setFeedData, then requests the comments, and
 * every click goes through one onClick that dispatches by view id. The comments list and the
 * commentCount counter are shared by the load, post, edit and delete paths, each of which pushes
 * the list to CommentAdapter through notifyData. Changes to the post or its comments set RESULT_OK
 * on the hosting activity so its caller can refresh, and deleting the post also finishes that
 * activity.
 */
package com.valvovo.merchant.homeTab.posts

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ActivityOptions
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.bumptech.glide.Glide
import com.valvovo.merchant.Module.AppConfig.BaseModel
import com.valvovo.merchant.Module.AppConfig.FeedPostData
import com.valvovo.merchant.Module.AppConfig.PostImageVideoData
import com.valvovo.merchant.Module.AppConfig.product.Comment
import com.valvovo.merchant.Module.AppConfig.userdata.CustomerModel
import com.valvovo.merchant.NextActivity
import com.valvovo.merchant.ProductImageActivity
import com.valvovo.merchant.R
import com.valvovo.merchant.Utility.Transition
import com.valvovo.merchant.Utility.Utils
import com.valvovo.merchant.appdata.Dependencies
import com.valvovo.merchant.appdata.Keys
import com.valvovo.merchant.dialog.EditCommentDialog
import com.valvovo.merchant.listeners.DialogButtonCallBack
import com.valvovo.merchant.profile.DialogBottomSheetFragment
import com.valvovo.merchant.profile.FullVideoActivity
import com.valvovo.merchant.retrofit2.APIError
import com.valvovo.merchant.retrofit2.CommonParams
import com.valvovo.merchant.retrofit2.ResponseResolver
import com.valvovo.merchant.retrofit2.RestClient
import com.valvovo.merchant.structure.BaseFragment

import java.util.ArrayList

import kotlinx.android.synthetic.main.fragment_post_detaile.view.*

import retrofit2.Call

class PostDetailFragment : BaseFragment() {
    /**
     * Logged-in customer, read in onViewCreated; setFeedData dereferences its image with !!, so it
     * must be loaded before setFeedData runs.
     */
    private var userData: CustomerModel? = null
    lateinit var mContext: Context
    /**
     * Usable content width in pixels: screen width minus _20sdp, e.g. a 1080 px screen with a 40
     * px margin gives 1040. setImageViewLayout sizes every media tile from it.
     */
    private var width:Int = 0
    private lateinit var adapter: CommentAdapter
    var feedPost = FeedPostData()
    /**
     * Owned by the fragment and handed to CommentAdapter; it is changed in place and each change
     * is followed by adapter.notifyData.
     */
    var comments = ArrayList<Comment>()
    /**
     * Picks which request the tvPost button sends. When true, commentId must be non-null because
     * editCommentApi reads it with !!.
     */
    var isEditComment = false
    var commentId: Int? = null
    /**
     * Local mirror of the post's comment total: seeded from feedPost.comments in setFeedData,
     * replaced by the server's reviewCount after a post or an edit, and lowered by one after a
     * delete.
     */
    var commentCount = 0
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_post_detaile, container, false)
    }

    @SuppressLint("SetTextI18n", "UseCompatLoadingForDrawables")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The arguments must hold a serializable FeedPostData under "customer_data", otherwise the
        // cast below throws.
        userData = Dependencies.getCustomerInfo(activity!!)
        feedPost = arguments!!.getSerializable("customer_data") as FeedPostData
        mContext = activity!!
        val displayMetrics = DisplayMetrics()
        (mContext as AppCompatActivity).windowManager.defaultDisplay.getMetrics(displayMetrics)
        val height = displayMetrics.heightPixels
        width = displayMetrics.widthPixels
        // Takes off the side margin, so 1080 px becomes 1080 minus _20sdp.
        width=width-mContext.resources.getDimensionPixelSize(R.dimen._20sdp)
        // The fragment itself is the listener for all these views; onClick tells them apart by id.
        Utils.setOnClickListener(
            this,
            requireView().tvPost,
            requireView().ivShare,requireView().ivEdit,requireView().ivDelete,
            requireView().layoutOne,
            requireView().image1Card,
            requireView().image2Card,
            requireView().imageThreeOne,
            requireView().imageThreeTwo,
            requireView().imageThreeThree
        )
        // Header first, then the comment request. getComments only enqueues the call; its success
        // handler uses adapter, which is assigned a few lines further down.
        setFeedData()
        getComments()
        requireView().rvComments.layoutManager =
            LinearLayoutManager(activity!!, LinearLayoutManager.VERTICAL, false)
        adapter = CommentAdapter(activity!!, comments,this)
        requireView().rvComments.adapter = adapter
        requireView().backortitileTV.text =
            Dependencies.getConfig(baseActivity!!).postLabel

        requireView().backortitileTV.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                activity!!.onBackPressed()
            }
        })
        // The share icon is shown only when deep linking is enabled in the config. Both the config
        // and deepLinkingData are read with !!.
        if (Dependencies.getConfig(baseActivity!!)!!.deepLinkingData!!.isEnabled){
            requireView().ivShare.visibility=View.VISIBLE
        }else{
            requireView().ivShare.visibility=View.GONE
        }
    }

    @SuppressLint("NonConstantResourceId")
    override fun onClick(v: View?) {
        // A null view or an unknown id matches no branch and does nothing.
        when (v?.id) {
            com.dietbuddy.expert.R.id.ivShare->{
                baseActivity!!.shareFeedpost(feedPost)
            }
            com.dietbuddy.expert.R.id.tvPost->{
                // The same button either saves an edit or posts a new comment, depending on
                // isEditComment.
                if (isEditComment){
                    editCommentApi()
                }else{
                    postCommentApi()
                }
            }
            // Opens the post editor for a result with FEED_POST as the request code;
            // onActivityResult takes the edited post back.
            com.dietbuddy.expert.R.id.ivEdit->{
                val args = Bundle()
                args.putInt("profileScreenOpen", Keys.SCREEN_TYPES.FEED_POST)
                args.putSerializable("customer_data", feedPost)
                Transition.transitForResult(
                    activity as Activity,
                    NextActivity::class.java,
                    Keys.SCREEN_TYPES.FEED_POST, args, false
                )
            }
            // Asks for confirmation in a bottom sheet. Yes runs hitDeleteAPi and then closes the
            // sheet; No only closes it.
            com.dietbuddy.expert.R.id.ivDelete->{
                val message=getString(R.string.are_you_sure_you_want_delete)
                val negativeLabel=getString(R.string.no)
                val positiveLabel=getString(R.string.yes_text)
                val dialogButtonCallBack: DialogButtonCallBack = object : DialogButtonCallBack {
                    override fun onSubmit(dialogFragment: Dialog?) {
                        hitDeleteAPi(feedPost)
                        dialogFragment!!.dismiss()
                    }
                    override fun onCancel(dialogFragment: Dialog?) {
                        dialogFragment!!.dismiss()
                    }
                }
                DialogBottomSheetFragment(
                    message, negativeLabel, positiveLabel,
                    dialogButtonCallBack, ""
                )
                    .show(childFragmentManager, "")
            }
            // Each tile passes its index in the media list and its enclosing layout, which is used
            // as the shared element for the viewer transition.
            com.dietbuddy.expert.R.id.image1Card->OpenFullImages(feedPost,0,requireView().layoutTwo)
            com.dietbuddy.expert.R.id.image2Card->OpenFullImages(feedPost,1,requireView().layoutTwo)
            com.dietbuddy.expert.R.id.imageThreeOne->OpenFullImages(feedPost,0,requireView().layoutThree)
            com.dietbuddy.expert.R.id.imageThreeTwo->OpenFullImages(feedPost,1,requireView().layoutThree)
            com.dietbuddy.expert.R.id.imageThreeThree->OpenFullImages(feedPost,2,requireView().layoutThree)
            com.dietbuddy.expert.R.id.layoutOne->OpenFullImages(feedPost,0,requireView().layoutOne)
        }
    }
    /**
     * Fills the header from feedPost. It runs at creation and again when an edited post comes
     * back, so it must be safe to call twice.
     */
    private fun setFeedData() {
        requireView().descriptionTV.text= feedPost.description
        requireView().listingName.text= feedPost.authorName
        requireView().timeTv.text = feedPost.createdAt
        setImageViewLayout(feedPost.allvideoImage)
        setUserImages(feedPost.firstTwoLikers)
        // The likes image row stays hidden whatever setUserImages loaded into it.
        requireView().likeimageRL.visibility=View.GONE
        requireView().likesTV.text = feedPost.likes.toString() + " " + getString(R.string.likes)
        requireView().commentsTV.text = feedPost.comments.toString() + " " + getString(R.string.comments_small)
        // With no author image, an avatar is drawn from the first letter of the trimmed name,
        // upper-cased, e.g. "  delta" gives "D". Glide loads an empty string and shows what
        // getRequestOptions builds.
        if (feedPost.authorImage.isEmpty()){
            val userNameInitials = feedPost.authorName!!.trim().substring(0, 1).toUpperCase()
            Glide.with(mContext)
                .asBitmap()
                .apply(baseActivity!!.getRequestOptions(userNameInitials, 25))
                .load("")
                .circleCrop()
                .into(requireView().listingImage)
        }else{
            Glide.with(mContext).load(feedPost.authorImage).circleCrop().
            placeholder(R.drawable.default_image).into(requireView().listingImage)
        }

        // Shows the viewer's own picture, taken from userData, next to the comment box.
        Glide.with(mContext).load(userData!!.data!!.image).circleCrop()
            .placeholder(R.drawable.ic_profile_placeholder_round).into(requireView().ivProfilePic)

         // Seeds the counter that the post, edit and delete handlers then keep up to date.
         commentCount=feedPost.comments!!
    }
    @SuppressLint("SetTextI18n")
    private fun setUserImages(firstTwoLikers: MutableList<String>) {
        when (firstTwoLikers.size) {
            1 -> {
                // With a single liker the image is loaded into likeOneImg, which is also the view
                // that is made visible.
                setImagecircleCrop(requireView().likeOneImg, firstTwoLikers[0])
                requireView().likeTwoImg.visibility = View.GONE
                requireView().likeOneImg.visibility = View.VISIBLE

            }
            2 -> {
                requireView().likeTwoImg.visibility = View.VISIBLE
                requireView().likeOneImg.visibility = View.VISIBLE
                setImagecircleCrop(requireView().likeOneImg, firstTwoLikers[0])
                setImagecircleCrop(requireView().likeTwoImg, firstTwoLikers[1])
            }

        }
    }

    /**
     * Circle-cropped loader. A null or empty URL still goes through Glide with the default
     * drawable, so the fallback is cropped too.
     */
    private fun setImagecircleCrop(imageOnlyOne: ImageView?, imageURL: String?) {
        if (imageURL != null && imageURL.isNotEmpty()) {
            Glide.with(mContext).load(imageURL).circleCrop()
                .placeholder(R.drawable.default_image).into(imageOnlyOne!!)
        } else {
            Glide.with(mContext).load(
                ContextCompat.getDrawable(
                    mContext,
                    R.drawable.default_image
                )
            ).circleCrop().placeholder(R.drawable.default_image).into(imageOnlyOne!!)
        }
    }

    /**
     * Picks one of three grids by item count: 1 item is a square tile, 2 are side-by-side halves,
     * 3 or more use a big tile plus two small ones. Only item 0 can be a video (type 1), in which
     * case its thumbnail is shown with a play icon; items 1 and 2 always load url.
     */
    private fun setImageViewLayout(videoImageData: ArrayList<PostImageVideoData>) {
        when (videoImageData.size) {
            1 -> {
                requireView().layoutOne.visibility = View.VISIBLE
                requireView().layoutThree.visibility = View.GONE
                requireView().layoutTwo.visibility = View.GONE
                // Square tile: its height equals the content width, e.g. 1040 px.
                requireView().imageOnlyOne.layoutParams.height=width
                if (videoImageData[0].type==1){
                    requireView().videoPlayone.visibility = View.VISIBLE
                    setImage(requireView().imageOnlyOne,videoImageData[0].videoThumbnail)
                }else{
                    requireView().videoPlayone.visibility = View.GONE
                    setImage(requireView().imageOnlyOne,videoImageData[0].url)
                }
            }
            2 -> {
                requireView().layoutOne.visibility = View.GONE
                requireView().layoutThree.visibility = View.GONE
                requireView().layoutTwo.visibility = View.VISIBLE
                // Each half tile is half the width tall, e.g. 1040 / 2 = 520 px.
                requireView().imageOne.layoutParams.height=width/2
                requireView().imageTwo.layoutParams.height=width/2
                if (videoImageData[0].type==1){
                    requireView().videoPlayTwo.visibility = View.VISIBLE
                    setImage(requireView().imageOne,videoImageData[0].videoThumbnail)
                }else{
                    requireView().videoPlayTwo.visibility = View.GONE
                    setImage(requireView().imageOne,videoImageData[0].url)
                }
                setImage(requireView().imageTwo,videoImageData[1].url)
                requireView().moreImages.visibility=View.GONE
            }
            3 -> {
                // The local width shadows the field: it is a third of the content width, and
                // this.width still reads the field. For 1040: width = 346, height = 1040 - 346 =
                // 694, so the big tile is 694 px wide and the small tiles are 346 px minus the
                // dimens.
                val width=width/3
                val height=this.width-width
                requireView().layoutOne.visibility = View.GONE
                requireView().layoutThree.visibility = View.VISIBLE
                requireView().layoutTwo.visibility = View.GONE
                requireView().imageThree1.layoutParams.height=height-mContext.resources.getDimensionPixelSize(
                    R.dimen._15sp)
                requireView().imageThree1.layoutParams.width=height
                requireView().twoImageLL.layoutParams.height=height-mContext.resources.getDimensionPixelSize(
                    R.dimen._10sp)
                requireView().imageThree2.layoutParams.width=width-mContext.resources.getDimensionPixelSize(R.dimen._5dp)
                requireView().imageThree2.layoutParams.height=width-mContext.resources.getDimensionPixelSize(R.dimen._10dp)
                requireView().imageThree3.layoutParams.width=width-mContext.resources.getDimensionPixelSize(R.dimen._5dp)
                requireView().imageThree3.layoutParams.height=width-mContext.resources.getDimensionPixelSize(R.dimen._10dp)

                if (videoImageData[0].type==1){
                    requireView().videoPlayThree.visibility = View.VISIBLE
                    setImage(requireView().imageThree1,videoImageData[0].videoThumbnail)
                }else{
                    requireView().videoPlayThree.visibility = View.GONE
                    setImage(requireView().imageThree1,videoImageData[0].url)
                }

                setImage(requireView().imageThree2,videoImageData[1].url)
                setImage(requireView().imageThree3,videoImageData[2].url)
            }
            else -> {
                if (videoImageData.isNotEmpty()){
                    // Four or more items use the three-tile grid with a "+N" overlay, where N =
                    // size - 3, e.g. 5 items show "+2". The dimens taken off here differ slightly
                    // from the three-item case.
                    val width=width/3
                    val height=this.width-width
                    requireView().layoutOne.visibility = View.GONE
                    requireView().layoutThree.visibility = View.VISIBLE
                    requireView().layoutTwo.visibility = View.GONE
                    requireView().moreImages.visibility=View.VISIBLE
                    requireView().moreImagesTV.text="+"+(videoImageData.size-3).toString()
                    requireView().imageThree1.layoutParams.height=height-mContext.resources.getDimensionPixelSize(R.dimen._20sp)
                    requireView().imageThree1.layoutParams.width=height
                    requireView().twoImageLL.layoutParams.height=height-mContext.resources.getDimensionPixelSize(R.dimen._15sp)
                    requireView().imageThree2.layoutParams.width=width-mContext.resources.getDimensionPixelSize(R.dimen._5dp)
                    requireView().imageThree2.layoutParams.height=width-mContext.resources.getDimensionPixelSize(R.dimen._10dp)
                    requireView().imageThree3.layoutParams.width=width-mContext.resources.getDimensionPixelSize(R.dimen._5dp)
                    requireView().imageThree3.layoutParams.height=width-mContext.resources.getDimensionPixelSize(R.dimen._10dp)
                    if (videoImageData[0].type==1){
                        requireView().videoPlayThree.visibility = View.VISIBLE
                        setImage(requireView().imageThree1,videoImageData[0].videoThumbnail)
                    }else{
                        requireView().videoPlayThree.visibility = View.GONE
                        setImage(requireView().imageThree1,videoImageData[0].url)
                    }
                    setImage(requireView().imageThree2,videoImageData[1].url)
                    setImage(requireView().imageThree3,videoImageData[2].url)
                }else{
                    // No media: all three grids are hidden.
                    requireView().layoutOne.visibility = View.GONE
                    requireView().layoutThree.visibility = View.GONE
                    requireView().layoutTwo.visibility = View.GONE
                }
            }
        }
    }
    /**
     * Plain (uncropped) loader. A null or empty URL sets the default drawable directly, without
     * Glide.
     */
    private fun setImage(imageOnlyOne: ImageView?,imageURL: String?){
        if (imageURL!=null&&imageURL.isNotEmpty()) {
            Glide.with(mContext).load(imageURL).placeholder(R.drawable.default_image).into(imageOnlyOne!!)
        }else{
            imageOnlyOne!!.setImageDrawable(
                ContextCompat.getDrawable(mContext, R.drawable.default_image)
            )}
    }

    /**
     * Sends the post's feed_id to the delete endpoint. On success the activity returns RESULT_OK
     * with an empty intent and closes; on failure the error message is shown as a toast.
     */
    private fun hitDeleteAPi(feedData: FeedPostData) {
        val builder = CommonParams.Builder()
        builder.add("feed_id", feedData.feedId)
        builder.build()
        val call: Call<BaseModel> = RestClient.getApiInterface(activity!!).deleteFeeds(builder.map,
            headerValues)
        call.enqueue(object : ResponseResolver<BaseModel>(activity!!, true, true) {
            override fun success(baseModel: BaseModel) {
                val intent = Intent()
                activity!!.setResult(Activity.RESULT_OK, intent)
                activity!!.finish()
            }
            override fun failure(error: APIError) {
                showToast(error.getMessage())
            }
        })
    }
    /**
     * Replaces the whole list with the server's comments, but only when the status is 200.
     * commentsTitle(false) updates the heading without setting a result, since loading changes
     * nothing.
     */
    private fun getComments() {
        val params = CommonParams.Builder().add("feed_id", feedPost.feedId).build()
        val call: Call<BaseModel> = RestClient.getApiInterface(activity!!).getPostComments(params.map, headerValues)
        call.enqueue(object : ResponseResolver<BaseModel?>(activity!!, true, true) {
            override fun success(t: BaseModel?) {
                if (t!!.status == 200) {
                    val loadedComments = t.toResponseModel(Array<Comment>::class.java)
                    comments.clear()
                    comments.addAll(loadedComments)
                    adapter.notifyData(comments)
                    commentsTitle(false)
                }
            }

            override fun failure(error: APIError?) {
                showToast(error.toString())
            }
        })
    }
    /**
     * Posts the trimmed text as a new comment and rejects an empty field up front. On status 200
     * the returned comments are appended, the field is cleared, the count comes from reviewCount,
     * and the list scrolls to the last item, e.g. 3 comments plus 1 gives 4 and a scroll to
     * position 3.
     */
    private fun postCommentApi() {
        if (requireView().edComment.text.isNullOrEmpty()){
            val message = getString(R.string.comment_field_required)
            showToast(message)
            return
        }
        val params = CommonParams.Builder()
            .add("feed_id", feedPost.feedId)
            .add("content", requireView().edComment.text.toString().trim())
            .build()
        val call: Call<BaseModel> = RestClient.getApiInterface(activity!!).postComment(params.map,
            headerValues)

        call.enqueue(object : ResponseResolver<BaseModel?>(activity!!, true, true) {
            override fun success(t: BaseModel?) {
                if (t!!.status == 200) {
                    val modelPostList = t.toResponseModel(Array<Comment>::class.java)
                    comments.addAll(modelPostList)
                    adapter.notifyData(comments)
                    requireView().edComment.setText("")
                    commentCount=t.reviewCount
                    requireView().commentsTV.text=commentCount.toString() + " " + getString(R.string.comments_small)
                    commentsTitle(true)
                    requireView().rvComments.scrollToPosition(adapter.itemCount-1)
                }
            }

            override fun failure(error: APIError?) {
                showToast(error.toString())
            }
        })
    }

    /**
     * Sends the edited text for the comment held in commentId, which must already be set. The same
     * empty-field check as for posting applies.
     */
    private fun editCommentApi() {
        if (requireView().edComment.text.isNullOrEmpty()){
            val message = getString(R.string.comment_field_required)
            showToast(message)
            return
        }
        val params = CommonParams.Builder()
            .add("comment_id", commentId!!)
            .add("content", requireView().edComment.text.toString().trim())
            .build()
        val call: Call<BaseModel> = RestClient.getApiInterface(activity!!).editPostComment(params.map,
            headerValues)
        call.enqueue(object : ResponseResolver<BaseModel?>(activity!!, true, true) {
            override fun success(t: BaseModel?) {
                if (t!!.status == 200) {
                    val modelPostList = t.toResponseModel(Array<Comment>::class.java)
                }
            }

            override fun failure(error: APIError?) {
                showToast(error.toString())
            }
        })
    }

    /**
     * Sends the id as a string. On status 200 it removes only the first comment whose id matches.
     */
    private fun callDeleteApi(deleteCommentId: Int?) {
        val params = CommonParams.Builder().add("comment_id", deleteCommentId.toString()).build()
        val call: Call<BaseModel> = RestClient.getApiInterface(activity!!).deletePostComment(params.map,
            headerValues)
        call.enqueue(object : ResponseResolver<BaseModel?>(activity!!, true, true) {
            override fun success(t: BaseModel?) {
                if (t!!.status == 200) {
                    for (i in comments.indices){
                        if (comments[i].id==deleteCommentId){
                            comments.removeAt(i)
                            break
                        }
                    }
                }
               // These lines run on every success callback, whatever the status; e.g. commentCount
               // 5 becomes 4 and the result is set through commentsTitle(true).
               adapter.notifyData(comments)
                commentCount -= 1
                requireView().commentsTV.text=commentCount.toString() + " " + getString(R.string.comments_small)
                commentsTitle(true)
            }
            override fun failure(error: APIError?) {
                showToast(error.toString())
            }
        })
    }
    /**
     * Handles only a RESULT_OK reply to the FEED_POST request. The edited post must be in data
     * under "customer_data"; the header is redrawn from it and RESULT_OK is passed on to this
     * activity's caller.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode==Keys.SCREEN_TYPES.FEED_POST){
            feedPost=data!!.getSerializableExtra("customer_data") as FeedPostData
            setFeedData()
            val intent = Intent()
            activity!!.setResult(Activity.RESULT_OK, intent)
        }
    }
    /**
     * Joins the post's image URLs, each followed by a comma, e.g. [a, b] gives "a,b,", and saves
     * the string through Dependencies before opening a viewer. Tile 0 of a post with a video opens
     * FullVideoActivity with the first video's URL and VideoType 1; any other tile opens
     * ProductImageActivity with a shared-element transition named "robot".
     */
    private fun OpenFullImages(post: FeedPostData, position: Int, view: View){
        val s = StringBuilder()
        for (piece in post.imageUrls!!) {
            s.append(piece)
            s.append(",")
        }
        Dependencies.saveListOfImages(mContext, s.toString())
        if (post.videoDataList.size!=0&&position==0){
            val bundle = Bundle()
            bundle.putString("VideoIdURL", post.videoDataList[0].url)
            bundle.putInt("VideoType", 1)
            Transition.startActivity(
                activity as Activity,
                FullVideoActivity::class.java,
                bundle,
                false
            )
        }else{
            // When the post has a video, the pager is given the tile index shifted down by one, so a
            // tap on the second tile (index 1) opens the pager at 0.
            val position1=if (post.videoDataList.size!=0) position-1 else position
            val i = Intent(activity, ProductImageActivity::class.java)
            val b = Bundle()
            b.putInt("position", position1)
            i.putExtras(b)
            startActivity(
                i,
                ActivityOptions.makeSceneTransitionAnimation(
                    activity,
                    view,
                    "robot"
                ).toBundle()
            )
        }
    }

    /**
     * Entry point for editing a comment: it opens EditCommentDialog rather than switching tvPost
     * into edit mode.
     */
    fun editComment(content: String?, c_id: Int?) {
        addReview(content,c_id)
    }
    /**
     * Entry point for deleting a comment by id.
     */
    fun deleteComment(commentId: Int?) {
       callDeleteApi(commentId)
    }
    /**
     * Sets the heading from whether the list is empty. When the flag is true it also sets
     * RESULT_OK, so the caller knows the comment count changed.
     */
    private fun commentsTitle(commentCountChange: Boolean) {
        if (comments.size==0){
            requireView().tvCommentTitle.text=getString(R.string.no_comments_yet)
        }else{
            requireView().tvCommentTitle.text=getString(R.string.comments)
        }
        if (commentCountChange){
            val intent = Intent()
            activity!!.setResult(Activity.RESULT_OK, intent)
        }
    }

    /**
     * Passes the text and a non-null comment id to EditCommentDialog. When the dialog reports a
     * save, every comment whose id matches detail[0] is replaced by it, the input is cleared, the
     * list is refreshed and the count is taken from reviewCount. The detail list must hold at
     * least one element.
     */
    private fun addReview(content: String?, c_id: Int?) {
        val bundle = Bundle()
        bundle.putString("description", content)
        bundle.putInt("comment_id",c_id!!)
        val commentDialog = EditCommentDialog()
        commentDialog.arguments = bundle
        commentDialog.show(activity!!.supportFragmentManager, commentDialog.tag)
        commentDialog.setAddReviewCallBack(object : EditCommentDialog.addViewCallBack {
            override fun addNewReview(detail: java.util.ArrayList<Comment>, reviewCount: Int) {
                for (i in comments.indices){
                    if (comments[i].id==detail[0].id){
                       comments[i]=detail[0]
                    }
                }
                requireView().edComment.setText("")
                adapter.notifyData(comments)
                commentCount=reviewCount
                requireView().commentsTV.text=commentCount.toString() + " " + getString(R.string.comments_small)
            }
        })
    }
}
