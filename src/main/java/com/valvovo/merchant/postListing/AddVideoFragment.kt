/*
 * Uploads one listing video and a separate thumbnail image, then returns both URLs to the hosting
 * activity as a result. The video comes in through the fragment arguments, either from a picker
 * (request code 512) or a capture; the thumbnail comes from ImagePicker through the standard
 * onActivityResult. Both go to apiCheckoutFileUpload, which uploads with AppManager and writes the
 * returned URLs into videoUrl and videoThumnailUrl. The Save header action reads those two fields.
 * The visibility of progressBRRL doubles as the "video upload running" flag, which onClick and
 * onDestroyView check.
 */
package com.valvovo.merchant.postListing

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.easyfilepicker.filter.entity.VideoFile
import com.github.dhaval2404.imagepicker.ImagePicker
import com.valvovo.merchant.Module.AppConfig.FileUploadConfig
import com.valvovo.merchant.R
import com.valvovo.merchant.Utility.Log
import com.valvovo.merchant.Utility.Utils
import com.valvovo.merchant.appdata.AppManager
import com.valvovo.merchant.appdata.Dependencies
import com.valvovo.merchant.appdata.Keys
import com.valvovo.merchant.listeners.AWSUploadingProgress
import com.valvovo.merchant.listeners.DialogButtonCallBack
import com.valvovo.merchant.profile.DialogBottomSheetFragment
import com.valvovo.merchant.structure.BaseFragment
import com.talreRix.listeners.AWSUploadListener
import kotlinx.android.synthetic.main.fragment_add_video.*

class AddVideoFragment : BaseFragment(), View.OnClickListener {
    // URL of the uploaded thumbnail, or the one passed in when editing; an empty value blocks Save
    // and is restored when the user confirms deletion.
    var videoThumnailUrl = ""
    // URL returned by the video upload, or the passed video_url in edit mode; Save sends it as
    // video_path.
    var videoUrl = ""
    /**
     * Life cycle method to load the fragemt view
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_add_video, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Utils.setOnClickListener(
                this,
                cancelIV,
                uploadImageLL,
                ivBack
        )
        setHeader()
        /**
         * Edit an existing video, or handle the picked/captured video
         */
        if (arguments!!.containsKey("id")) {
            videoUrl = arguments!!.getString("video_url","")
            videoThumnailUrl = arguments!!.getString("thumbnail_url","")
            setEditVideoData()
        }else{
            // A missing requestCode defaults to 0, which is not 512, so only REQUEST_VIDEO_CAPTURE
            // can still match.
            onActivityResult(arguments!!.getInt("requestCode",0),arguments!!)
        }
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.uploadImageLL -> {
                // Thumbnail picking is refused while the video panel is visible, so the thumbnail
                // branch's uploadFileProgressCallBack(null) cannot replace the video's progress
                // listener mid-upload.
                if (progressBRRL.visibility == View.VISIBLE) {
                    showToast(getString(R.string.please_wait_video_uploading))
                } else {
                    /**
                     * Open thumbnail image picker
                     */
                    ImagePicker.with(this)
                            .compress(1024).maxResultSize(500, 500)
                            .start(Keys.Extras.PICKER_REQUEST_CODE)
                }
            }

            R.id.ivBack -> baseActivity!!.onBackPressed()

