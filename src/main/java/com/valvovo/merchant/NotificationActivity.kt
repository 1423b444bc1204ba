/*
 * Shows the merchant's notification list and opens the screen each notification relates to.
 * onCreate sets up a vertical list and the header, then fetches the notifications once. An empty
 * result shows the empty-state panel, and any other result binds an adapter over the shared
 * notificationData list. Tapping a row marks that notification read on the server if it is unread,
 * then routes by notification type. The "clear all" option asks for confirmation, hides the list
 * at once, then asks the server to clear; only on success are the local list and the stored
 * notification count reset.
 */
package com.valvovo.merchant

import android.app.Dialog
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.valvovo.merchant.Module.AppConfig.BaseModel
import com.valvovo.merchant.Module.AppConfig.NotificationData
import com.valvovo.merchant.Utility.Transition
import com.valvovo.merchant.Utility.Utils
import com.valvovo.merchant.adapter.NotificationAdapter
import com.valvovo.merchant.appdata.Dependencies
import com.valvovo.merchant.appdata.Keys
import com.valvovo.merchant.listeners.DialogButtonCallBack
import com.valvovo.merchant.profile.DialogBottomSheetFragment
import com.valvovo.merchant.profile.OtherProfileScreenActivity
import com.valvovo.merchant.retrofit2.APIError
import com.valvovo.merchant.retrofit2.CommonParams
import com.valvovo.merchant.retrofit2.ResponseResolver
import com.valvovo.merchant.retrofit2.RestClient
import com.valvovo.merchant.structure.BaseActivity

import kotlinx.android.synthetic.main.activity_notification.*

import org.json.JSONObject

class NotificationActivity : BaseActivity() {

