/*
 * Shows a channel's shared attachments in a three-column grid, loading them page by page from the
 * attachment list API and opening an item when it is tapped. getMediaLIst fills the shared
 * dataList, which the adapter shows directly. The first successful response builds the adapter and
 * scroll listener; later responses only notify it. The apiInProgress and isNextPage flags gate the
 * scroll listener, so that one page request runs at a time and paging stops after a short page.
 * Images open in ImageDisplayActivity, and other files open from local storage or are first
 * downloaded with Fetch and then reopened when the download completes.
 */
package com.eltabex.activities

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.eltabex.HippoApplication
import com.eltabex.R
import com.eltabex.adapters.MediaFileItemAdapter
import com.eltabex.database.CommonData
import com.eltabex.datastructure.FuguAppConstant
import com.eltabex.model.FileuploadModel
import com.eltabex.model.Image
import com.eltabex.model.attachmentData.AttachmentDataList
import com.eltabex.model.attachmentData.AttachmentResponse
import com.eltabex.retrofit.APIError
import com.eltabex.retrofit.CommonParams
import com.eltabex.retrofit.ResponseResolver
import com.eltabex.retrofit.RestClient
import com.eltabex.utils.Utils
import com.eltabex.utils.filePicker.FileManager
import com.eltabex.utils.zoomview.ZoomageView
import com.tonyodev.fetch2.Download
import com.tonyodev.fetch2.Fetch
import com.tonyodev.fetch2.FetchConfiguration
import com.tonyodev.fetch2.Request
import com.tonyodev.fetch2core.Extras
import com.tonyodev.fetch2core.FetchObserver
import com.tonyodev.fetch2core.Func
import com.tonyodev.fetch2core.MutableExtras
import com.tonyodev.fetch2core.Reason

import kotlinx.android.synthetic.main.activity_media_list.*

import java.io.File
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Also acts as the adapter's ItemListener, so taps in the grid arrive at onItemClick.
 */
class MediaListActivity : FuguBaseActivity(), MediaFileItemAdapter.ItemListener {

