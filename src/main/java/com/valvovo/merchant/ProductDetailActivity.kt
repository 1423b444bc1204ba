/*
 * Shows one listing's full details, loaded from the server by the id passed in the starting
 * intent. The screen has a collapsing header with an auto-advancing image slider, a video tab,
 * price and status, custom fields, reviews and a map. onCreate sends apiGetListingDetails, whose
 * success stores the lateinit productDescription and then builds the UI; almost every other method
 * reads that object, so it must run only after the first response. Review add, edit, delete and
 * "view all" go through dialogs and further requests. These update productDescription's comments,
 * reviewCount and average rating, then re-render through setCommentData. actionStatus records what
 * changed and is returned as the activity result on back. Edit results and a local broadcast both
 * trigger a fresh reload.
 */
package com.valvovo.merchant

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Rect
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import at.blogc.android.views.ExpandableTextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.BitmapImageViewTarget
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.material.appbar.AppBarLayout
import com.valvovo.merchant.Module.AppConfig.BaseModel
import com.valvovo.merchant.Module.AppConfig.product.Comment
import com.valvovo.merchant.Module.AppConfig.product.ListingImage
import com.valvovo.merchant.Module.AppConfig.product.ProductDescription
import com.valvovo.merchant.Utility.DeeplinkingUtils
import com.valvovo.merchant.Utility.Font
import com.valvovo.merchant.Utility.LocationUtils
import com.valvovo.merchant.Utility.Log
import com.valvovo.merchant.Utility.Transition
import com.valvovo.merchant.Utility.Utils
import com.valvovo.merchant.adapter.MyCustomPagerAdapter
import com.valvovo.merchant.adapter.ReviewAdapter
import com.valvovo.merchant.appdata.AppManager
import com.valvovo.merchant.appdata.Codes
import com.valvovo.merchant.appdata.Dependencies
import com.valvovo.merchant.appdata.Keys
import com.valvovo.merchant.customView.MySupportMapFragment
import com.valvovo.merchant.customView.ProductDetailCustomView.DetailsCustomeFields
import com.valvovo.merchant.dialog.AllReviewFragment
import com.valvovo.merchant.dialog.ListingReviewRatingDialog
import com.valvovo.merchant.listeners.DialogButtonCallBack
import com.valvovo.merchant.listeners.OnCommentDeletedListener
import com.valvovo.merchant.listeners.OnListItemSelectedListeners
import com.valvovo.merchant.postListing.CreateListingActivity
import com.valvovo.merchant.postListing.ListingVideoAdapter
import com.valvovo.merchant.profile.DialogBottomSheetFragment
import com.valvovo.merchant.profile.FullVideoActivity
import com.valvovo.merchant.retrofit2.APIError
import com.valvovo.merchant.retrofit2.CommonParams
import com.valvovo.merchant.retrofit2.ResponseResolver
import com.valvovo.merchant.retrofit2.RestClient
import com.valvovo.merchant.structure.BaseActivity

import java.util.Locale
import java.util.Timer
import java.util.TimerTask

import kotlinx.android.synthetic.main.activity_product_detail_new.*

class ProductDetailActivity : BaseActivity(), OnMapReadyCallback, View.OnClickListener {

    // Set only when a details response arrives or a review dialog returns an updated copy; reading
    // it earlier throws, which is why the post-tab click checks isInitialized first.
    lateinit var productDescription: ProductDescription
    // Last header state seen by the offset listener, so onToolBarChange runs only when the state
    // actually changes, not on every scroll pixel.
    private var mCurrentState = State.IDLE
    // Holds the required "chekntent" extra; onCreate's !! throws if the starting intent lacks it.
    private var checkintent = ""
    var posi = -1
    // Stays -1 until a review is deleted (Codes.PostEditEvent.fav) or the listing is edited
    // (Codes.PostEditEvent.edit). backToPreviousScreen returns RESULT_OK for any value of zero or
    // more, so the caller learns something changed.
    var actionStatus = -1
    var loginDone = -1
    // Stays null until the slider first starts. onResume restarts only when it is non-null, so
    // auto-advance resumes only on screens that had it running before the pause.
    var timer: Timer? = null
    // 1 while the info tab is selected, 2 while the video post tab is selected; written by the two
    // tab click handlers.
    private var selectedTabPosition = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The locale is forced before setContentView so that strings inflated from the layout
        // already use the app's stored locale.
        Utils.forceLocale(
            this,
            Locale(Dependencies.getLocale(this))
        )

        setContentView(R.layout.activity_product_detail_new)


        // Both extras are preconditions; a missing "chekntent" or "product_id" throws here before
        // any request is made.
        checkintent = intent.getStringExtra("chekntent")!!
        val productId = intent.getStringExtra("product_id")!!
        // The request is queued after setContentView, so the views it fills exist when the
        // response arrives; the remaining setup runs while it is in flight.
        apiGetListingDetails(productId)

        Utils.hideSoftKeyboard(this)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        // Resets the stored pre-apply promo value each time a listing detail is opened.
        Dependencies.savepreApplypromoValue(this , "")


        setTabs()

