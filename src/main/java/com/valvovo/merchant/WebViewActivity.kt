/*
 * Shows one web page passed in by the launcher and reports back when navigation reaches certain
 * completion addresses. onCreate reads the address, title and checkout flag from the starting
 * intent, then configures the WebView and loads the page. The inner client intercepts every
 * navigation, loads it in place and, on matching addresses, sets RESULT_OK and finishes. The
 * checkout flag hides the back control and also disables the back key, so on that screen only the
 * page can end the activity.
 */
package com.valvovo.merchant

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.EditText
import com.valvovo.merchant.Utility.Utils
import com.valvovo.merchant.appdata.Dependencies
import com.valvovo.merchant.structure.BaseActivity
import kotlinx.android.synthetic.main.activity_web_view.*
import java.util.Locale

class WebViewActivity : BaseActivity(), View.OnClickListener {

    private var mActivit: Activity? = null
    private var url: String = ""
    private var headerString: String? = ""
    /**
     * True when launched with is_checkout_screen. Read once in onCreate and checked again by
     * onBackPressed.
     */
    private var isPaymentScreen: Boolean = false
    override fun onClick(v: View?) {
        val id = v?.id
        if (id == R.id.llBack) {
            onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)

        val mLocale = Locale(Dependencies.getLocale(this))
        Utils.forceLocale(this, mLocale)

        mActivit = this

        if (intent != null) {
            // The url_webview extra is required, and a missing one throws here. header_webview may
            // be absent, in which case the heading is blank.
            url = intent.getStringExtra("url_webview")!!
            isPaymentScreen = intent.getBooleanExtra("is_checkout_screen", false)
            headerString = intent.getStringExtra("header_webview")
        }
        if (isPaymentScreen) {
            // INVISIBLE rather than GONE keeps the back control's space in the header layout.
            llBack.visibility = View.INVISIBLE
        } else {
            llBack.visibility = View.VISIBLE
        }
        Log.e("URL", "" + url)
        Utils.setOnClickListener(this, llBack)
        tvHeading.text = headerString ?: ""



        wvWebsite.webViewClient = MyWebViewClient()
        wvWebsite.webChromeClient = WebChromeClient()
        wvWebsite.settings.loadsImagesAutomatically = true
        // JavaScript and DOM storage are switched on for loaded pages. The user agent below
        // replaces the default string entirely rather than being appended to it.
        wvWebsite.settings.javaScriptEnabled = true
        wvWebsite.settings.domStorageEnabled = true
        wvWebsite.isVerticalScrollBarEnabled = true
        wvWebsite.isHorizontalScrollBarEnabled = true
        wvWebsite.scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
        wvWebsite.settings.userAgentString = "Web"

        if (url != null) {
            wvWebsite.loadUrl(url)
        }

    }

    /**
     * A tap outside the focused EditText clears its focus and hides the keyboard. The event still
     * goes to super, so the tapped view receives it normally.
     */
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {
            val v = currentFocus
            if (v is EditText) {
                val outRect = Rect()
                v.getGlobalVisibleRect(outRect)
                if (!outRect.contains(event.rawX.toInt(), event.rawY.toInt())) {
                    v.clearFocus()
                    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(v.windowToken, 0)
                }
            }
        }
        return super.dispatchTouchEvent(event)
    }


    inner class MyWebViewClient : WebViewClient() {
        /**
         * Android calls this overload on API 24 and later, and the String overload below on older
         * devices. Loading the address manually and returning true keeps every navigation inside
         * this WebView.
         */
        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            view.loadUrl(request.url.toString())
            Log.e("URL", "" + request.url.toString())
            if (request.url.toString().contains("google_connected_success#") || request.url.toString().contains("facebook_connected_success")) {
                // Finishes 3000 ms later, with the page still shown until then. The result reuses
                // the activity's launching intent with an empty bundle added.
                Handler().postDelayed({
                    val bundle = Bundle()
                    intent.putExtras(bundle)
                    setResult(RESULT_OK, intent)
                    finish()
                }, 3000)
            } else if (request.url.toString().contains("redirectFrom=stripe")) {
                Handler().postDelayed({
                    val bundle = Bundle()
                    intent.putExtras(bundle)
                    setResult(RESULT_OK, intent)
                    finish()
                }, 3000)
            }
            return true

        }


        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {

            view.loadUrl(url)
            Log.e("URL", "" + url)
            // Any address containing success finishes at once with a fresh result intent. One
            // containing error only shows a toast, and the page still loads.
            if (url.contains("success")) {
                val bundle = Bundle()
                bundle.putBoolean("success", false)
                val intent = Intent()
                intent.putExtras(bundle)
                setResult(RESULT_OK, intent)
                finish()
            } else if (url.contains("error")) {
                Utils.showToast(this@WebViewActivity, "Something went wrong", llBack, 0)
            }
            return true
        }

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
        }


        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)

        }
    }

    /**
     * Also reached from the llBack click. On the checkout screen both paths are ignored.
     */
    override fun onBackPressed() {
        if (isPaymentScreen) {
            // back navigation is blocked on the payment screen
        } else {
            super.onBackPressed()
        }
    }
}