            R.id.cancelIV -> {
                DialogBottomSheetFragment(getString(R.string.are_you_sure_want_to_delete_this_image), getString(R.string.no), getString(R.string.yes_text), object : DialogButtonCallBack {
                    // Confirming only clears the local thumbnail state; the uploaded file is not
                    // touched, and Save is blocked until a new thumbnail finishes uploading.
                    override fun onSubmit(dialogFragment: Dialog?) {
                        dialogFragment!!.dismiss()
                        imageRL.visibility = View.GONE
                        uploadImageLL.visibility = View.VISIBLE
                        videoThumnailUrl = ""
                    }

                    override fun onCancel(dialogFragment: Dialog?) {
                        dialogFragment!!.dismiss()
                    }

                }, "").show(childFragmentManager, "")


            }
        }


    }

    /**
     * Set Edit Video Data
     */
    private fun setEditVideoData() {
        imageRL.visibility = View.VISIBLE
        progressThumbnail.visibility = View.GONE
        uploadImageLL.visibility = View.GONE
        progressBRRL.visibility = View.GONE
        cancelIV.visibility = View.VISIBLE
        videoIcon.visibility = View.VISIBLE
        setImage(videoThumnailUrl, thumbnailIV)
        setImage(videoUrl, videoThumeIV)

    }

    /**
     * Set Header Option
     */
    private fun setHeader() {
        tvHeading!!.text = getString(R.string.add_video)
        ivBack!!.visibility = View.VISIBLE
        menuRightIV!!.visibility = View.VISIBLE
        tvHeaderOption!!.text = getString(R.string.save)
        tvHeaderOption!!.setTextColor(ContextCompat.getColor(baseActivity!!, R.color.colorAccent))
        tvHeaderOption!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Only the thumbnail URL is checked here; the result carries whatever videoUrl
                // holds at this moment.
                if (videoThumnailUrl.length == 0) {
                    showToast(getString(R.string.please_upload_thumbnail))
                } else {
                    val intent = Intent()
                    // The id is sent back only in edit mode, so the receiver can tell an update
                    // from a new video.
                    if (arguments!!.containsKey("id"))
                        intent.putExtra("id", arguments!!.getInt("id", 0))
                    intent.putExtra("image_path", videoThumnailUrl)
                    intent.putExtra("video_path", videoUrl)
                    baseActivity!!.setResult(Activity.RESULT_OK, intent)
                    baseActivity!!.onBackPressed()
                }
            }
        })
    }

    // Handles a result bundle passed in as fragment arguments rather than through the Android
    // result mechanism.
    fun onActivityResult(requestCode: Int, data: Bundle) {
        if (requestCode == 512) {
            // Only the first picked video is used, so the list must hold at least one entry.
            val selectedMedia = data.getParcelableArrayList<VideoFile>("ResultPickVideo") as ArrayList<VideoFile>
            val path = baseActivity!!.getUriFromPath(selectedMedia[0].path)
            val filePath: String =  selectedMedia[0].path
            val fileName: String =  selectedMedia[0].name

            // URIs whose string contains "com.google" are rejected with the Drive toast before any
            // query.
            if (!path.toString().contains("com.google")) {
                // The query only confirms that the URI resolves to a row; the upload itself uses
                // the raw file path, not the URI.
                val cursor = baseActivity!!.contentResolver.query(path, null, null, null, null)


                try {
                    if (cursor != null && cursor.moveToFirst()) {
                        try {
                            apiCheckoutFileUpload(filePath, true)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                    } else {
                        showToast("Error ")
                    }
                } finally {
                    // The cursor is closed in finally, whether or not the upload call throws.
                    cursor?.close()
                }
            } else {
                Utils.showToast(baseActivity!!, "Drive files not supported yet.")

            }
        }else if (requestCode ==REQUEST_VIDEO_CAPTURE){
            apiCheckoutFileUpload(data.getString("video_path"),true)
        }
    }


    /**
     * Upload file to AWS
     */
    private fun apiCheckoutFileUpload(path: String?, progressShow: Boolean) {
        val videoConfig: FileUploadConfig
        if (progressShow) {
            videoConfig = Dependencies.getConfig(baseActivity!!).videoConfig!!
            progressBRRL.visibility = View.VISIBLE
            AppManager.getInstance().uploadFileProgressCallBack(object : AWSUploadingProgress {
                override fun onUploading(percent: Int) {
                    // Any value over 99 hides the panel. For example, 99 still shows 99% while 100
                    // hides it, which also clears the "uploading" flag that onDestroyView checks.
                    if (percent > 99) {
                        progressBRRL.visibility = View.GONE
                    } else {
                        if (progressBR != null) {
                            progressBR.progress = percent
                            uploadingStatusTV!!.text = getString(R.string.uploading) + "..."
                        }
                    }
                }

            })
        } else {
            videoConfig = Dependencies.getConfig(baseActivity!!).videoThumbnailConfig!!
            progressThumbnail.visibility = View.VISIBLE
            AppManager.getInstance().uploadFileProgressCallBack(null)
            imageRL.visibility = View.VISIBLE
        }
        // path must be non-null here; the config's own key is passed as the upload key.
        AppManager.getInstance().uploadFile(baseActivity!!, videoConfig, path!!, videoConfig.key, object : AWSUploadListener {
            override fun onUploaded(url: String) {

                Log.e("UR:==",url)
                if (progressShow) {
                    videoUrl = url
                    setImage(url, videoThumeIV)
                    videoIcon.visibility = View.VISIBLE
                } else {
                    progressThumbnail.visibility = View.GONE
                    cancelIV.visibility = View.VISIBLE
                    setImage(url, thumbnailIV)
                    videoThumnailUrl = url
                    // Restores full opacity after the 0.5 alpha that marks a thumbnail still
                    // uploading.
                    thumbnailIV.alpha = 1.0f
                }
            }

            override fun onError(error: String) {
                Utils.showToast(baseActivity!!, error)
                // The toast is shown first; views are reset only while the fragment still has a
                // view.
                if (view == null) return
                if (progressShow) {
                    progressBRRL.visibility = View.GONE
                } else {
                    progressThumbnail.visibility = View.GONE
                    // A failed thumbnail upload returns to the empty state with the upload button
                    // visible; videoThumnailUrl keeps its previous value.
                    imageRL.visibility = View.GONE
                    uploadImageLL.visibility = View.VISIBLE
                }

            }


        })
    }


    /**
     * Set Image Using URL
     */
    private fun setImage(url: String, imageView: ImageView) {
        // Uses the default_image placeholder until loading ends; it accepts both local paths and
        // remote URLs.
        Glide.with(activity!!).load(url).placeholder(R.drawable.default_image).into(imageView)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful result from the PICKER_REQUEST_CODE thumbnail picker is handled. Cancelled picks leave
        // the view unchanged.
        if (resultCode == Activity.RESULT_OK)
            if (requestCode == Keys.Extras.PICKER_REQUEST_CODE) {
                uploadImageLL.visibility = View.GONE
                val imagePath: String = ImagePicker.getFilePath(data)!!
                // The local file is shown at half opacity as a preview until onUploaded replaces
                // it with the remote URL.
                thumbnailIV.alpha = 0.5f
                setImage(imagePath, thumbnailIV)
                apiCheckoutFileUpload(imagePath, false)
            }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // A visible panel means the video upload has not reached 100%, so it is paused using the
        // same videoConfig that started it.
        if (progressBRRL.visibility == View.VISIBLE) {
            AppManager.getInstance().uploadingPause(baseActivity!!, Dependencies.getConfig(baseActivity!!).videoConfig!!)
        }

    }


}
