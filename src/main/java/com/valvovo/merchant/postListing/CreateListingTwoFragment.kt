/*
 * Second step of creating or editing a listing: it collects a description plus a capped set of
 * images and videos, then either posts the listing or moves on to a third step when the chosen
 * category has custom fields. The arguments bundle supplies a PostListingData and a Category. In
 * edit mode the existing image URLs and ids, and the video URLs and thumbnails, are copied into
 * two pairs of parallel lists that must stay index-aligned. Each picked image is uploaded at once
 * and its local path is later swapped for the returned URL. Videos round-trip through NextActivity
 * and come back through onActivityResult. setData copies all lists into postListingData before
 * continuing.
 */
package com.valvovo.merchant.postListing

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText
import androidx.recyclerview.widget.RecyclerView

import com.easyfilepicker.filter.entity.VideoFile
import com.github.dhaval2404.imagepicker.ImagePicker
import com.valvovo.merchant.Module.AppConfig.Category
import com.valvovo.merchant.NextActivity
import com.valvovo.merchant.R
import com.valvovo.merchant.Utility.Transition
import com.valvovo.merchant.Utility.Utils
import com.valvovo.merchant.appdata.AppManager
import com.valvovo.merchant.appdata.Dependencies
import com.valvovo.merchant.appdata.Keys
import com.valvovo.merchant.listeners.DialogButtonCallBack
import com.valvovo.merchant.listeners.PermCallback
import com.valvovo.merchant.profile.DialogBottomSheetFragment
import com.valvovo.merchant.profile.FullVideoActivity
import com.valvovo.merchant.structure.BaseFragment
import com.talreRix.listeners.AWSUploadListener

import java.io.File

import org.json.JSONObject

/**
 * Implements PermCallback so checkPermissions can report back to this fragment; both callbacks at
 * the bottom are empty.
 */
class CreateListingTwoFragment : BaseFragment(), PermCallback {
    /**
     * Each entry is either a local file path, while its upload is running, or a remote URL; index
     * i always pairs with imageIdList[i].
     */
    var imageList = ArrayList<String>()
    /**
     * Server id for images loaded in edit mode, 0 for newly picked images; it is added and removed
     * in step with imageList.
     */
    var imageIdList = ArrayList<Int>()
    /**
     * Parallel to videoThumbnailList: the video adapter displays thumbnails, and click positions
     * are mapped back to this list.
     */
    var videoList = ArrayList<String>()
    var videoThumbnailList = ArrayList<String>()
    /**
     * Set from the arguments in onViewCreated before any click handler or setData can read it.
     */
    private lateinit var selectedCatogery: Category
    private lateinit var imageSelectedAdapter: ListingImageAdapter
    private lateinit var imageVideoAdapter: ListingImageAdapter
    var postListingData = PostListingData()
    /**
     * Replaced by a fresh PopupWindow on every showInfo call.
     */
    var Infopopup: PopupWindow = PopupWindow()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_create_listing_two, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Both keys must be present as Serializable values; a missing bundle or key throws here.
        postListingData = arguments!!.getSerializable("postListingData") as PostListingData
        selectedCatogery = arguments!!.getSerializable("SelectedCategory") as Category

        // The hint ends with the configured label, e.g. a listingLabel of "Car" gives
        // "<description prompt> Car...".
        requireView().findViewById<AppCompatEditText>(R.id.etDescriptionContent)
                .hint =
                getString(R.string.detailed_description_about_this_listing_) + " " + Dependencies.getConfig(
                        requireActivity()
                ).listingLabel + "..."

        requireView().findViewById<TextView>(R.id.tvUploadImages)
                .text =
                getString(R.string.upload_image_s_to_use_as_) + " " + Dependencies.getConfig(
                        requireActivity()
                ).listingLabel + " " + getString(
                        R.string._display_picture
                )

