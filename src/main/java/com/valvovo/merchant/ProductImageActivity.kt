/*
 * Shows images full screen in a swipeable pager, with a current-position label and a back button.
 * onCreate picks one image source from intent flags: a single image link, the posted-image list,
 * the host's profile image from a passed product, or the full image list. Each path builds a
 * FullScreenImageAdapter whose callback writes the text it receives into the position label, then
 * sets the starting page. Touches outside a focused text field clear its focus and hide the
 * keyboard.
 */
package com.valvovo.merchant

import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.valvovo.merchant.Module.AppConfig.product.ProductDescription
import com.valvovo.merchant.Utility.Utils
import com.valvovo.merchant.adapter.FullScreenImageAdapter
import com.valvovo.merchant.appdata.Dependencies
import com.valvovo.merchant.structure.BaseActivity
import com.talreRix.listeners.OnImageChanged

class ProductImageActivity : BaseActivity(), View.OnClickListener {

    /**
     * Only the full-image-list path sets this field; the other paths leave it null.
     */
    private var allImagesList: ArrayList<String>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product_image)
        setOnClickListeners()
        // The flags are tested in this order, so if several are true the earliest one wins; with
        // none set, the full image list is shown.
        if (intent.getBooleanExtra("is_single_image", false)) {
            setViewForSingleImage()
        } else if (intent.getBooleanExtra("is_from_post_listing", false)) {
            showPostedImage()
        } else if (intent.getBooleanExtra("is_from_home", false)) {
            showHostImagePreview()
        } else {
            setImageInScreen()
        }
    }

    private fun setViewForSingleImage() {
        val imageUrl = intent.getStringExtra("image_link")
        val list = ArrayList<String>()
        // Throws if the intent has no image_link extra.
        list.add(imageUrl!!)
        val mAdapter = FullScreenImageAdapter(this, list,
                true, object : OnImageChanged {
            override fun imageChanged(text: String) {
                findViewById<TextView>(R.id.tvImageCurrentPostion).text = text
            }
        })
        findViewById<ViewPager>(R.id.pager).adapter = mAdapter
        findViewById<ViewPager>(R.id.pager).currentItem = 0
    }

    private fun showPostedImage() {
        val messageList = Dependencies.getPostedImageList(this)
        val imageList = ArrayList<String>()
        val position = intent.getIntExtra("position", 0)
        val singleImage: Boolean
        // Empty strings are skipped, and the starting position then indexes this filtered list.
        for (message in messageList!!) {
            if (message != "") {
                imageList.add(message)
            }
        }
        // Exactly one remaining image puts the adapter in single-image mode.
        singleImage = imageList.size == 1
        // The label starts as 1/N, for example 1/4 for four images, whatever the starting
        // position; after that the adapter's callback replaces it.
        findViewById<TextView>(R.id.tvImageCurrentPostion).text = 1.toString() + "/" + imageList.size
        val mAdapter = FullScreenImageAdapter(this, imageList,
                singleImage, object : OnImageChanged {
            override fun imageChanged(text: String) {
                findViewById<TextView>(R.id.tvImageCurrentPostion).text = text
            }
        })
        findViewById<ViewPager>(R.id.pager).adapter = mAdapter
        findViewById<ViewPager>(R.id.pager).currentItem = position
    }

    private fun showHostImagePreview() {
        val imageList = ArrayList<String>()
        // The product must be passed under its class name as the key; if that extra or the
        // person's image URL is missing, this throws.
        val productDescription = intent.getSerializableExtra(ProductDescription::class.java.name) as ProductDescription
        imageList.add(productDescription.person?.imageUrl!!)
        findViewById<TextView>(R.id.tvImageCurrentPostion).text = 1.toString() + "/" + imageList.size
        val mAdapter = FullScreenImageAdapter(this, imageList,
                true, object : OnImageChanged {
            override fun imageChanged(text: String) {
                findViewById<TextView>(R.id.tvImageCurrentPostion).text = text
            }
        })
        findViewById<ViewPager>(R.id.pager).adapter = mAdapter
        findViewById<ViewPager>(R.id.pager).currentItem = 0

    }

    private fun setImageInScreen() {
        allImagesList = Dependencies.getAllImageList(this)
        val imageList = ArrayList<String>()
        val position = intent.getIntExtra("position", 0)
        val singleImage: Boolean
        // Same filtering as the posted-image path, but the unfiltered source list is kept in the
        // field.
        for (message in allImagesList!!) {
            if (message != "") {
                imageList.add(message)
            }
        }
        singleImage = imageList.size == 1
        findViewById<TextView>(R.id.tvImageCurrentPostion).text = 1.toString() + "/" + imageList.size
        val mAdapter = FullScreenImageAdapter(this, imageList,
                singleImage, object : OnImageChanged {
            override fun imageChanged(text: String) {
                findViewById<TextView>(R.id.tvImageCurrentPostion).text = text
            }
        })
        findViewById<ViewPager>(R.id.pager).adapter = mAdapter
        findViewById<ViewPager>(R.id.pager).currentItem = position
    }

    private fun setOnClickListeners() {
        // Only the back button gets a listener, and onClick sends it to onBackPressed.
        Utils.setOnClickListener(this, findViewById<RelativeLayout>(R.id.llBack)
        )
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.llBack -> onBackPressed()
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Only the initial press is checked, so moves and lifts pass through unchanged.
        if (ev.action == MotionEvent.ACTION_DOWN) {
            val v = currentFocus
            if (v is EditText) {
                val outRect = Rect()
                v.getGlobalVisibleRect(outRect)
                // Raw screen coordinates are tested against the field's global visible rectangle,
                // so a tap inside the field keeps the keyboard open.
                if (!outRect.contains(ev.rawX.toInt(), ev.rawY.toInt())) {
                    v.clearFocus()
                    (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                            .hideSoftInputFromWindow(v.windowToken, 0)
                }
            }
        }
        // The event is always passed on, so the tap still reaches its target after the keyboard is
        // hidden.
        return super.dispatchTouchEvent(ev)
    }
}