    /**
     * Offset sent as page_start. It is 0 for the first load and is recomputed from dataList's size
     * before each later page.
     */
    private var page_start = 0
    /**
     * Page size sent as row_count. It is also the base for the short-page test that ends paging.
     */
    private var row_count = 30
    private var mediaAdapter: MediaFileItemAdapter? = null
    /**
     * Cleared once a response returns fewer than row_count - 1 items, after which scrolling
     * requests nothing more.
     */
    var isNextPage = true
    /**
     * True from the moment a page request is sent until success or failure returns, so scroll
     * events during that time start no duplicate request.
     */
    var apiInProgress = false
    /**
     * The same list instance is handed to the adapter, so adding to it and calling
     * notifyDataSetChanged is enough to update the grid.
     */
    var dataList = ArrayList<AttachmentDataList>()
    /**
     * Holds the latest download request; the Fetch observer compares incoming download ids against
     * this request's id.
     */
    var request: Request? = null
    var fetch: Fetch? = null
    private lateinit var activity: Activity
    /**
     * Read from the "channelID" intent extra and sent as channel_id on every page request.
     */
    private var channelID: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_media_list)

        setSupportActionBar(my_toolbar)
        setToolbar(my_toolbar, getString(R.string.shared_media))
        activity = this
        my_toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
        channelID = intent.getStringExtra("channelID")
        // The first page is requested at offset 0, which also makes the success handler clear any
        // earlier data.
        getMediaLIst(page_start, row_count)
    }

    /**
     * The second argument is sent as row_count, the number of rows to return, not as an end
     * offset.
     */
    private fun getMediaLIst(pageStart: Int, pageEnd: Int) {
        val params = CommonParams.Builder()
        val userData = HippoApplication.getInstance().userData
        params.add("access_token", userData.accessToken.toString())

        params.add("channel_id", channelID)
        params.add("page_start", pageStart)
        params.add("row_count", pageEnd)
        params.add("device_details", CommonData.deviceDetails(this))

        apiInProgress = true
        val restClient = RestClient.getApiInterface()
        restClient.getAttachmentList(params.build().map)
                .enqueue(object : ResponseResolver<AttachmentResponse>(this@MediaListActivity, true, true) {
                    override fun success(attachmentResponse: AttachmentResponse?) {
                        apiInProgress = false
                        // A page starting at 0 replaces the list rather than appending to it.
                        if (pageStart == 0) {
                            dataList.clear()
                        }
                        if (attachmentResponse != null) {
                            dataList.addAll(attachmentResponse.data)
                            // With row_count 30, a page of 28 items stops paging, while a page of
                            // 29 or 30 keeps it on.
                            if (attachmentResponse.data.size < (row_count - 1)) {
                                isNextPage = false
                            }
                        }
                        // The adapter is built only on the first success; after that, the
                        // empty-state view set in setAdapter is not re-evaluated.
                        if (mediaAdapter != null) {
                            sharedMediaRV.adapter?.notifyDataSetChanged()
                        } else {
                            setAdapter()
                        }
                    }

                    override fun failure(error: APIError?) {
                        apiInProgress = false
                    }
                })
    }

    /**
     * Sets up the grid and the empty-state view, and attaches the infinite-scroll listener. It
     * runs only once, because later loads reuse the existing adapter.
     */
    fun setAdapter() {
        sharedMediaRV.layoutManager = GridLayoutManager(this, 3, RecyclerView.VERTICAL, false)
        mediaAdapter = MediaFileItemAdapter(this, dataList, this)
        sharedMediaRV.adapter = mediaAdapter
        if (dataList.size > 0) {
            noDataFound.visibility = View.GONE
            sharedMediaRV.visibility = View.VISIBLE
        } else {
            noDataFound.visibility = View.VISIBLE
            sharedMediaRV.visibility = View.GONE
        }

        sharedMediaRV.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // load the next page while scrolling down
                if (dy > 0 && isNextPage && !apiInProgress) {
                    // After 30 items have loaded, the next request is sent with page_start 31.
                    page_start = dataList.size + 1
                    getMediaLIst(page_start, row_count)
                }
            }
        })
    }

    /**
     * A non-empty document type that lacks "image" goes to openFile. A null or empty type, or any
     * image type, is shown as an image instead.
     */
    override fun onItemClick(item: AttachmentDataList?, imageView: View) {
        if (item?.document_type?.isNotEmpty() == true && item.document_type?.contains("image") != true) {
            openFile(item)
        } else if (item != null) {
            openImage(item, imageView)
        }
    }

    /**
     * Builds a fixed set of test key/value extras that is attached to each download request.
     */
    private fun getExtrasForRequest(request: Request): Extras {
        val extras = MutableExtras()
        extras.putBoolean("testBoolean", true)
        extras.putString("testString", "test")
        extras.putFloat("testFloat", Float.MIN_VALUE)
        extras.putDouble("testDouble", Double.MIN_VALUE)
        extras.putInt("testInt", Int.MAX_VALUE)
        extras.putLong("testLong", Long.MAX_VALUE)
        return extras
    }

    private fun openImage(item: AttachmentDataList?, imageView: View) {
        try {
            // Returns without opening anything when the click-throttling check rejects this tap.
            if (!Utils.preventMultipleClicks()) {
                return
            }
            val intent = Intent(activity, ImageDisplayActivity::class.java)
            // Uses imageUrl when it is present and falls back to url otherwise; the thumbnail and
            // muid are passed along too.
            val image = Image(
                    if (item?.imageUrl.isNullOrEmpty()) item?.url else item?.imageUrl, item?.thumbnailUrl,
                    item?.muid, "", "")
            intent.putExtra("image", image as Serializable)
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun openFile(item: AttachmentDataList?) {
        try {
            // Audio attachments are ignored here, compared case-insensitively against the AUDIO
            // document type.
            if (item?.document_type.equals(FuguAppConstant.DocumentType.AUDIO.toString(), true)) {
                return
            }
            val fileName = Utils.getFileName(item?.fileName, item?.muid)
            // The expected local file name is derived from fileName and muid, and the folder comes
            // from the FOLDER_TYPE map for this document type. An empty result means the file has
            // not been stored yet.
            val localUrl = FileManager.getInstance().getLocalPath(this, fileName, FuguAppConstant.FOLDER_TYPE[item?.document_type])
            if (!TextUtils.isEmpty(localUrl)) {
                if (item?.document_type.orEmpty().contains("video")) {
                    val intent = Intent(activity, VideoPlayerActivity::class.java)
                    intent.putExtra("url", localUrl)
                    intent.putExtra("title", item?.fileName)
                    activity.startActivity(intent)
                } else {
                    // Non-video files are handed to the device through FileManager, and a toast is
                    // shown when no app can handle the file.
                    FileManager.getInstance().openFileInDevice(activity, localUrl, object : FileManager.FileCopyListener {
                        override fun onError() {
                            Toast.makeText(this@MediaListActivity, getString(R.string.no_handler), Toast.LENGTH_LONG).show()
                        }

                        override fun largeFileSize() {
                        }

                        override fun onCopingFile(showWaitDialog: Boolean, fileData: FileuploadModel) {
                        }
                    })
                }
            } else {
                // not stored locally yet: download it, then open it when done
                val documentType = item?.document_type?.ifEmpty { "image" }
                // If there is no file name, a timestamped .jpg name such as
                // Hippochat_05032021_031500.jpg is generated.
                var fileName = item?.fileName
                if (TextUtils.isEmpty(fileName)) {
                    fileName = "Hippochat_" + SimpleDateFormat("ddMMyyyy_hhmmss", Locale.ENGLISH).format(Date()) + ".jpg"
                }
                // An empty document type falls back to "image" when choosing the download folder.
                val folder_type = documentType?.let { FuguAppConstant.FOLDER_TYPE[it] }
                val dirPath = Utils.getOrCreateDirectoryPath(this, folder_type)
                if (item != null) {
                    downloadFileFromUrl(dirPath, fileName.toString(), item)
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Downloads the attachment into dirPath with Fetch and calls openFile again once it completes,
     * so the second pass finds the local copy. Exceptions from the !! operators here surface in
     * openFile's catch block.
     */
    private fun downloadFileFromUrl(dirPath: String, fileName: String, list: AttachmentDataList?) {
        var fileName1 = fileName
        if (list != null) {
            val muid: String = list.muid!!
            // The muid is appended before the extension unless the name already contains it, so
            // "report.pdf" with muid "abc" becomes "report_abc.pdf".
            if (!fileName.contains(muid)) {
                val fileExtension = Utils.getExtension(fileName)
                fileName1 = Utils.extractFileNameWithoutSuffix(fileName) + "_" + muid + "." + fileExtension
            }
        }


        val url = list?.url
        // Keeps only the last path element of the name, then rejects any target whose canonical
        // parent is not dirPath. Such names return without downloading.
        val target = File(dirPath, File(fileName1).name)
        if (target.canonicalFile.parentFile != File(dirPath).canonicalFile) {
            return
        }
        val file = dirPath + File.separator + target.name
        this.request = Request(url!!, file)

        this.request!!.extras = getExtrasForRequest(this.request!!)

        val fetchConfiguration: FetchConfiguration = FetchConfiguration.Builder(activity)
                .preAllocateFileOnCreation(false)
                .build()
        // Reconfigures Fetch's default instance on every download, with file preallocation turned
        // off, before fetching that instance.
        Fetch.setDefaultInstanceConfiguration(fetchConfiguration)
        fetch = Fetch.getDefaultInstance()
        fetch!!.attachFetchObserversForDownload(request!!.id, object : FetchObserver<Download?> {
            override fun onChanged(data: Download?, reason: Reason) {
                // Acts only on events for the download whose id matches the current request.
                // Completion hides the progress bar and reopens the file, and an error only hides
                // the progress bar.
                if (request!!.id == data!!.id) {
                    if (reason == Reason.DOWNLOAD_COMPLETED) {
                        progressPB.visibility = View.GONE
                        openFile(list)
                    } else if (reason == Reason.DOWNLOAD_ERROR) {
                        progressPB.visibility = View.GONE
                    }
                }
            }
        }).enqueue(
                request!!, { updatedRequest -> request = updatedRequest },
                Func { error -> Log.e(">>>", ">>>>>>>>>>>>") })
    }

    /**
     * Shows url in a full-screen translucent dialog with a zoomable image. The dialog closes on
     * back or on the cross, but not on a touch outside it.
     */
    private fun showImageDialog(activity: Context, url: String) {
        try {
            val dialogLayout = Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar)
            dialogLayout.setContentView(R.layout.image_dialog)
            val window = dialogLayout.window!!
            // A dimAmount of 1.0 fully darkens the activity behind the dialog, which takes effect
            // together with FLAG_DIM_BEHIND.
            window.attributes.dimAmount = 1.0f
            window.attributes.windowAnimations = R.style.CustomDialog
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            dialogLayout.setCancelable(true)
            dialogLayout.setCanceledOnTouchOutside(false)

            val ivImage = dialogLayout.findViewById<View>(R.id.ivImage) as ZoomageView
            val options = RequestOptions()
                    .centerCrop()
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.hippo_placeholder)
                    .error(R.drawable.hippo_placeholder)
                    .fitCenter()
                    .priority(Priority.HIGH)
                    .transforms(CenterCrop(), RoundedCorners(3))

            Glide
                    .with(activity)
                    .asBitmap()
                    .apply(options)
                    .load(url)
                    .into(ivImage)
            val tvCross = dialogLayout.findViewById<View>(R.id.tvCross) as TextView
            val ivSend = dialogLayout.findViewById<View>(R.id.ivSend) as ImageView
            // The send button from the shared dialog layout is hidden, so the dialog only views
            // the image.
            ivSend.visibility = View.GONE

            tvCross.setOnClickListener { dialogLayout.dismiss() }

            dialogLayout.show()

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
}
