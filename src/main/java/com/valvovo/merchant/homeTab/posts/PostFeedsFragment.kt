/*
 * Lets the user write a post with up to five images and one video, and either create it or, when
 * the arguments carry "customer_data", edit an existing one. A picked image is shown at once with
 * its local path, uploaded through AppManager, and then swapped for the returned url. Videos go
 * through NextActivity's add-video screen and come back in onActivityResult. The two
 * ImageSelectedAdapter instances share imageList and videoList with updateFeed and postFeed, which
 * turn the lists into the "feed" JSON body. On a successful save the host activity gets RESULT_OK
 * and finishes.
 */
package com.valvovo.merchant.homeTab.posts

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.easyfilepicker.filter.entity.VideoFile
import com.github.dhaval2404.imagepicker.ImagePicker
import com.valvovo.merchant.Module.AppConfig.AppConfig
import com.valvovo.merchant.Module.AppConfig.BaseModel
import com.valvovo.merchant.Module.AppConfig.FeedPostData
import com.valvovo.merchant.Module.AppConfig.PostImageVideoData
import com.valvovo.merchant.Module.AppConfig.product.ProductDescription
import com.valvovo.merchant.NextActivity
import com.valvovo.merchant.R
import com.valvovo.merchant.Utility.Log
import com.valvovo.merchant.Utility.Transition
import com.valvovo.merchant.Utility.Utils
import com.valvovo.merchant.WebViewActivity
import com.valvovo.merchant.appdata.AppManager
import com.valvovo.merchant.appdata.Dependencies
import com.valvovo.merchant.appdata.Keys
import com.valvovo.merchant.listeners.DialogButtonCallBack
import com.valvovo.merchant.listeners.PermCallback
import com.valvovo.merchant.profile.DialogBottomSheetFragment
import com.valvovo.merchant.profile.FullVideoActivity
import com.valvovo.merchant.retrofit2.APIError
import com.valvovo.merchant.retrofit2.CommonParams
import com.valvovo.merchant.retrofit2.ResponseResolver
import com.valvovo.merchant.retrofit2.RestClient
import com.valvovo.merchant.structure.BaseActivity
import com.valvovo.merchant.structure.BaseFragment
import com.talreRix.listeners.AWSUploadListener
import java.io.File
import kotlinx.android.synthetic.main.fragment_post_feeds.*
import org.json.JSONArray
import org.json.JSONObject

/**
 * Implements PermCallback so that the permission check in onClick can report back to this
 * fragment.
 */
class PostFeedsFragment : BaseFragment(), PermCallback {

    /**
     * Entries have type 0 and hold either a local file path during an upload or a remote url;
     * onClick caps the list at five.
     */
    var imageList = java.util.ArrayList<PostImageVideoData>()
    /**
     * Holds at most one entry while videoAdded gates additions; each entry has type 1, a url and a
     * videoThumbnail.
     */
    var videoList = java.util.ArrayList<PostImageVideoData>()
    var listingList = java.util.ArrayList<ProductDescription>()
    /**
     * In edit mode this is replaced by the deserialized post. updateFeed sends its feedId and
     * writes the saved values back into it before returning it to the caller.
     */
    var postData = FeedPostData()
    private lateinit var imageSelectedAdapter: ImageSelectedAdapter
    private lateinit var videoSelectedAdapter: ImageSelectedAdapter
    /**
     * Set only when the arguments carry "customer_data". It decides between updateFeed and
     * postFeed and keeps the social card hidden.
     */
    var isEditTable = false
    /**
     * Gates the add-video button. It is set when a video is added or when an edited post already
     * has one, and cleared on delete.
     */
    var videoAdded =false
    private lateinit var appConfig:AppConfig

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_post_feeds, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        // appConfig must be set before setEditableData runs, because that method reads postLabel
        // for the title.
        appConfig = Dependencies.getConfig(getBaseActivity()!!)
        // onClick below handles these four views; ivBack gets its own listener.
        Utils.setOnClickListener(
            this,
            addImageTV,facebookKRL,post,addVideoTV
        )

        // Both adapters must exist before setEditableData, which pushes the loaded data into them.
        setAdapter()
        setVideoAdapter()
        setEditableData()

        ivBack.setOnClickListener {
            getActivity()!!.onBackPressed()
        }