    /**
     * The adapter is built over this list and click positions index straight into it, so row
     * positions and list entries must stay aligned.
     */
    var notificationData: ArrayList<NotificationData>? = arrayListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification)
        notificationRV.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        // The header runs before the fetch, so "clear all" shows until the response arrives; an
        // empty result hides it again.
        setHeader()
        getNotification()
    }


    private fun getNotification() {
        // The built params are neither kept nor passed; the request sends only the header values.
        CommonParams.Builder().build()

        RestClient.getApiInterface(this)
                .getNotifications(getHeaderValues())
                .enqueue(object : ResponseResolver<BaseModel>(this@NotificationActivity, true, true) {
                    override fun success(baseModel: BaseModel) {
                        // Results are appended rather than replacing the list. Because the fetch
                        // runs only from onCreate, the list starts empty, so the isEmpty check
                        // reflects the response alone.
                        notificationData!!.addAll(baseModel.toResponseModel(Array<NotificationData>::class.java))
                        if (notificationData!!.isEmpty()) {
                            noNotificationRL.visibility = View.VISIBLE
                            tvHeaderOption.visibility = View.GONE
                        } else {
                            noNotificationRL.visibility = View.GONE
                            val adapter = NotificationAdapter(notificationData!!)
                            notificationRV.adapter = adapter
                            adapter.setOnItemClickListener(object : NotificationAdapter.OnItemClickListener {
                                override fun onItemClick(view: View, position: Int) {
                                    val data = notificationData!![position]
                                    // Marking as read runs before navigation and is asynchronous,
                                    // so the next screen opens without waiting for it.
                                    readNotificationApi(data)
                                    // The type is compared by its string form, so a numeric 6
                                    // matches "6". Unlisted types, such as "2", only mark the
                                    // notification read. Types 14 and 15 just close this screen.
                                    when (data.notificationType.toString()) {
                                        "1" -> goToBookingDetail(data)
                                        "3" -> goToBookingDetail(data)
                                        "6" -> goToBookingDetail(data)
                                        "7" -> goToBookingDetail(data)
                                        "9" -> goToBookingDetail(data)
                                        "15" -> onBackPressed()
                                        "18" -> goToSessionDetail(data)
                                        "19" -> goToSessionDetail(data)
                                        "8" -> {
                                            // Type 8 needs both meta and courseId present; the
                                            // non-null assertions throw if either is null.
                                            goDetailPage(data.meta!!.courseId!!)
                                        }
                                        "12" -> goToMyListing()
                                        "13" -> goToMyListing()
                                        "16" -> gotoSubcriber()
                                        "17" -> goToBookingDetail(data)
                                        "14" -> onBackPressed()
                                    }

                                }
                            })
                        }
                    }

                    override fun failure(error: APIError) {
                        // The failure toast is tied to the heading view.
                        Utils.showToast(this@NotificationActivity, error.message, tvHeading, 0)
                    }
                })
    }

    /**
     * The session id is sent as a string under "product_id", and a null meta throws here.
     */
    internal fun goToSessionDetail(data: NotificationData?) {
        val bundle = Bundle()
        bundle.putInt("profileScreenOpen", Keys.SCREEN_TYPES.SESSIONS_DETAIL)
        bundle.putString("product_id", data!!.meta!!.sessionId.toString())
        Transition.startActivity(this, NextActivity::class.java, bundle, false)
    }

    /**
     * This differs from goToMyListing only in the screen type put under "profileScreenOpen".
     */
    internal fun gotoSubcriber() {
        val bundle = Bundle()
        bundle.putInt("profileScreenOpen", Keys.SCREEN_TYPES.PACKAGES_SUBSCRIBERS)
        Transition.startActivity(this@NotificationActivity, OtherProfileScreenActivity::class.java, bundle, false)
    }

    internal fun goToMyListing() {
        val bundle = Bundle()
        bundle.putInt("profileScreenOpen", Keys.SCREEN_TYPES.MYLISTING)
        Transition.startActivity(this@NotificationActivity, OtherProfileScreenActivity::class.java, bundle, false)
    }

    /**
     * Booking detail opens for a result whose request code is the same BOOKING_DETAIL constant.
     * booking_type is always "reschedule", whatever the notification type.
     */
    internal fun goToBookingDetail(data: NotificationData) {
        val bundle = Bundle()
        bundle.putInt("booking_id", data.meta!!.transactionId)
        bundle.putString("booking_type", "reschedule")
        bundle.putInt("profileScreenOpen", Keys.SCREEN_TYPES.BOOKING_DETAIL)
        Transition.transitForResult(this@NotificationActivity, NextActivity::class.java, Keys.SCREEN_TYPES.BOOKING_DETAIL, bundle, false)
    }

    /**
     * The course detail result uses COURSE_DETAIL as its request code, mirroring
     * goToBookingDetail.
     */
    fun goDetailPage(courseId:Int) {
        val bundle = Bundle()
        bundle.putInt("Course_id", courseId)
        bundle.putInt("profileScreenOpen", Keys.SCREEN_TYPES.COURSE_DETAIL)
        Transition.transitForResult(this, NextActivity::class.java, Keys.SCREEN_TYPES.COURSE_DETAIL, bundle, false)

    }


    internal fun readNotificationApi(data: NotificationData) {
        // Only an explicit false goes on, so both true and null skip the request, since null ==
        // false is false.
        if (data.isRead == false) {
            val params = CommonParams.Builder()
                    .add("notification_id", data.id!!)
                    .build()

            RestClient.getApiInterface(this).readNotifications(params.map, getHeaderValues())
                    .enqueue(object : ResponseResolver<BaseModel>(this@NotificationActivity, false, true) {
                        override fun success(baseModel: BaseModel) {
                            // The data payload is reparsed from its string form. getInt throws
                            // JSONException if notification_count is absent.
                            val json = JSONObject(baseModel.data.toString())
                            val notificationCount = json.getInt("notification_count")
                            val userData = Dependencies.getCustomerInfo(this@NotificationActivity)
                            // The server's count replaces the stored one instead of being
                            // decremented locally.
                            userData!!.data!!.notificationCount = notificationCount
                            Dependencies.saveCustomerInfo(this@NotificationActivity, userData)
                        }

                        override fun failure(error: APIError) {
                            showToast(error.message)
                        }
                    })
        }
    }


    private fun setHeader() {
        tvHeading.text = getString(R.string.notifications)
        ivBack.visibility = View.VISIBLE
        menuRightIV.visibility = View.GONE
        tvHeaderOption.visibility = View.VISIBLE
        tvHeaderOption.text = getString(R.string.clear_all)
        llBack.setOnClickListener {
            onBackPressed()
        }
        tvHeaderOption.setOnClickListener {
            // The arguments are the prompt text, then the negative and positive button labels.
            DialogBottomSheetFragment(getString(R.string.want_to_clear_notifications), getString(R.string.no), getString(R.string.yes_text),
                    object : DialogButtonCallBack {
                        override fun onSubmit(dialogFragment: Dialog?) {
                            dialogFragment!!.dismiss()
                            // The empty state is shown before the server call, so if clearing
                            // fails the list stays hidden and only a toast appears.
                            noNotificationRL.visibility = View.VISIBLE
                            notificationRV.visibility = View.GONE
                            tvHeaderOption.visibility = View.GONE
                            clearAllNotification()
                        }

                        override fun onCancel(dialogFragment: Dialog?) {
                            dialogFragment!!.dismiss()

                        }
                    }, "").show(supportFragmentManager, "")

        }
    }


    internal fun clearAllNotification() {
        // These params are built but never sent; the session token does not reach
        // clearNotifications through them.
        CommonParams.Builder()
                .add("session_token", Dependencies.getSessionToken(this))
                .build()

        RestClient.getApiInterface(this)
                .clearNotifications(getHeaderValues())
                .enqueue(object : ResponseResolver<BaseModel>(this@NotificationActivity, true, true) {
                    override fun success(baseModel: BaseModel) {
                        // The local list is emptied only after the server confirms.
                        notificationData!!.clear()
                        val userData = Dependencies.getCustomerInfo(this@NotificationActivity)
                        // The stored count is set to zero directly, with no count read from the
                        // response.
                        userData!!.data!!.notificationCount = 0
                        Dependencies.saveCustomerInfo(this@NotificationActivity, userData)
                    }

                    override fun failure(error: APIError) {
                        showToast(error.message)
                    }
                })
    }

}