        // Registered here and unregistered in onStop.
        notificationBroadCast()

    }

    // Starts with the info tab selected and the video list hidden, then wires both tab headers and
    // the app bar scroll listener.
    private fun setTabs() {
        postRL.background = (ContextCompat.getDrawable(this, R.color.white))
        infoRL.background = (ContextCompat.getDrawable(this, R.color.white))
        infoRL.background = (ContextCompat.getDrawable(this, R.drawable.bottom_line_tab))
        postTab.visibility = View.GONE
        infoTabLL.visibility = View.VISIBLE
        setTintedCompoundDrawableLeft(infoTabTV, R.drawable.ic_info, R.color.black)
        setTintedCompoundDrawableLeft(postTabTV, R.drawable.ic_video_upload, R.color.black_60)

        // Selecting the video tab swaps the tint, text colour and underline of the two headers,
        // then fills the video list from the loaded listing.
        postRL.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                selectedTabPosition =2
                setTintedCompoundDrawableLeft(infoTabTV, R.drawable.ic_info, R.color.black_60)
                setTintedCompoundDrawableLeft(postTabTV, R.drawable.ic_video_upload, R.color.black)
                infoTabTV.setTextColor(ContextCompat.getColor(this@ProductDetailActivity, R.color.black_60))
                postTabTV.setTextColor(ContextCompat.getColor(this@ProductDetailActivity, R.color.black))
                postRL.background = (ContextCompat.getDrawable(this@ProductDetailActivity, R.drawable.bottom_line_tab))
                infoRL.background = (ContextCompat.getDrawable(this@ProductDetailActivity, R.drawable.transparent_background))
                postTab.visibility = View.VISIBLE
                infoTabLL.visibility = View.GONE
                // The tab can be tapped before the first response arrives, so the videos are shown
                // only once productDescription exists; listingVideos must then be non-null.
                if (this@ProductDetailActivity::productDescription.isInitialized) setVideodata(productDescription.listingVideos!!, true)
            }
        })

        // Reverses every visual change made by the video tab handler and shows the info section
        // again.
        infoRL.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                selectedTabPosition =1
                setTintedCompoundDrawableLeft(infoTabTV, R.drawable.ic_info, R.color.black)
                setTintedCompoundDrawableLeft(postTabTV, R.drawable.ic_video_upload, R.color.black_60)
                infoTabTV.setTextColor(
                    ContextCompat.getColor(
                        this@ProductDetailActivity,
                        R.color.black
                    )
                )
                postTabTV.setTextColor(
                    ContextCompat.getColor(
                        this@ProductDetailActivity,
                        R.color.black_60
                    )
                )
                postRL.background = (
                        ContextCompat.getDrawable(
                            this@ProductDetailActivity,
                            R.drawable.transparent_background
                        )
                        )
                infoRL.background = (
                        ContextCompat.getDrawable(
                            this@ProductDetailActivity,
                            R.drawable.bottom_line_tab
                        )
                        )
                postTab.visibility = View.GONE
                infoTabLL.visibility = View.VISIBLE
            }
        })

        // AppBarLayout reports 0 when fully expanded and increasingly negative offsets as it
        // collapses.
        appBar.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            override fun onOffsetChanged(appBarLayout: AppBarLayout?, i: Int) {
                when {
                    i == 10 -> {
                        if (mCurrentState !== State.EXPANDED) {
                            onToolBarChange(State.EXPANDED)
                        }
                        mCurrentState = State.EXPANDED
                    }
                    // Collapsed is reached within 50 px of the full range. With totalScrollRange
                    // 400, any offset of -350 or below counts as collapsed, so the title appears
                    // slightly before the header is fully gone.
                    Math.abs(i) >= appBarLayout!!.totalScrollRange - 50 -> {
                        if (mCurrentState !== State.COLLAPSED) {
                            onToolBarChange(State.COLLAPSED)
                        }
                        mCurrentState = State.COLLAPSED
                    }
                    else -> {
                        if (mCurrentState !== State.IDLE) {
                            onToolBarChange(State.IDLE)
                        }
                        mCurrentState = State.IDLE
                    }
                }
            }
        })
    }

    // An empty list shows the "no feed" placeholder; otherwise a new adapter is built for the list
    // on every call.
    private fun setVideodata(postFeedListing: List<ListingImage>, flag: Boolean) {
        if (postFeedListing.isEmpty()) {
            noFeedLL.visibility = View.VISIBLE
            videoRV.visibility =View.GONE
        }else {
            noFeedLL.visibility = View.GONE
            videoRV.visibility =View.VISIBLE
            // The cast requires the list to really be an ArrayList at runtime, otherwise it throws
            // ClassCastException.
            var postVideoAdapter = ListingVideoAdapter(postFeedListing as ArrayList<ListingImage>)
            videoRV.adapter = (postVideoAdapter)

            postVideoAdapter!!.setOnItemClickListener(object : ListingVideoAdapter.OnItemClickListener {
                // Opens the tapped video full screen, passing its URL and video type 1 in the
                // bundle.
                override fun onItemClick(view: View, position: Int) {
                    val bundle = Bundle()
                    bundle.putString("VideoIdURL", postFeedListing.get(position).videoUrl)
                    bundle.putInt("VideoType", 1)

                    Transition.startActivity(this@ProductDetailActivity, FullVideoActivity::class.java, bundle, false)
                }

            })
        }
    }

    enum class State {
        EXPANDED, COLLAPSED, IDLE
    }

    // The toolbar title is visible only in the collapsed state, so the listing name appears in the
    // bar once the header is scrolled away; expanded and idle both hide it.
    private fun onToolBarChange(expanded: State) {
        if (expanded == State.COLLAPSED) {
            titleTV.visibility = View.VISIBLE
        } else if (expanded == State.EXPANDED) {
            titleTV.visibility = View.GONE
        } else {
            titleTV.visibility = View.GONE
        }
    }

    // Shows the share icon only when the listing is approved and deep linking is enabled in
    // config. It then copies the link settings into DeeplinkingUtils' static fields, which
    // createDynamicLink in onClick relies on. Any exception, such as deepLinkingData being null,
    // falls through to hiding the icon.
    private fun shareOptionEnable() {
        try {
            if (productDescription.adminApprovalState.equals("approved")) {
                if (Dependencies.getConfig(this).deepLinkingData!!.isEnabled == true) {
                    shareIV.visibility = View.VISIBLE
                    DeeplinkingUtils.iosBundleId =
                        Dependencies.getConfig(this).deepLinkingData!!.iosBundleId
                    DeeplinkingUtils.androidPackageName =
                        Dependencies.getConfig(this).deepLinkingData!!.androidPackageName
                    DeeplinkingUtils.dynamicLinkk =
                        Dependencies.getConfig(this).deepLinkingData!!.dynamicLink
                    DeeplinkingUtils.link = Dependencies.getConfig(this).domainString!!
                } else {
                    shareIV.visibility = View.GONE
                }
            } else {
                shareIV.visibility = View.GONE
            }
        } catch (e: Exception) {
            shareIV.visibility = View.GONE
        }
    }

    // Sends listing_id with the header values. On success the body is parsed as an array, and only
    // its first element is used, so an empty array throws. That element then drives the four UI
    // builders in order. The same method serves reloads after a review post, an edit result or a
    // broadcast, and each reload rebuilds the whole screen and restarts the slider.
    private fun apiGetListingDetails(productID: String) {
        val builder = CommonParams.Builder()
        val commonParams = builder.add("listing_id", productID)
            .build()
        val mservice = RestClient.getApiInterface(this)
        mservice.getListingDetails(commonParams.map, getHeaderValues())
            .enqueue(object : ResponseResolver<BaseModel>(this, true, true) {
                override fun success(baseModel: BaseModel) {
                    val descriptions =
                        baseModel.toResponseModel<Array<ProductDescription>>(Array<ProductDescription>::class.java)
                    // Each reload replaces the whole object, so local changes such as
                    // isExpertReview are overwritten by the server copy.
                    productDescription = descriptions.get(0)
                    setScrollViewUI()
                    setDetailsUI()
                    // Click handling for the header buttons is attached only after data exists,
                    // because onClick reads productDescription for share, edit and review actions.
                    setListeners()
                    makeImageSliderUI(productDescription.listingImages)
                }

                override fun failure(error: APIError) {
                    Utils.showToast(this@ProductDetailActivity, error.message, 0)
                }

            }
            )
    }


    // Chooses the back icon variant: the plain grey one when the listing has no images, the one
    // with its own background when the image slider is shown.
    private fun setScrollViewUI() {
        if (productDescription.listingImages!!.isEmpty()) {
            ivBack.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_back_grey))
        } else {
            ivBack.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_back_with_bg))
        }
    }

    // Null or empty image lists hide the pager and show a circle-cropped default image. Otherwise
    // the pager gets a fresh adapter whose item taps open the full-screen image viewer at that
    // position.
    private fun makeImageSliderUI(listImages: List<ListingImage>?) {

        if (listImages.isNullOrEmpty()) {
            viewpager.visibility = View.GONE
            ivNoImage.visibility = View.VISIBLE
            // Glide loads the local default drawable as a bitmap. The anonymous target writes the
            // result straight into ivNoImage.
            Glide.with(this).asBitmap().apply(
                    RequestOptions().fitCenter()
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE).placeholder(
                            R.drawable.default_image
                        ).circleCrop()
                )
                .load(ContextCompat.getDrawable(this, R.drawable.default_image)).into(
                    object : BitmapImageViewTarget(
                        ivNoImage
                    ) {
                        override fun setResource(
                            resource: Bitmap?
                        ) {
                            ivNoImage.setImageBitmap(resource)
                        }
                    }
                )

        } else {
            ivNoImage.visibility = View.GONE
            viewpager.visibility = View.VISIBLE
            val myCustomPagerAdapter = MyCustomPagerAdapter(this, listImages)
            viewpager.adapter = myCustomPagerAdapter
            myCustomPagerAdapter.setonItemClick(object : OnListItemSelectedListeners {
                override fun onListItemSelected(
                    item: String?,
                    arrayListCategory: ArrayList<Any>?,
                    postion: Int
                ) {
                    callProductImageActivity(postion)
                }
            })
            // Links the dot indicator to the pager; the true argument keeps the dots refreshed
            // when the adapter changes.
            tabLayout.setupWithViewPager(viewpager, true)
            // Auto-advance runs only when there is more than one image to cycle through.
            if (productDescription.listingImages!!.size > 1) startImageTimer()
        }
    }

    // Any running timer is cancelled first, so only one timer ever drives the pager. A cancelled
    // java.util.Timer cannot be reused, which is why a new one is created. With delay 0 and period
    // 4000 ms, the first tick fires at once, then every four seconds.
    private fun startImageTimer() {
        if (productDescription.listingImages!!.size > 1) {
            stopImageTImer()
            timer = Timer()
            timer!!.schedule(createImageTask(), 0, 4000)
        }
    }

    // Moves the image slider to the next page on every tick
    private fun createImageTask(): TimerTask {
        // TimerTask.run executes on the Timer's background thread, so the page change is posted to
        // the UI thread, where views must be touched.
        return object : TimerTask() {
            override fun run() {
                runOnUiThread {
                    // A missing adapter yields 0, and the guard avoids a modulo by zero.
                    val count = viewpager.adapter?.count ?: 0
                    if (count > 0) {
                        // Wraps around. With 3 images the pages go 0 → 1 → 2 → 0; because the
                        // first tick has no delay, the slider leaves page 0 as soon as it starts.
                        viewpager.currentItem = (viewpager.currentItem + 1) % count
                    }
                }
            }
        }
    }

    // Cancels pending ticks and purges the queue but keeps the reference, so onResume can tell
    // that a slider timer existed.
    private fun stopImageTImer() {
        if (timer != null) {
            timer!!.cancel()
            timer!!.purge()
        }
    }


    // Stops auto-advance while the screen is not in the foreground, so no page changes are posted
    // to a paused activity.
    override fun onPause() {
        stopImageTImer()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        if (timer != null) {
            startImageTimer()
        }
    }

    // Back is routed through backToPreviousScreen so the result code and "status" extra are always
    // set before finishing.
    override fun onBackPressed() {
        backToPreviousScreen()
    }


    private lateinit var arrayImages: ArrayList<String>

    // Joins every image URL with a trailing comma (two images give "a,b,") and stores the string
    // through Dependencies. It then opens ProductImageActivity with only the tapped position in
    // the bundle. An empty list shows a toast instead.
    private fun callProductImageActivity(postion: Int) {
        arrayImages = ArrayList<String>()
        val listImages = productDescription.listingImages!!
        if (listImages.isNotEmpty()) {

            val stringbuilder = StringBuilder()
            for (image in listImages) {
                stringbuilder.append(image.getImageUrl).append(",")
            }

            Dependencies.saveListOfImages(this, stringbuilder.toString())
            val bundle = Bundle()
            bundle.putInt("position", postion)
            Transition.startActivity(
                this,
                ProductImageActivity::class.java,
                bundle,
                false
            )
        } else {
            Utils.showToast(this, getString(R.string.no_image_found), shareIV, 0)
        }
    }

    // Fills every detail section from productDescription; it is called once per successful details
    // response.
    private fun setDetailsUI() {
        shareOptionEnable()
        // Tag 0 means the custom-field section is collapsed; moreLessFields toggles between 0 and
        // 1.
        moreRL.tag = 0
        tvAboutLabel.text = Dependencies.getConfig(this).aboutLabel
        titleTV.gravity = Gravity.START
        titleTV.text = productDescription.title
        setReviewCount()

        // A rating of exactly 0 hides the label; otherwise it reads like "4.5 (12)", with the
        // review count in brackets.
        if (productDescription.listAvgRating == 0.0f) {
            ratingTV.visibility = View.GONE
        } else {
            ratingTV.visibility = View.VISIBLE
            ratingTV.text = productDescription.listAvgRating!!.toString() + " (" + productDescription.reviewCount + ")"
        }

        val locationA = Location("")
        // Location and both coordinates must be non-null here, or the !! throws before the rest of
        // the screen is filled.
        locationA.latitude = productDescription.location!!.latitude!!
        locationA.longitude = productDescription.location!!.longitude!!

        // Location.distanceTo returns metres, truncated to an Int before Utils.getDistanceIn
        // formats it. For example, 1234.7 m is passed as 1234.
        tvDistanceFrom.text =
            getString(R.string.distance_from_your_location) + " " + Utils.getDistanceIn(
                this, LocationUtils.getLastLocation(this).distanceTo(locationA).toInt()
            )

        // The booking line is shown only for a positive total, as the count followed by the
        // appointment label.
        if (productDescription.totalBookings > 0) {
            appointmentsTV.visibility = View.VISIBLE
            appointmentsTV.text = "" + productDescription.totalBookings + " " + getString(R.string.appointmnt)
        } else {
            appointmentsTV.visibility = View.GONE
        }

        tvProductProductNameDetail.text = productDescription.title

        setReadMore()


        tvLocationName.text = productDescription.location?.googleAddress

        setCommentData(productDescription.comments!!)


        if (productDescription.location != null) {
            latitude = productDescription.location!!.latitude!!
            longitude = productDescription.location!!.longitude!!
        }
        // When config removes maps, both the map and location rows are hidden. Otherwise the map
        // is prepared at once if the permission check returns true; if not,
        // onRequestPermissionsResult calls prepareMaps after a grant.
        if (Dependencies.getConfig(this).mapRemoved) {
            llMap.visibility = View.GONE
            llLocationDetail.visibility = View.GONE
        } else {
            llLocationDetail.visibility = View.VISIBLE
            llMap.visibility = View.VISIBLE
            if (checkLocationPermissions()) prepareMaps()
        }
        tvPriceStart.visibility = View.VISIBLE

        // With pricing enabled, the "starting at" label is followed by the currency symbol and
        // either the custom slot price or the normal price, depending on customSlotPricingEnabled.
        if (productDescription.priceEnabled!!) {
            if (productDescription.customSlotPricingEnabled) {
                tvPriceStart.text =
                    "${(getString(R.string.staring_at) + " ")} " + productDescription.currencySymbol + productDescription.customPriceInDecimals
            } else {
                tvPriceStart.text =
                    "${(getString(R.string.staring_at) + " ")} " + productDescription.currencySymbol + productDescription.priceInDecimals
            }
        }


        // An empty description hides its whole block; a non-empty one is shown trimmed in the
        // regular font.
        if (productDescription.description!!.isEmpty()) {
            descriptionRL.visibility = View.GONE
        } else {
            descriptionRL.visibility = View.VISIBLE
            tvProductDescription.setTypeface(Font.getRegular(this))

            tvProductDescription.setText(productDescription.description!!.trim())
        }

        tvShortDescription.visibility = View.VISIBLE
        tvShortDescription.setText(
            productDescription.specialization
        )

        // Fields are rendered here even though the container's visibility is controlled by the
        // more/less toggle.
        setCustomFieldUI(productDescription)


        // For open listings, the banner follows the approval state: hidden when approved, red for
        // rejected, yellow for pending. Any other value leaves the banner as it was. A closed
        // listing always shows the grey "deactivated" banner, whatever its approval state.
        if (productDescription.open!!) {

            if (productDescription.adminApprovalState.equals("approved")) {
                statusRl.visibility = View.GONE
            } else if (productDescription.adminApprovalState.equals("approval_rejected")) {
                statusRl.visibility = View.VISIBLE
                statusTV.text = getString(R.string.reject_listing)
                statusRl.backgroundTintList = ContextCompat.getColorStateList(this, R.color.red)
                statusTV.setTextColor(ContextCompat.getColor(this, R.color.white))
            } else if (productDescription.adminApprovalState.equals("approval_pending")) {
                statusRl.visibility = View.VISIBLE
                statusTV.text = getString(R.string.under_review)
                statusRl.backgroundTintList = ContextCompat.getColorStateList(this, R.color.yellow)
                statusTV.setTextColor(ContextCompat.getColor(this, R.color.black))
            }

        } else {
            statusRl.visibility = View.VISIBLE
            statusTV.text = getString(R.string.deactivated)
            statusRl.backgroundTintList = ContextCompat.getColorStateList(this, R.color.dark_grey)
            statusTV.setTextColor(ContextCompat.getColor(this, R.color.white))
        }

    }

    @SuppressLint("SetTextI18n")
    fun setReviewCount() {

        if (productDescription.reviewCount != null && productDescription.reviewCount != 0) {
            if (productDescription.reviewCount!!.compareTo(2) < 0) {
                tvReviewHeading.text = productDescription.reviewCount.toString() + " " + getString(R.string.review)
            } else {
                tvReviewHeading.text = productDescription.reviewCount.toString() + " " + getString(R.string.reviews)
            }
        } else {
            tvReviewHeading.text = getString(R.string.reviews)
        }

        if (productDescription.isExpertReview) {
            addReviewTV.visibility = View.GONE
        } else {
            addReviewTV.visibility = View.VISIBLE
        }
    }

    // The line count is checked in a posted runnable because a TextView reports 0 lines until it
    // has been laid out. The read-more toggle and arrow appear only for descriptions of two or
    // more lines.
    private fun setReadMore() {
        tvProductDescription.post(object : Runnable {
            override fun run() {
                if (findViewById<ExpandableTextView>(R.id.tvProductDescription).getLineCount() >= 2) {
                    findViewById<TextView>(R.id.readMore).setVisibility(View.VISIBLE)
                    findViewById<ImageView>(R.id.arrow).setVisibility(View.VISIBLE)
                } else {
                    findViewById<ImageView>(R.id.arrow).setVisibility(View.GONE)
                    findViewById<TextView>(R.id.readMore).setVisibility(View.GONE)
                }
            }
        })

        // Toggles the expandable description; the arrow points at 0° when collapsed and -90° when
        // expanded, and the label switches between "view more" and "view less".
        readMore.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (tvProductDescription.isExpanded()) {
                    tvProductDescription.collapse()
                    arrow.rotation = (0F)
                    readMore.text = getString(R.string.view_more)
                } else {
                    arrow.rotation = (-90F)
                    tvProductDescription.expand()
                    readMore.text = getString(R.string.view_less)
                }
            }
        })
    }


    // Asks AppManager for coarse and fine location, using request code 1. The same code is matched
    // in onRequestPermissionsResult, which prepares the map once the user grants access.
    private fun checkLocationPermissions(): Boolean {

        return AppManager.getInstance().askUserToGrantPermission(
            this, arrayOf(
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
            ), getString(
                R.string.please_grant_permission_location_text
            ), 1
        )
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        when (requestCode) {
            // Only the first result, for coarse location, is checked before preparing the map.
            1 -> if (grantResults.isNotEmpty()
                && grantResults[0] == PackageManager.PERMISSION_GRANTED
            ) {
                Log.e("PermissionsResult", "Granted")
                prepareMaps()
            }
        }
    }

    // The container is cleared first, so repeated calls from setDetailsUI and each "more" toggle
    // do not stack duplicate rows. Each field gets its own DetailsCustomeFields renderer, chosen
    // by its type string, and field types not listed are skipped. Dropdown values are shown with
    // the text-field renderer.
    private fun setCustomFieldUI(productDescription: ProductDescription) {

        llCustomFields.removeAllViews()
        val layoutParams = llCustomFields.layoutParams as LinearLayout.LayoutParams
        productDescription.customFieldValues?.let {
            for (i in it.indices) {
                when (it[i].type) {
                    "NumericFieldValue" -> {
                        llCustomFields.addView(DetailsCustomeFields(this).renderNuberField(it[i]), layoutParams)
                    }
                    "TextFieldValue" -> {
                        llCustomFields.addView(DetailsCustomeFields(this).renderTextField(it[i]), layoutParams)
                    }
                    "DescriptionFieldValue" -> {
                        llCustomFields.addView(DetailsCustomeFields(this).renderDescription(it[i]), layoutParams)
                    }
                    "DropdownFieldValue" -> {
                        llCustomFields.addView(DetailsCustomeFields(this).renderTextField(it[i]), layoutParams)
                    }
                    "DateFieldValue" -> {
                        llCustomFields.addView(DetailsCustomeFields(this).renderDateField(it[i]), layoutParams)
                    }
                    "CheckboxFieldValue" -> {
                        // A checkbox field also reveals the about label, and its selected values
                        // are copied into a new list for the renderer; finalValue must be
                        // non-null.
                        tvAboutLabel.visibility = View.VISIBLE
                        val arrayList = java.util.ArrayList<String>()
                        for (string in it[i].finalValue!!) {
                            arrayList.add(string)
                        }
                        llCustomFields.addView(DetailsCustomeFields(this).renderCheckBoxFields(it[i], arrayList), layoutParams)
                    }
                }
            }
        }

    }


    // Builds a new adapter over the given list on each call. Deleting a comment marks actionStatus
    // before the request is sent, and editing opens the review dialog pre-filled with that
    // comment.
    private fun setCustomReviewUI(comments: java.util.ArrayList<Comment>) {

        llReview.visibility = View.VISIBLE
        rvReview.layoutManager = LinearLayoutManager(this)
        val reviewAdapter =
            ReviewAdapter(
                this , comments, productDescription.listingId,
                Dependencies.getPersonID(this) , object : OnCommentDeletedListener {
                    override fun onCommentDeleted(comt: Comment, position: Int) {
                        actionStatus = Codes.PostEditEvent.fav
                        apiDeleteComment(comt, position)
                    }

                    override fun onCommentEdit(comment: Comment, position: Int) {
                        editReview(comment)
                    }

                }, "detailsComments"
            )
        rvReview.adapter = (reviewAdapter)
    }

    // Opens the rating dialog in edit mode, passing the listing and the comment being edited. The
    // callback is attached after show but fires only on a later user action; it adopts the
    // returned listing and re-renders comments and rating.
    private fun editReview(comment: Comment) {

        val bundle = Bundle()
        bundle.putSerializable("product_detail", productDescription)
        bundle.putBoolean("edit_task", true)
        bundle.putSerializable("category_data", comment)
        val orderFragment = ListingReviewRatingDialog()
        orderFragment.arguments = bundle
        orderFragment.show(
            supportFragmentManager,
            orderFragment.tag
        )
        orderFragment.setAddReviewCallBack(object : ListingReviewRatingDialog.addViewCallBack {
            override fun addNewReview(detail: ProductDescription) {
                productDescription = detail
                setCommentData(productDescription.comments!!)
                setAvgRating(productDescription.listAvgRating!!)
            }
        })
    }


    // Deleting one's own comment re-enables the add-review button first. Comments of type 1 are
    // deleted by rating_id and removed locally at their adapter position. Other comments are
    // deleted by comment_id, and the response's comment list replaces the local one. Both paths
    // lower reviewCount by one and take the new average from the response.
    private fun apiDeleteComment(comment: Comment, position: Int) {
        if (comment.person!!.id == Dependencies.getPersonID(this)) {
            addReviewTV.visibility = View.VISIBLE
            productDescription.isExpertReview = false
        }

        if (comment.type == 1) {
            val builder = CommonParams.Builder()
            val commonParams = builder.add("community_id", Keys.DeviceConst.COMMUNITY_ID)
                .add("session_token", Dependencies.getSessionToken(this))
                .add("delete", "1")
                .add("rating_id", comment.id!!)
                .build()
            RestClient.getApiInterface(this).deleteCommentType1(commonParams.map)
                .enqueue(
                    object : ResponseResolver<BaseModel>(this, true, true) {
                        override fun success(baseModel: BaseModel) {
                            // Removing at the adapter position assumes the local list still
                            // matches the adapter's order.
                            productDescription.comments!!.removeAt(position)
                            // The count drops before setCommentData re-renders. For example, 4
                            // becomes 3, so the "view all" link hides, since it needs more than 3.
                            productDescription.reviewCount = (productDescription.reviewCount!!.minus(1))
                            setAvgRating(baseModel.listAvgRating.toFloat())
                            setCommentData(productDescription.comments!!)
                        }

                        override fun failure(error: APIError) {
                            Utils.showToast(this@ProductDetailActivity, error.message, 0)
                        }
                    })
        } else {
            val builder = CommonParams.Builder()
            val commonParams = builder.add("community_id", Keys.DeviceConst.COMMUNITY_ID)
                .add("session_token", Dependencies.getSessionToken(this))
                .add("listing_id", productDescription.listingId!!)
                .add("comment_id", comment.id!!)
                .build()
            RestClient.getApiInterface(this).deleteComment(commonParams.map)
                .enqueue(
                    object : ResponseResolver<BaseModel>(this, true, true) {
                        override fun success(baseModel: BaseModel) {
                            val comments =
                                baseModel.toResponseModel<Array<Comment>>(
                                    Array<Comment>::class.java
                                )
                            // The list is cleared and refilled in place, so the same ArrayList
                            // instance stays shared with productDescription.
                            productDescription.comments!!.clear()
                            productDescription.comments!!.addAll(comments)
                            setAvgRating(baseModel.listAvgRating.toFloat())
                            productDescription.reviewCount = (productDescription.reviewCount!!.minus(1))
                            setCommentData(productDescription.comments!!)
                        }

                        override fun failure(error: APIError) {
                            Utils.showToast(this@ProductDetailActivity, error.message, 0)
                        }
                    })
        }
    }

    private var latitude: Double = 0.0
    private var longitude: Double = 0.0
    private var mMap: GoogleMap? = null
    // The custom map fragment reports touches, and the nested scroll view is then told not to
    // intercept them, so drags pan the map instead of scrolling the page. getMapAsync calls back
    // into onMapReady. The fragment must exist in the layout for the !! to pass.
    private fun prepareMaps() {
        val mapFragment =
            supportFragmentManager.findFragmentById(R.id.mapFragment) as MySupportMapFragment?
        if (mapFragment != null) {
            mapFragment.setListener(object : MySupportMapFragment.OnTouchListener {
                override fun onTouch() {
                    scroolNested.requestDisallowInterceptTouchEvent(true)
                }
            })
        }
        mapFragment!!.getMapAsync(this)
    }

    // Routes the header and action views to this activity's onClick.
    private fun setListeners() {
        Utils.setOnClickListener(
            this, shareIV, llFakeView, viewAllComment, addReviewTV, ivWhiteButton,
            editRL, deleteRL, moreRL ,ivBack
        )
    }

    private var locationManager: LocationManager? = null

    // Gesture settings are applied whenever a map is delivered. The marker and camera are set only
    // when config has not removed maps. The camera centres on the listing at zoom 17, a close
    // street-level view.
    override fun onMapReady(googleMap: GoogleMap?) {

        if (googleMap != null) {
            googleMap.uiSettings.isZoomControlsEnabled = false
            googleMap.uiSettings.isRotateGesturesEnabled = true
            googleMap.uiSettings.isScrollGesturesEnabled = true
            googleMap.uiSettings.isTiltGesturesEnabled = true
        }
        if (!Dependencies.getConfig(this).mapRemoved) {

            this.mMap = googleMap
            // Clearing first keeps a repeated onMapReady from adding a second marker.
            googleMap?.clear()

            val listing_location =
                LatLng(productDescription.location!!.latitude!!, productDescription.location!!.longitude!!)


            mMap?.addMarker(
                MarkerOptions().position(listing_location).title("Product location")
            )
            mMap?.moveCamera(
                CameraUpdateFactory.newLatLngZoom(
                    LatLng(
                        listing_location.latitude,
                        listing_location.longitude
                    ), 17.0f
                )
            )

            locationManager = this.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        }

    }


    // Dispatches clicks by view id; ids without a branch are ignored.
    override fun onClick(view: View?) {
        when (view?.id) {

            R.id.ivBack -> {
                onBackPressed()
            }

            R.id.shareIV -> {
                // Builds a dynamic link from the listing id, title, description and first image
                // URL, or "/image.png" when there are no images. It uses the DeeplinkingUtils
                // fields set earlier by shareOptionEnable.
                DeeplinkingUtils.getInstance(this)!!.createDynamicLink(
                    productDescription.listingId.toString(), productDescription.title!!,
                    productDescription.description!!, if (productDescription.listingImages!!.size == 0) "/image.png" else productDescription.listingImages!!.get(
                        0
                    ).getImageUrl!!
                )
            }

            R.id.llFakeView -> {

            }

            R.id.addReviewTV -> {
                addReview()
            }

            R.id.ivHosterName -> {
                openImagePreview()
            }

            R.id.viewAllComment -> {
                viewAllCommnt()
            }

            R.id.editRL -> {
                val bundle = Bundle()
                bundle.putString("chekntent", "0")
                bundle.putSerializable("product_detail", productDescription)
                bundle.putBoolean("is_edit_listing", true)
                // Request code EDIT_LISTING is matched in onActivityResult to reload the details after an
                // edit.
                Transition.transitForResult(this, CreateListingActivity::class.java, Codes.Request.EDIT_LISTING, bundle, false)

            }

            R.id.deleteRL -> {
                deleteListingDialog()
            }

            R.id.moreRL -> {
                moreLessFields()
            }

            R.id.btnCheckout -> {
                // Checkout only prompts for login when the user is not logged in.
                if (!Dependencies.isUserLogin(this)) {
                    showLoginDialog(this)
                }
            }
        }
    }

    // Opens the rating dialog for a new review. On success it shows a toast, adopts the returned
    // listing, marks the user as having reviewed, and re-renders. It then reloads the full details
    // from the server with the intent's product_id, which replaces productDescription again and
    // rebuilds the screen.
    private fun addReview() {
        val bundle = Bundle()
        bundle.putSerializable("product_detail", productDescription)
        bundle.putBoolean("commentData", false)
        val orderFragment = ListingReviewRatingDialog()
        orderFragment.arguments = bundle
        orderFragment.show(supportFragmentManager, orderFragment.tag)
        orderFragment.setAddReviewCallBack(object : ListingReviewRatingDialog.addViewCallBack {
            override fun addNewReview(detail: ProductDescription) {
                Utils.showToast(this@ProductDetailActivity, getString(R.string.review_posted), addReviewTV, 1)
                productDescription = detail
                productDescription.isExpertReview = true
                setCommentData(productDescription.comments!!)
                setAvgRating(productDescription.listAvgRating!!)
                setReviewCount()

                val stringExtra = getIntent().getStringExtra("product_id")!!
                apiGetListingDetails(stringExtra)
            }
        })
    }

    // Ratings of zero or below hide the label. For example, 4.0 with reviewCount 3 shows "4.0
    // (3)"; the count is read at call time, so callers that update it first show the new number.
    private fun setAvgRating(avgRating: Float) {
        if (avgRating <= 0.0f) {
            ratingTV.visibility = View.GONE
        } else {
            ratingTV.visibility = View.VISIBLE
            ratingTV.text = "" + avgRating + " (" + productDescription.reviewCount.toString() + ")"
        }
    }

    // The tag toggles between 0 (collapsed) and 1 (expanded). The expand branch re-renders the
    // fields and turns the icon to 270°; collapsing hides the container and turns it to 90°.
    private fun moreLessFields() {

        if (moreRL.tag == 0) {
            moreRL.tag = 1
            iconMore.rotation = 270.0f
            moreLessTv.text = getString(R.string.less)
            llCustomFields.visibility = View.VISIBLE
            setCustomFieldUI(productDescription)
        } else {
            iconMore.rotation = 90.0f
            moreRL.tag = 0
            moreLessTv.text = getString(R.string.more)
            llCustomFields.visibility = View.GONE
        }

    }

    private fun goToSession() {

        val bundle = Bundle()
        bundle.putInt("profileScreenOpen", Keys.SCREEN_TYPES.SESSIONS)
        bundle.putSerializable("product_detail", productDescription)
        Transition.startActivity(this, NextActivity::class.java, bundle, false)


    }


    // The confirmation text is the "are you sure" prompt followed by the configured listing label.
    // "Yes" dismisses the sheet and sends the delete request; "No" only dismisses it.
    private fun deleteListingDialog() {

        val messageText =
            (("" + getString(R.string.are_you_sure_want_to_delete_this_)) + Dependencies.getConfig(
                this
            ).listingLabel)
        val feedBackFragment = DialogBottomSheetFragment(messageText, "No", "Yes",object :
            DialogButtonCallBack {
            override fun onSubmit(dialogFragment: Dialog?) {
                dialogFragment!!.dismiss()
                hitApideleteListing(productDescription.listingId)
            }

            override fun onCancel(dialogFragment: Dialog?) {
                dialogFragment!!.dismiss()
            }

        }, "")
        feedBackFragment.show(supportFragmentManager, "")
    }


    // Fetches every comment for the listing and replaces the local list in place. It then opens
    // the full review sheet with the average rating from this response.
    private fun viewAllCommnt() {

        val builder = CommonParams.Builder()
        val commonParams = builder.add("session_token", Dependencies.getSessionToken(this))
            .add("listing_id", productDescription.listingId!!)
            .add("community_id", Keys.DeviceConst.COMMUNITY_ID)
            .build()

        RestClient.getApiInterface(this).viewAllComments(commonParams.map)
            .enqueue(object : ResponseResolver<BaseModel>(this, true, true) {
                override fun success(baseModel: BaseModel?) {
                    val comments =
                        baseModel!!.toResponseModel<Array<Comment>>(Array<Comment>::class.java)
                    productDescription.comments!!.clear()
                    productDescription.comments!!.addAll(comments)
                    openViewAllFragment(productDescription.comments!!, baseModel.listAvgRating)

                }

                override fun failure(error: APIError?) {
                    Toast.makeText(this@ProductDetailActivity, error!!.message, Toast.LENGTH_SHORT).show()
                }
            })
    }

    // review_count is the size of the fetched list, not productDescription.reviewCount. The bundle
    // keys must match what AllReviewFragment reads.
    private fun openViewAllFragment(comments: java.util.ArrayList<Comment>, listAvgRating: Double) {
        val bundle = Bundle()
        bundle.putSerializable("commentData", comments)
        bundle.putInt("product_id", productDescription.listingId!!)
        bundle.putInt("review_count", comments.size)
        bundle.putString("conversation_name", productDescription.title!!)
        bundle.putDouble("avg_rarting", listAvgRating)
        val bottomSheetFragment = AllReviewFragment()
        bottomSheetFragment.arguments = bundle
        bottomSheetFragment.show(supportFragmentManager, "comments")
    }

    // The comments config flag must be non-null. When comments are on and the list is non-empty,
    // "view all" appears only when reviewCount is above 3: 4 shows it, 3 hides it. An empty list
    // shows the no-review text and, for logged-in users, the add button. setReviewCount runs last
    // on every path, so its isExpertReview check has the final say on the add button.
    fun setCommentData(comments: java.util.ArrayList<Comment>) {
        if (Dependencies.getConfig(this).showComments!!) {
            if (comments.isNotEmpty()) {
                if (productDescription.reviewCount!! > 3) {
                    viewAllComment.visibility = (View.VISIBLE)
                } else {
                    viewAllComment.visibility = (View.GONE)
                }
                rvReview.visibility = (View.VISIBLE)
                setCustomReviewUI(comments)
            } else {
                hideCommentRecycalVIew()
                showPostComment()
            }
        } else {
            llReview.visibility = (View.GONE)
        }
        setReviewCount()
    }

    // The add-review button is offered only to logged-in users.
    private fun showPostComment() {
        if (Dependencies.isUserLogin(this)) {
            addReviewTV.visibility = (View.VISIBLE)
        } else {
            addReviewTV.visibility = (View.GONE)
        }
    }

    // Keeps the review section visible but swaps the list and "view all" link for the no-review
    // message.
    private fun hideCommentRecycalVIew() {
        viewAllComment.visibility = (View.GONE)
        findViewById<RecyclerView>(R.id.rvReview).visibility = (View.GONE)
        findViewById<LinearLayout>(R.id.llReview).visibility = (View.VISIBLE)
        findViewById<TextView>(R.id.noReviewFoundTV).visibility = (View.VISIBLE)
    }

    // Marks the screen as changed, lowers reviewCount by one, and re-renders from the given list,
    // which must be non-null.
    fun updateCommentList(allComment: java.util.ArrayList<Comment>?, count: Int) {
        actionStatus = Codes.PostEditEvent.fav
        productDescription.reviewCount = (productDescription.reviewCount!!.minus(1))
        setCommentData(allComment!!)
    }


    // The "status" extra is always attached. RESULT_OK is returned only when actionStatus has been
    // set to zero or more; otherwise RESULT_CANCELED.
    private fun backToPreviousScreen() {
        val returnIntent = Intent()
        returnIntent.putExtra("status", actionStatus)
        if (actionStatus >= 0) {
            setResult(Activity.RESULT_OK, returnIntent)
        } else {
            setResult(Activity.RESULT_CANCELED, returnIntent)
        }
        super.onBackPressed()
    }


    private fun openImagePreview() {
    }


    private fun apiEditListing() {
        actionStatus = Codes.PostEditEvent.fav
        val bundle = Bundle()
        bundle.putString("chekntent", "0")
        bundle.putSerializable("product_detail", productDescription)
        bundle.putBoolean("is_edit_listing", true)
    }

    // Reacts only to a successful edit. The result must carry extras, and only a "message" extra
    // triggers the toast, the edit status and a full reload of the listing.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == Codes.Request.EDIT_LISTING && resultCode == Activity.RESULT_OK) {
            val extras = data?.extras!!
            if (extras.getString("message") != null) {
                Utils.showToast(this, extras.getString("message")!!, shareIV, 1)
                actionStatus = Codes.PostEditEvent.edit
                val stringExtra = getIntent().getStringExtra("product_id")!!
                apiGetListingDetails(stringExtra)
            }
        }
    }

    // A touch that starts outside the focused EditText clears its focus and hides the keyboard.
    // Both the rectangle and rawX/rawY are in screen coordinates, so they can be compared
    // directly. The event is still passed on through super, so the tap itself works as usual.
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {
            val current_focus = currentFocus
            if (current_focus is EditText) {
                val outRect = Rect()
                current_focus.getGlobalVisibleRect(outRect)
                if (!outRect.contains(event.rawX.toInt(), event.rawY.toInt())) {
                    current_focus.clearFocus()
                    val imm: InputMethodManager =
                        getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(current_focus.windowToken, 0)
                }
            }
        }

        return super.dispatchTouchEvent(event)
    }

    // Assigned in notificationBroadCast from onCreate, before onStop can unregister it.
    private lateinit var bReceiver: BroadcastReceiver


    // On success it shows the server message, returns it in the result intent with RESULT_OK, and
    // closes the screen; the listing id must be non-null.
    private fun hitApideleteListing(listingId: Int?) {
        val builder = CommonParams.Builder()
            .add("listing_id", listingId!!)
            .build()

        RestClient.getApiInterface(
            this
        ).deleteListing(builder.map, getHeaderValues())
            .enqueue(
                object : ResponseResolver<BaseModel>(this@ProductDetailActivity, true, true) {
                    override fun success(baseModel: BaseModel?) {

                        Toast.makeText(this@ProductDetailActivity, baseModel!!.message, Toast.LENGTH_SHORT).show()

                        val returnIntent = Intent()
                        returnIntent.putExtra("message", baseModel.message)
                        setResult(Activity.RESULT_OK, returnIntent)
                        finish()

                    }

                    override fun failure(error: APIError?) {

                    }
                }
            )
    }

    // A local broadcast with the "listing_approved_reject" action reloads the details using the
    // loaded listing's id. This refreshes the status banner and share option when the approval
    // state changes.
    private fun notificationBroadCast() {

        bReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                if (intent.action.equals("listing_approved_reject")) {
                    apiGetListingDetails(productDescription.listingId!!.toString())
                }

            }
        }

        LocalBroadcastManager.getInstance(this).registerReceiver(bReceiver, IntentFilter().apply {
            addAction("listing_approved_reject")
        })


    }

    // Unregisters the receiver from onCreate, so status broadcasts are no longer received once the
    // screen is stopped.
    override fun onStop() {
        super.onStop()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(bReceiver)
    }

}