        // isFacebookPushEnabled and fbPageConnecter must both be non-null, or these lines throw.
        // In edit mode the card stays hidden, as setEditableData set it.
        if (!isEditTable && Dependencies.getConfig(getActivity()!!).isFacebookPushEnabled!!){
            socialMediaCard.visibility = View.VISIBLE

        }else{
            socialMediaCard.visibility = View.GONE
        }

        val customerData =  Dependencies.getCustomerInfo(getActivity()!!)!!

        // The switch is enabled only for a connected page; otherwise tapping facebookKRL starts
        // the connection flow.
        if (customerData.data!!.fbPageConnecter) {
            facebookSwtich.isEnabled = true
        }

    }

    private fun setVideoAdapter() {
        // The adapter is built on the same videoList instance, and each change to the list here is
        // followed by notifyData.
        videoSelectedAdapter = ImageSelectedAdapter(videoList)

        videoRV.adapter = videoSelectedAdapter

        videoSelectedAdapter.setClickCallBack(object : ImageSelectedAdapter.OnItemClickListener {
            override fun ondeleteClick(position: Int) {



                // Removal waits for the Yes button and uses the position that was tapped when the
                // dialog opened.
                val fragment = DialogBottomSheetFragment(
                    getString(R.string.are_you_sure_want_to_delete_this_video),
                    getString(R.string.no),
                    getString(R.string.yes_text), object:DialogButtonCallBack{
                        override fun onSubmit(dialogFragment: Dialog?) {
                           dialogFragment!!.dismiss()
                            videoList.removeAt(position)
                            videoSelectedAdapter.notifyData(videoList)
                            // With the single video gone, addVideoTV can pick a new one.
                            videoAdded = false
                        }

                        override fun onCancel(dialogFragment: Dialog?) {
                           dialogFragment!!.dismiss()
                        }

                    }, "")
                fragment.show(childFragmentManager, "")

            }

            // Opens the add-video screen with this entry's paths; the result replaces the entry at
            // the same index.
            override fun onEditClick(position: Int) {


                goToEditVideo(position)
            }

            override fun onOpenVideoClick(position: Int) {

                // Only remote videos can be played in the full screen player
                if (videoList[position].url.contains("http")){
                    val bundle = Bundle()
                    bundle.putString("VideoIdURL", videoList[position].url)
                    bundle.putInt("VideoType", 1)
                    Transition.startActivity(
                        getActivity()!!,
                        FullVideoActivity::class.java,
                        bundle,
                        false
                    )

                }
            }

        })
    }

    /**
     * Called from onViewCreated, and the arguments must be non-null. In edit mode it fills the
     * text, images and videos from the passed FeedPostData, relabels the button and title, and
     * shows noteLL.
     */
    private fun setEditableData() {

        if (arguments!!.containsKey("customer_data")) {
            socialMediaCard.visibility = View.GONE
            noteLL.visibility = View.VISIBLE
            isEditTable = true
            post.text = getActivity()!!.getString(R.string.save)
            backortitileTV.text = getString(R.string.edit_)+" "+appConfig.postLabel

            postData = arguments!!.getSerializable("customer_data") as FeedPostData
            desET.setText(postData.description)
            // Each stored image url becomes a type-0 entry, so an edited post starts with remote
            // urls that need no upload.
            for (i in 0 until postData.imageUrls.size) {
                val imagevideoData = PostImageVideoData()
                imagevideoData.type = 0
                imagevideoData.url = postData.imageUrls[i]
                imageList.add(imagevideoData)
            }
            // Example: a post with three images shows (3/5).
            imageCountTV.text = "(" + imageList.size + "/" + "5" + ")"

            // videoDataList must be non-null for an edited post, or this line throws.
            videoList.addAll(postData.videoDataList!!)

            if (postData.videoDataList!!.size>0){
                videoAdded = true
            }

            imageSelectedAdapter.notifyData(imageList)
            videoSelectedAdapter.notifyData(videoList)
        }else{
            backortitileTV.text = getString(R.string.new_)+" "+appConfig.postLabel
        }
    }

    /**
     * Dispatches clicks for the four views registered in onViewCreated.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.addImageTV -> {
                // Example: with four images one more may be picked; at five a toast is shown
                // instead. The picked image comes back in onActivityResult under
                // PICKER_REQUEST_CODE.
                if (imageList.size < 5) {
                    // The picked image is cropped square, compressed, and limited to 1080 by 1080.
                    ImagePicker.with(this).cropSquare()
                        .compress(1024)
                        .maxResultSize(1080, 1080)
                        .start(Keys.Extras.PICKER_REQUEST_CODE)
                } else {
                 showToast(getString(R.string.only_fine_images_selected))
                }
            }

            R.id.addVideoTV -> {

                val permCallback = this
                // The choose dialog opens only when checkPermissions returns true. The request
                // code 123 and this fragment as callback are passed along with the request.
                if (getBaseActivity()!!.checkPermissions(
                        arrayOf(
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA
                        ),
                        123,
                        permCallback
                    )
                ) {

                    if (!videoAdded){
                        showChooseAppDialog()

                    }else{
                        showToast(getString(R.string.only_one_video_selected))
                    }
                }
            }

            R.id.facebookKRL -> {

                val customerData =  Dependencies.getCustomerInfo(getActivity()!!)!!

                // Only an unconnected page starts the connection flow; once the page is connected,
                // this row does nothing.
                if (!customerData.data!!.fbPageConnecter) {
                    getfbLink()
                }

            }


            R.id.post -> {
                // Only the trimmed description is required, so a post with no images and no video
                // can still be sent.
                if (desET.text.toString().trim().isEmpty()) {
                    showToast(getString(R.string.please_enter_what_your_want))
                } else {
                    if (isEditTable) updateFeed()
                    else postFeed()

                }
            }


        }

    }

    /**
     * Builds the same body as postFeed plus feed_id and sends it to updatePostFeed. On success it
     * returns the updated post to the caller.
     */
    private fun updateFeed() {

        val feedObject = JSONObject()
        val imagesObject = JSONArray()
        val videoObject = JSONArray()

        val sendToSocialArray = JSONArray()

        val customerData =  Dependencies.getCustomerInfo(getActivity()!!)!!

        // send_to_social holds "fb" only when the page is connected and the switch is on;
        // otherwise it is sent as an empty array.
        if (customerData.data!!.fbPageConnecter) {
            if (facebookSwtich.isChecked) {
               sendToSocialArray.put("fb")
            }
        }

        for (i in 0 until imageList.size) {
            // Image entries are sent as plain url strings. Because progressStart hides the post
            // button while an upload runs, a local path can't be sent from here during an upload.
            imagesObject.put(imageList[i].url)
        }

        for (i in 0 until videoList.size) {
            // Each video becomes an object with a video_url and a thumbnail_url.
            val obj = JSONObject()
            obj.put("video_url", videoList[i].url)
            obj.put("thumbnail_url", videoList[i].videoThumbnail)

            videoObject.put(obj)
        }

        val description = desET.text.toString().trim()

        // Example result, wrapped under "feed":
        // {"description":"Sale","image_urls":["url1"],"feed_videos":[{"video_url":"v1","thumbnail_url":"t1"}],"send_to_social":[],"feed_id":…}.
        feedObject.put("description", description)
        feedObject.put("image_urls", imagesObject)
        feedObject.put("feed_videos", videoObject)
        feedObject.put("send_to_social", sendToSocialArray)
        feedObject.put("feed_id", postData.feedId)


        Log.d("feedObject",""+feedObject)
        val params = CommonParams.Builder()
        params.addObj("feed", feedObject)
        params.buildObj()

        // The activity must be a BaseActivity; its headerValues are sent with the request.
        val call = RestClient.getApiInterface(getActivity()!!).updatePostFeed(params.objMap,(getActivity() as BaseActivity).headerValues)
        call.enqueue(object : ResponseResolver<BaseModel>(getActivity()!!, true, true) {
            override fun success(model: BaseModel) {

                showToast(model.message)
                // The local copy is updated only after success, so a failed save leaves postData
                // as it was loaded.
                postData.description = description
                postData.imageUrls.clear()

                for (i in 0 until imageList.size) {
                    postData.imageUrls.add(imageList[i].url)
                }
                postData.videoDataList!!.clear()
                postData.videoDataList!!.addAll(videoList)

                val bundle = Bundle()
                // The caller gets the updated FeedPostData back under the same "customer_data" key
                // it passed in.
                bundle.putSerializable("customer_data", postData)
                val i = Intent()
                i.putExtras(bundle)
                getActivity()!!.setResult(Activity.RESULT_OK, i)
                getActivity()!!.finish()

            }

            override fun failure(error: APIError) {
                (getActivity() as BaseActivity).showToast(error.message)
            }
        })

    }

    /**
     * Sends the same body as updateFeed, without feed_id, to postFeed. On success the activity
     * finishes with an empty result.
     */
    private fun postFeed() {

        val feedObject = JSONObject()
        val imagesObject = JSONArray()
        val videoObject = JSONArray()

        val sendToSocialArray = JSONArray()

        val customerData =  Dependencies.getCustomerInfo(getActivity()!!)!!

        if (customerData.data!!.fbPageConnecter) {
            if (facebookSwtich.isChecked) {
                sendToSocialArray.put("fb")
            }
        }

        for (i in 0 until imageList.size) {
            imagesObject.put(imageList[i].url)
        }

        for (i in 0 until videoList.size) {
            val obj = JSONObject()
            obj.put("video_url", videoList[i].url)
            obj.put("thumbnail_url", videoList[i].videoThumbnail)

            videoObject.put(obj)
        }

        val description = desET.text.toString().trim()

        feedObject.put("description", description)
        feedObject.put("image_urls", imagesObject)
        feedObject.put("feed_videos", videoObject)
        feedObject.put("send_to_social", sendToSocialArray)


        Log.d("feedObject",""+feedObject)
        val params = CommonParams.Builder()
        params.addObj("feed", feedObject)
        params.buildObj()

        val call = RestClient.getApiInterface(getActivity()!!).postFeed(params.objMap,(getActivity() as BaseActivity).headerValues)
        call.enqueue(object : ResponseResolver<BaseModel>(getActivity()!!, true, true) {
            override fun success(model: BaseModel) {

                showToast(model.message)

                // The Intent carries an empty bundle, so only RESULT_OK tells the caller that a
                // post was created.
                val bundle = Bundle()
                val i = Intent()
                i.putExtras(bundle)
                getActivity()!!.setResult(Activity.RESULT_OK, i)
                getActivity()!!.finish()

            }

            override fun failure(error: APIError) {
                (getActivity() as BaseActivity).showToast(error.message)
            }
        })

    }

    /**
     * Asks the server for the connection link and opens it in WebViewActivity. The path arrives in
     * calendarLink and is appended to the configured domainString.
     */
    private fun getfbLink() {

        val call = RestClient.getApiInterface(getActivity()!!)
            .getfacebookConnectionURL(headerValues)

        call.enqueue(object : ResponseResolver<BaseModel>(getActivity()!!, true, true) {
            override fun success(baesModel: BaseModel) {

                val domain = Dependencies.getConfig(getBaseActivity()!!).domainString
                val intent = Intent(getBaseActivity(), WebViewActivity::class.java)
                intent.putExtra("url_webview", domain+baesModel.calendarLink)
                intent.putExtra("header_webview", getString(R.string.connect))
                intent.putExtra("isTNC", false)
                // The web view is started from the activity, not from this fragment. The result
                // for FACEBOOK_CONNECTION_REQUEST_CODE has to reach this fragment's onActivityResult through that activity.
                getBaseActivity()!!.startActivityForResult(intent, Keys.Extras.FACEBOOK_CONNECTION_REQUEST_CODE)
                getBaseActivity()!!
                    .overridePendingTransition(R.anim.right_in, R.anim.left_out)
            }

            override fun failure(error: APIError) {
                showToast(error.message)
            }
        })
    }

    /**
     * Both permission callbacks are empty, so a permission result doesn't by itself open the video
     * chooser.
     */
    override fun permGranted(resultCode: Int) {
    }

    override fun permDenied(resultCode: Int) {
    }



    /**
     * Builds the image adapter. Only delete is handled; edit and open do nothing for images.
     */
    private fun setAdapter() {

        imageSelectedAdapter = ImageSelectedAdapter(imageList)

        selectedImageRV.adapter = imageSelectedAdapter

        imageSelectedAdapter.setClickCallBack(object : ImageSelectedAdapter.OnItemClickListener {
            override fun ondeleteClick(position: Int) {
                val fragment = DialogBottomSheetFragment(
                    getString(R.string.are_you_sure_want_to_delete_this_image),
                    getString(R.string.no),
                    getString(R.string.yes_text), object:DialogButtonCallBack{
                        override fun onSubmit(dialogFragment: Dialog?) {
                            dialogFragment!!.dismiss()

                            // Images can't be removed while an upload is in progress
                            if (progressLayout.visibility == View.GONE) {
                                imageList.removeAt(position)
                                imageSelectedAdapter.notifyData(imageList)
                                // A slot is now free, so addImageLL is shown again.
                                addImageLL.visibility = View.VISIBLE
                            }
                            // The count is refreshed even when the removal was skipped during an
                            // upload.
                            imageCountTV.text = "(" + imageList.size + "/" + "5" + ")"
                        }

                        override fun onCancel(dialogFragment: Dialog?) {
                   dialogFragment!!.dismiss()
                        }

                    }, "")
                fragment.show(this@PostFeedsFragment.childFragmentManager, "")

            }

            override fun onEditClick(position: Int) {

            }

            override fun onOpenVideoClick(position: Int) {

            }

        })
    }

    /**
     * Sends the entry's paths and its index as "id". onActivityResult reads "id" back to replace
     * that entry instead of adding a new one.
     */
    fun goToEditVideo(position:Int){
        val bundle = Bundle()
        bundle.putInt("profileScreenOpen", Keys.SCREEN_TYPES.ADD_VIDEO)

        bundle.putString("video_url",videoList[position].url)
        bundle.putString("thumbnail_url",videoList[position].videoThumbnail)
        bundle.putInt("id",position)

        // This is started from the activity with request code ADD_VIDEO, so the activity has to
        // pass the result on to this fragment.
        Transition.transitForResult(
            getBaseActivity()!!,
            NextActivity::class.java,
            Keys.SCREEN_TYPES.ADD_VIDEO,
            bundle
        )

    }



    /**
     * Routes each result by its request code. Non-OK results are ignored, so a cancelled picker,
     * web view or video screen changes nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode != Activity.RESULT_OK) {
            return
        }

        // PICKER_REQUEST_CODE is the request code passed to ImagePicker.start in onClick.
        if (requestCode == Keys.Extras.PICKER_REQUEST_CODE) {
            // Image picked: show it with the local path and upload it
            val fileUri = ImagePicker.getFilePath(data)

            val imagevideoData = PostImageVideoData()
            imagevideoData.type = 0
            imagevideoData.url = fileUri!!
            // The entry is added and shown with its local path before the upload starts. It is
            // swapped for the remote url only on success. On error it is removed from the list,
            // so updateFeed or postFeed never send the local path.
            imageList.add(imagevideoData)
            imageSelectedAdapter.notifyData(imageList)
            apiUploadImage(imagevideoData)
            imageCountTV.text = "(" + imageList.size + "/" + "5" + ")"
        } else if (requestCode == Keys.Extras.FACEBOOK_CONNECTION_REQUEST_CODE) {
            // Returned from the Facebook page connection web view

            val customerData =  Dependencies.getCustomerInfo(getActivity()!!)!!
            // Any RESULT_OK from the web view is taken to mean the page is connected. It is saved
            // locally, so onViewCreated, onClick and the post methods see the page as connected
            // from then on.
            customerData.data!!.fbPageConnecter = true
            Dependencies.saveCustomerInfo(getActivity()!!,customerData)
            facebookSwtich.isEnabled = true
            facebookSwtich.isChecked = true

        }else if (requestCode == REQUEST_VIDEO_CAPTURE) {

            // Both video sources go through goToAddVideo with their request code, and that code
            // decides how the file path is read.
            goToAddVideo(data!!,REQUEST_VIDEO_CAPTURE)
        } else if (requestCode == 512) {

            goToAddVideo(data!!,512)

        }else if (requestCode == Keys.SCREEN_TYPES.ADD_VIDEO) {

            // An "id" extra means the edit started by goToEditVideo, so the entry at that index is
            // replaced. Without it the video is new and is appended, and videoAdded then blocks
            // another one.
            if (data!!.hasExtra("id")){
                val position = data.getIntExtra("id",0)
                val videoData = PostImageVideoData()
                videoData.type = 1
                // video_path and image_path must both be present; the entry holds exactly what
                // NextActivity returned.
                videoData.url = data.getStringExtra("video_path")!!
                videoData.videoThumbnail = data.getStringExtra("image_path")!!
                videoList.set(position,videoData)
                videoSelectedAdapter.notifyData(videoList)

            }else {
                val videoData = PostImageVideoData()
                videoData.type = 1
                videoData.url = data.getStringExtra("video_path")!!
                videoData.videoThumbnail = data.getStringExtra("image_path")!!
                videoList.add(videoData)
                videoSelectedAdapter.notifyData(videoList)
                videoAdded = true
            }

        }

    }


    /**
     * Checks the chosen video's size and opens the add-video screen. The incoming extras are
     * reused as the bundle, with requestCode and profileScreenOpen added.
     */
    private fun goToAddVideo(data:Intent, resultCode:Int){
        val bundle = if(data.extras!=null)
            data.extras!!
        else Bundle()
        bundle.putInt("requestCode", resultCode)
        bundle.putInt("profileScreenOpen", Keys.SCREEN_TYPES.ADD_VIDEO)

        // For REQUEST_VIDEO_CAPTURE the path comes from the result's data Uri and is added as
        // video_path. The other branch reads the first VideoFile from ResultPickVideo and passes
        // the picker's extras on as they are.
        if (resultCode==REQUEST_VIDEO_CAPTURE){
            val videoUri: Uri = data.data!!
            val path =   getRealPathFromURI(videoUri)
            val fileSizeInMegaBytes = getFileSize(File(path))

            // Example: a value of 150 from getFileSize passes, while 250 shows the size toast and
            // opens nothing.
            if (fileSizeInMegaBytes<=200){
                bundle.putString("video_path",path)

                Transition.transitForResult(
                    getBaseActivity()!!,
                    NextActivity::class.java,
                    Keys.SCREEN_TYPES.ADD_VIDEO,
                    bundle
                )
            }else{
                showToast(getString(R.string.file_size_small_then_20_mb))
            }

        }else{
            val data = data.getParcelableArrayListExtra<VideoFile>("ResultPickVideo")
            val path =   data!![0].path
            val fileSizeInMegaBytes = getFileSize(File(path))


            if (fileSizeInMegaBytes<=200){

                Transition.transitForResult(
                    getBaseActivity()!!,
                    NextActivity::class.java,
                    Keys.SCREEN_TYPES.ADD_VIDEO,
                    bundle
                )
            }else{
                showToast(getString(R.string.file_size_small_then_20_mb))
            }
        }
    }

    /**
     * Uploads one picked image with the feed upload config. The post button and the add-image row
     * stay hidden until the listener answers.
     */
    private fun apiUploadImage(imageData: PostImageVideoData) {

        progressStart()

        val fileUploadConfig = Dependencies.getConfig(getBaseActivity()!!).feedConfig!!

        AppManager.getInstance().uploadFile(
            getActivity()!!,
            fileUploadConfig,
            imageData.url!!,
            fileUploadConfig.key,
            object : AWSUploadListener {
                override fun onUploaded(url: String) {

                    progressStop()
                    // The entry is looked up again because deletes or other uploads may have
                    // shifted its index since the upload began.
                    val index = imageList.indexOf(imageData)

                    // Replace the local entry with the uploaded url
                    val videoImageData = PostImageVideoData()
                    videoImageData.type = 0
                    videoImageData.url = url

                    // Only the list changes here; the url it now holds is what updateFeed and
                    // postFeed send.
                    imageList[index] = videoImageData
                }

                override fun onError(error: String) {
                    android.util.Log.d("Failed", error)
                    Utils.showToast(getActivity()!!, getString(R.string.something_went_wrong), ivBack, 0)
                    // The adapter and the count are refreshed so the freed slot can be used again.
                    imageList.remove(imageData)
                    imageSelectedAdapter.notifyData(imageList)
                    imageCountTV.text = "(" + imageList.size + "/" + "5" + ")"
                    progressStop()

                }

            })

    }

    /**
     * progressStop and progressStart switch the same three views in opposite directions. The image
     * delete dialog checks progressLayout to tell whether an upload is running.
     */
    private fun progressStop() {
        progressLayout.visibility = View.GONE
        addImageLL.visibility = View.VISIBLE
        post.visibility = View.VISIBLE
    }

    private fun progressStart() {
        progressLayout.visibility = View.VISIBLE
        addImageLL.visibility = View.GONE
        post.visibility = View.GONE
    }



}