        // Edit mode requires listingImages and listingVideos to be non-null and every image id to
        // be set, since each is force-unwrapped.
        if (postListingData.isEditListing) {
            requireView().findViewById<AppCompatEditText>(R.id.etDescriptionContent).setText(postListingData.productDescription.description!!)

            // Copies in server order so imageList[i] and imageIdList[i] describe the same image.
            for (i in 0 until postListingData.productDescription.listingImages?.size!!) {
                imageList.add(postListingData.productDescription.listingImages?.get(i)!!.getImageUrl)
                imageIdList.add(postListingData.productDescription.listingImages?.get(i)!!.id!!)
            }

            for (i in 0 until postListingData.productDescription.listingVideos?.size!!) {
                videoList.add(postListingData.productDescription.listingVideos?.get(i)!!.videoUrl)
                videoThumbnailList.add(postListingData.productDescription.listingVideos?.get(i)!!.videoThumbnailUrl)
            }

            requireView().findViewById<TextView>(R.id.stepTV).text =
                getString(R.string.edit_) + " " + Dependencies.getConfig(
                    requireActivity()
                ).listingLabel


        }else{
            requireView().findViewById<TextView>(R.id.stepTV).text = Dependencies.getConfig(
                requireActivity()
            ).postNewListingButton
        }
        // Adapters are built after the edit-mode lists are filled, so existing media shows
        // immediately.
        setAdapter()
        setVideoAdapter()

        // A single listener, this fragment, receives every tap and routes it by view id in
        // onClick.
        Utils.setOnClickListener(
                this,
                requireView().findViewById<RelativeLayout>(R.id.parent),
                requireView().findViewById<TextView>(
                        R.id.uploadImageTV
                ),
                requireView().findViewById<LinearLayout>(
                        R.id.uploadVideoLL
                ),
                requireView().findViewById<TextView>(
                        R.id.previousTV
                ),
                requireView().findViewById<Button>(
                        R.id.nextBT
                ),
                requireView().findViewById<ImageView>(
                        R.id.infoIV
                ),
                requireView().findViewById<ImageView>(
                        R.id.backIV
                )
        )

        // With no custom fields this is the final step, so the button submits directly as Save or
        // Post.
        if (selectedCatogery.listingCustomFields!!.size == 0) {
            if (postListingData.isEditListing) {
                requireView().findViewById<Button>(R.id.nextBT).text = getString(R.string.save)
            } else {
                requireView().findViewById<Button>(R.id.nextBT).text = getString(R.string.post)
            }
        }

        // The step counter shows three steps total when CreateListingThreeFragment will follow,
        // otherwise two.
        if (selectedCatogery.listingCustomFields!!.size > 0) {
            requireView().findViewById<TextView>(R.id.stepTVV).text = "2/3"
        } else {
            requireView().findViewById<TextView>(R.id.stepTVV).text = "2/2"
        }
    }


    /**
     * Dims and disables Next only when there is no image and no description; either one alone
     * re-enables it, while checkData still demands both.
     */
    private fun nextButtonEnable() {
        if (imageList.isEmpty() && requireView().findViewById<AppCompatEditText>(R.id.etDescriptionContent).text.toString().isEmpty()) {
            requireView().findViewById<RelativeLayout>(R.id.nextRL).alpha = 0.7f
            requireView().findViewById<Button>(R.id.nextBT).isEnabled = false
        } else {
            requireView().findViewById<RelativeLayout>(R.id.nextRL).alpha = 1f
            requireView().findViewById<Button>(R.id.nextBT).isEnabled = true
        }
    }

    override fun onClick(view: View?) {
        when (view!!.id) {
            R.id.uploadImageTV -> {
                // The cap counts every entry, including images still uploading; the picked file
                // returns through onActivityResult with PICKER_REQUEST_CODE.
                if (imageList.size < 8) {
                    ImagePicker.with(this)
                            .cropSquare()    //Crop image(Optional), Check Customization for more option
                            .compress(1024)            //Final image size will be less than 1 MB(Optional)
                            .maxResultSize(500, 500)    //Final image resolution will be less than 500 x 500(Optional)
                            .start(Keys.Extras.PICKER_REQUEST_CODE)
                } else {
                    showToast("Only five images you can selected ")
                }

            }
            R.id.uploadVideoLL -> {
                // Request code 123 is passed with this fragment as callback; the chooser opens
                // only when checkPermissions reports true right away.
                var status = baseActivity!!.checkPermissions(arrayOf("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA"), 123, this)
                if (status) {
                    // Sizes 0, 1 and 2 open the chooser; a fourth video is refused with a message.
                    if (videoList.size < 3) {
                        showChooseAppDialog()

                    } else {
                        val msg = getString(R.string.minimum_video_should_be_three)
                        showToast(msg)
                    }

                }
            }
            // Previous and the back icon both defer to the activity's back handling, which pops
            // this step.
            R.id.previousTV -> {
                baseActivity!!.onBackPressed()
            }
            R.id.nextBT -> {
                checkData()
            }
            R.id.backIV -> {
                baseActivity!!.onBackPressed()
            }

            R.id.infoIV -> {
                // The popup is anchored just below the video info row.
                showInfo(requireView().findViewById<RelativeLayout>(R.id.videoInfoRL))
            }
        }


    }


    /**
     * Images are checked first, so with neither images nor description only the image message
     * appears; both must be present to reach setData.
     */
    private fun checkData() {
        if (imageList.isEmpty()) {
            val msg = getString(R.string.please_add_listing_image_) + " " + Dependencies.getConfig(
                requireActivity()
            ).listingLabel

            showToast(msg)

        } else if (requireView().findViewById<AppCompatEditText>(R.id.etDescriptionContent).text.toString().isEmpty()) {
            val msg =
                (getString(R.string.please_add_listing_description_of_your) + " " + Dependencies.getConfig(
                    requireActivity()
                ).listingLabel)

            showToast(msg)
        } else {
            setData()
        }
    }

    /**
     * Stores the current media lists and description text, then either posts now or hands off to
     * the third step.
     */
    private fun setData() {
        postListingData!!.imageList = imageList
        postListingData!!.imageIdList = imageIdList
        postListingData!!.videoList = videoList
        postListingData!!.videoThumbnailList = videoThumbnailList
        postListingData!!.deescriptionContent = requireView().findViewById<AppCompatEditText>(R.id.etDescriptionContent).text.toString()
        if (selectedCatogery!!.listingCustomFields!!.size == 0) {
            // No custom fields exist for this category, so the post carries an empty JSON object
            // for manual inputs.
            val manualInputJsonObj = JSONObject()
            postListingApi(manualInputJsonObj, postListingData)
        } else {
            goToNextStep()
        }
    }

    /**
     * The popup closes on an outside touch without taking focus; a background drawable is set
     * because PopupWindow relies on one to handle outside touches.
     */
    private fun showInfo(view: RelativeLayout) {
        Infopopup = PopupWindow(activity!!)
        val layout = layoutInflater.inflate(R.layout.video_info_popup, null)
        Infopopup!!.contentView = layout

        // Set height and width for the PopupWindow
        Infopopup!!.height = ViewGroup.LayoutParams.WRAP_CONTENT
        Infopopup!!.width = ViewGroup.LayoutParams.MATCH_PARENT

        Infopopup!!.isOutsideTouchable = true
        Infopopup!!.isFocusable = false

        Infopopup!!.setBackgroundDrawable(BitmapDrawable())
        Infopopup!!.showAsDropDown(view)
    }

    /**
     * Builds the bundle for the add-video screen from the result's extras, tagged with the screen
     * type and request code, and opens NextActivity for ADD_VIDEO; its result arrives back in
     * onActivityResult.
     */
    private fun goToAddVideo(data: Intent?, requestCode: Int) {
        var bundle = data!!.getExtras()
        // Result extras may be absent; an empty bundle keeps the puts below from failing on null.
        if (bundle == null) bundle = Bundle()

        bundle.putInt("profileScreenOpen", Keys.SCREEN_TYPES.ADD_VIDEO)
        bundle.putInt("requestCode", requestCode)
        // A camera capture arrives as a content URI, resolved to a file path before its size is
        // checked against the limit of 200 as returned by getFileSize.
        if (requestCode == REQUEST_VIDEO_CAPTURE) {
            val videoContentUri = data.data
            var videoFullPath = getRealPathFromURI(videoContentUri!!)

            val fileSizeInMb = getFileSize(File(videoFullPath))
            if (fileSizeInMb <= 200) {
                bundle.putString("video_path", videoFullPath)
                Transition.transitForResult(
                        baseActivity!!,
                        NextActivity::class.java,
                        Keys.SCREEN_TYPES.ADD_VIDEO,
                        bundle
                )
            } else {
                val msg = getString(R.string.file_size_small_then_20_mb)
                showToast(msg)
            }
        } else {
            //Gallery
            val returnValues =
                    data.getParcelableArrayListExtra<VideoFile>("ResultPickVideo")

            // Only the first picked VideoFile is used, even if the list holds more.
            val videoFullPath = returnValues!![0].path

            val fileSizeInMb = getFileSize(File(videoFullPath))
            if (fileSizeInMb <= 200) {
                Transition.transitForResult(
                        baseActivity!!,
                        NextActivity::class.java,
                        Keys.SCREEN_TYPES.ADD_VIDEO,
                        bundle
                )
            } else {
                val msg = getString(R.string.file_size_small_then_20_mb)
                showToast(msg)
            }
        }
    }
    /**
     * Passes the existing URL and thumbnail plus the list position as "id"; onActivityResult uses
     * that "id" extra to overwrite this index instead of appending.
     */
    fun goToEditVideo(position: Int) {
        val bundle = Bundle()
        bundle.putInt("profileScreenOpen", Keys.SCREEN_TYPES.ADD_VIDEO)

        bundle.putString("video_url", videoList!!.get(position))

        bundle.putString("thumbnail_url", videoThumbnailList!!.get(position))

        bundle.putInt("id", position)
        Transition.transitForResult(
                baseActivity!!,
                NextActivity::class.java,
                Keys.SCREEN_TYPES.ADD_VIDEO,
                bundle
        )

    }

    /**
     * Copies every original argument, including SelectedCategory, then overrides postListingData
     * with the updated copy; the back stack entry lets Previous return here.
     */
    private fun goToNextStep() {
        Utils.hideSoftKeyboard(baseActivity!!)
        val myFragmentClass = CreateListingThreeFragment()
        val bundle = Bundle()
        bundle.putAll(arguments)
        bundle.putSerializable("postListingData", postListingData)
        myFragmentClass.arguments = bundle
        addFragmentToBackStack(myFragmentClass, R.id.frameCreateListing)
    }




    private fun setAdapter() {

        // The adapter receives the same imageList instance, and notifyData is called after each
        // change to refresh it.
        imageSelectedAdapter = ListingImageAdapter(imageList, false)
        requireView().findViewById<RecyclerView>(R.id.selectedListingImageRV).adapter = imageSelectedAdapter
        imageSelectedAdapter.setClickCallBack(object : ListingImageAdapter.OnItemClickListener {
            override fun ondeleteClick(position: Int) {

                DialogBottomSheetFragment(
                        getString(R.string.are_you_sure_want_to_delete_this_image),
                        getString(R.string.no),
                        getString(R.string.yes_text),
                        object : DialogButtonCallBack {
                            override fun onSubmit(dialogFragment: Dialog?) {
                                dialogFragment!!.dismiss()
                                // Images can't be removed while an upload is in progress
                                if (requireView().findViewById<RelativeLayout>(R.id.progressLLL).visibility == View.GONE){
                                    // Removing at the same position in both lists keeps ids
                                    // aligned with their images.
                                    imageList.removeAt(position)
                                    imageIdList.removeAt(position)
                                    imageSelectedAdapter.notifyData(imageList)
                                }
                            }

                            override fun onCancel(dialogFragment: Dialog?) {
                                dialogFragment!!.dismiss()
                            }
                        },
                        ""
                ).show(childFragmentManager, "")
            }

            // The image adapter ignores the video callbacks.
            override fun onOpenVideoClick(position: Int) {

            }

            override fun onEditVideoClick(position: Int) {


            }


        })
    }

    private fun setVideoAdapter() {

        // The true flag marks this adapter as showing video thumbnails.
        imageVideoAdapter = ListingImageAdapter(videoThumbnailList, true)
        requireView().findViewById<RecyclerView>(R.id.selectedListingVideoRV).adapter = imageVideoAdapter
        imageVideoAdapter.setClickCallBack(object : ListingImageAdapter.OnItemClickListener {
            override fun onOpenVideoClick(position: Int) {
                // Only remote entries containing "http" open in the full-screen player; local
                // paths do nothing on tap.
                if (videoList!!.get(position).contains("http")) {
                    val bundle = Bundle()
                    bundle.putString("VideoIdURL", videoList!!.get(position))
                    bundle.putInt("VideoType", 1)
                    Transition.startActivity(activity!!, FullVideoActivity::class.java, bundle, false)
                }
            }

            override fun onEditVideoClick(position: Int) {
                goToEditVideo(position)
            }

            override fun ondeleteClick(position: Int) {


                DialogBottomSheetFragment(
                        getString(R.string.are_you_sure_want_to_delete_this_video),
                        getString(R.string.no),
                        getString(R.string.yes_text),
                        object : DialogButtonCallBack {
                            override fun onSubmit(dialogFragment: Dialog?) {
                                dialogFragment!!.dismiss()
                                // Video deletion is not blocked by the image upload indicator,
                                // unlike image deletion.
                                videoList.removeAt(position)
                                videoThumbnailList.removeAt(position)
                                imageVideoAdapter.notifyData(videoThumbnailList)

                            }

                            override fun onCancel(dialogFragment: Dialog?) {
                                dialogFragment!!.dismiss()

                            }
                        },
                        ""
                ).show(childFragmentManager, "")
            }


        })
    }

    /**
     * Non-OK results are dropped; otherwise the request code selects the image picker, the
     * add/edit video screen, camera capture, or code 512, which takes goToAddVideo's non-camera
     * branch.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        if (requestCode == Keys.Extras.PICKER_REQUEST_CODE) {
            // The local path is added with id 0 before uploading so its thumbnail shows at once;
            // the upload later swaps in the URL.
            val filePath = ImagePicker.getFilePath(data)!!
            imageList.add(filePath)
            imageIdList.add(0)
            imageSelectedAdapter.notifyData(imageList)
            apiCheckoutFileUpload(filePath)

        } else if(requestCode == Keys.SCREEN_TYPES.ADD_VIDEO){
            // An "id" extra marks an edit and replaces that index in both lists; without it the
            // new video and thumbnail are appended together.
            if(data!!.hasExtra("id")){
                val id = data.getIntExtra("id", 0)
                videoList!![id] = data.getStringExtra("video_path")!!
                videoThumbnailList!![id] = data.getStringExtra("image_path")!!
            }else {
                val videoFullPath = data.getStringExtra("video_path")
                videoList!!.add(videoFullPath!!)
                videoThumbnailList!!.add(data.getStringExtra("image_path")!!)
            }
            imageVideoAdapter.notifyData(videoThumbnailList)

        } else if (requestCode == REQUEST_VIDEO_CAPTURE) {
            goToAddVideo(data, REQUEST_VIDEO_CAPTURE)
        } else if (requestCode == 512) {
            goToAddVideo(data, 512)
        }
    }

    /**
     * Shows the progress state, uploads with the listing upload config and its key, and finds the
     * entry again by path in each callback, so a path picked twice matches its first occurrence.
     */
    private fun apiCheckoutFileUpload(path: String) {
        progressShow()
        val uploadConfig = Dependencies.getConfig(baseActivity!!).llistingUploadConfig
        AppManager.getInstance().uploadFile(
                baseActivity!!,
                uploadConfig!!,
                path,
                uploadConfig.key,
                object : AWSUploadListener {
                    override fun onUploaded(url: String) {
                        progressHide()
                        // Replace the local path with the uploaded file's URL
                        val pos = imageList.indexOf(path)
                        // The id stays 0, which marks this as a new image when the listing is
                        // sent.
                        imageList.set(pos, url)
                    }

                    override fun onError(error: String) {
                        // On error the local path is removed from imageList along with its id.
                        val pos = imageList.indexOf(path)
                        // indexOf returns -1 when the path is no longer in the list, so removal
                        // happens only for a match.
                        if (pos >= 0) {
                            imageList.removeAt(pos)
                            imageIdList.removeAt(pos)
                            imageSelectedAdapter.notifyData(imageList)
                        }
                        showToast(getString(R.string.something_went_wrong))
                        progressHide()
                    }
                })
    }

    /**
     * Hiding the upload control blocks another pick during an upload, and the image delete dialog
     * checks progressLLL's visibility to refuse removal.
     */
    private fun progressShow() {
        requireView().findViewById<RelativeLayout>(R.id.progressLLL).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.uploadImageLL).visibility = View.GONE
        requireView().findViewById<RelativeLayout>(R.id.nextRL).alpha = .7f
        requireView().findViewById<Button>(R.id.nextBT).isEnabled = false

    }

    /**
     * Restores the upload control and re-enables Next unconditionally, whatever the description or
     * image state.
     */
    private fun progressHide() {
        requireView().findViewById<RelativeLayout>(R.id.progressLLL).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.uploadImageLL).visibility = View.VISIBLE
        requireView().findViewById<RelativeLayout>(R.id.nextRL).alpha = 1f
        requireView().findViewById<Button>(R.id.nextBT).isEnabled = true
    }

    /**
     * The grant result is not acted on here; the video chooser opens only from onClick.
     */
    override fun permGranted(resultCode: Int) {
    }

    override fun permDenied(resultCode: Int) {
    }
}
