/*
 * Declares the HTTP endpoints the app calls, as a Retrofit service interface. Each method maps one
 * request (verb, path, form fields, query string, headers or multipart parts) to a Call whose body
 * a converter turns into a BaseModel, or into a place-search model for the two map endpoints.
 * Nothing is sent until a caller takes the Call from a Retrofit-built instance and executes or
 * enqueues it, and each Call runs once. Header maps carry per-request headers chosen by the
 * caller, while form, query and body maps carry the parameters, so the key names the server
 * expects live in the calling code, not here.
 */
package com.valvovo.merchant.retrofit2

import com.valvovo.merchant.Module.AppConfig.BaseModel
import com.valvovo.merchant.Utility.placeapi.AutoComplete
import com.valvovo.merchant.Utility.placeapi.CustomPlacemodel
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.Header
import retrofit2.http.HeaderMap
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.QueryMap
import retrofit2.http.Streaming
import retrofit2.http.Url

/**
 * Paths with a leading "/" resolve against the host root and drop any path part of the base URL.
 * Paths without one are appended to the base URL's path. Keep this in mind when moving the base
 * URL. Retrofit refuses wildcard types, so the Kotlin maps keep their exact types in Java.
 */
@JvmSuppressWildcards
interface ApiInterface {
    /**
     * An empty POST: there is no form, query or body parameter, so the header map is the only
     * input sent. The two settings toggles below work the same way.
     */
    @POST("api/v1/disconnect_calendar")
    fun disconnectCalender(@HeaderMap map: HashMap<String, String>): Call<BaseModel>

    /**
     * Rooted path, while the call above is relative. With a base URL whose path is /app/, this
     * resolves to /api/v1/update_appointment_settings but disconnectCalender resolves to
     * /app/api/v1/disconnect_calendar.
     */
    @POST("/api/v1/update_appointment_settings")
    fun zoomToggle(@HeaderMap map: HashMap<String, String>): Call<BaseModel>

    @POST("/api/v1/update_daily_appointment_settings")
    fun dailyToggle(@HeaderMap map: HashMap<String, String>): Call<BaseModel>

     /**
      * Each map entry becomes one name=value pair in the form body. A null key or value makes
      * Retrofit throw when the request is built, and an empty map sends an empty form.
      */
     @FormUrlEncoded
    @POST("/api/v1/customer_change_password")
    fun customerChangePassword(@FieldMap v: Map<String, String>): Call<BaseModel>

    @FormUrlEncoded
    @POST("customer/Fakee ")
    fun fakeHit(@FieldMap v: Map<String, String>): Call<BaseModel>

    /**
     * The values are typed Any, so each one becomes a string through the converter's string
     * conversion (toString by default) before form encoding. A list value is sent as its single
     * toString text, for example "[1, 2]", not as repeated fields.
     */
    @FormUrlEncoded
    @POST("api/v1/expert_signup ")
    fun customerSignUp(@FieldMap v: Map<String, Any>,@HeaderMap hmap:HashMap<String, String>): Call<BaseModel>

    /**
     * The RequestBody becomes a part named key, and the MultipartBody.Part is added exactly as the
     * caller built it. Its form name, filename and media type must therefore already be set on it.
     */
    @Multipart
    @POST("/add_image")
    fun uploadAttachment(@Part("key") fileType: RequestBody, @Part file: MultipartBody.Part): Call<BaseModel>

    @FormUrlEncoded
    @POST("/add_video_url")
    fun uploadVideoAttachment(@FieldMap v: Map<String, String>): Call<BaseModel>


    /**
     * Sends a raw body to an absolute URL given at call time, so the base URL plays no part.
     * Retrofit handles a Content-Type header specially and applies it as the body's media type.
     * Passing video/mp4, for example, labels the upload as MP4 whatever type the RequestBody
     * carried.
     */
    @PUT
    fun videoAws(@Header("Content-Type") header: String, @Url url: String, @Body file: RequestBody): Call<BaseModel>?


    @FormUrlEncoded
    @POST("api/v1/expert_login")
    fun customerLOGIN(@FieldMap v: Map<String, String>): Call<BaseModel>

    /**
     * Combines a form body with per-call headers. The header map holds one value per key, so each
     * header name is sent at most once through it.
     */
    @FormUrlEncoded
    @POST("/api/v1/expert_reset_password")
    fun forgotPassword(@FieldMap map: Map<String, String>,@HeaderMap mapHeader:  HashMap<String, String>): Call<BaseModel>

    @FormUrlEncoded
    @POST("api/v1/expert_app_config")
    fun getAPPConfig(@FieldMap v: Map<String, String>): Call<BaseModel>

    /**
     * GET with a query map. The entries are URL-encoded into the query string in map iteration
     * order, and a null key or value throws when the request is built.
     */
    @GET("api/v1/get_category_shapes")
    fun getSubCategory(@QueryMap map: Map<String, String>, @HeaderMap mapHeader: HashMap<String, String>): Call<BaseModel>

    /**
     * updateProfile and updateProfileinTab share verb, path and parameter shape, so the same maps
     * produce identical requests through either method.
     */
    @FormUrlEncoded
    @POST("api/v1/update_expert_profile")
    fun updateProfile(@FieldMap map: HashMap<String, Any>,@HeaderMap mapHeader: HashMap<String, String>): Call<BaseModel>
    @FormUrlEncoded
    @POST("api/v1/update_expert_profile")
    fun updateProfileinTab(@FieldMap map: HashMap<String, Any>,@HeaderMap mapHeader: HashMap<String, String>): Call<BaseModel>


    @FormUrlEncoded
    @POST("/api/v1/update_active_status")
    fun updatePromoStatus(@FieldMap map: Map<String, String>,@HeaderMap mapHeader:  HashMap<String, String>): Call<BaseModel>


    /**
     * A DELETE without a body. The header map is the only input sent.
     */
    @DELETE("api/v1/delete_account")
    fun deleteAccount( @HeaderMap mapHeader: HashMap<String, String>): Call<BaseModel>


    @FormUrlEncoded
    @POST("/api/v1/create_promo_code")
    fun createPromoCode(@FieldMap map: Map<String, String>,@HeaderMap mapHeader:  HashMap<String, String>): Call<BaseModel>

    @FormUrlEncoded
    @POST("/api/v1/update_promo_code")
    fun updatePromo(@FieldMap map: Map<String, String>,@HeaderMap mapHeader:  HashMap<String, String>): Call<BaseModel>

    @FormUrlEncoded
    @POST("/api/v1/delete_promo")
    fun deletePromo( @FieldMap map: Map<String, String>,@HeaderMap mapHeader: HashMap<String, String>): Call<BaseModel>
    /**
     * There is no header map, so this request and the other form-only calls carry only headers
     * that the client adds elsewhere, if any.
     */
    @FormUrlEncoded
    @POST("/api/v1/get_promos")
    fun getPromosAvailable(@FieldMap map: Map<String, String>): Call<BaseModel>

    @FormUrlEncoded
    @POST("/api/v1/generate_token")
    fun generateToken(@FieldMap v: Map<String, String>): Call<BaseModel>

    @FormUrlEncoded
    @POST("/api/v1/apply_promo")
    fun applyPromo(@FieldMap v: Map<String, String>): Call<BaseModel>


    @FormUrlEncoded
    @POST("/api/v1/get_auto_apply")
    fun preApplyPromo(@FieldMap v: Map<String, String>): Call<BaseModel>

 @GET("api/v1/get_locales")
    fun getLocales(@QueryMap map: HashMap<String, String>): Call<BaseModel>
    /**
     * Headers are the only input, so any selection the server needs has to travel as a header.
     */
    @GET("api/v1/get_timezones")
    fun getTimeZone(@HeaderMap map: HashMap<String, String>): Call<BaseModel>

   @FormUrlEncoded
    @POST("api/v1/update_send_notification")
    fun enableNotificationEmail(@FieldMap map: HashMap<String, String>,@HeaderMap mapHeader:HashMap<String, String> ): Call<BaseModel>

    @FormUrlEncoded
    @POST("api/v1/remove_course_comment")
    fun deleteCourseComment(@FieldMap map: Map<String, String>): Call<BaseModel>


    /**
     * This GET takes no query, so each call returns whatever the server derives from the headers
     * alone.
     */
    @GET("api/v1/categories_tree")
    fun getAllCategoryTree(@HeaderMap mapHeader: HashMap<String, String>): Call<BaseModel>


    @GET("api/v1/my_courses")
    fun getCourses(@HeaderMap map: HashMap<String, String>): Call<BaseModel>


    /**
     * The query map selects the course and the header map travels with it. Both maps must be
     * non-null with non-null entries.
     */
    @GET("api/v1/course_detail")
    fun getCoursesDetail(@QueryMap map: Map<String, String>,@HeaderMap mapHeader:HashMap<String, String>): Call<BaseModel>

    @GET("api/v1/course_comments")
    fun getCoursesComments(@QueryMap map: Map<String, String>,@HeaderMap mapHeaders:HashMap<String, String>): Call<BaseModel>


    @FormUrlEncoded
    @POST("/api/v1/feedback")
    fun feedBack(@FieldMap v: Map<String, String>): Call<BaseModel>

    @FormUrlEncoded
    @POST("/api/v1/get_calender_bookings")
    fun getCalenderBooking(@FieldMap v: Map<String, String>): Call<BaseModel>

    /**
     * The five connect methods below (PayPal, Pagar, Razorpay, Stripe, PayFast) share one shape, a
     * form body plus headers, and differ only in path.
     */
    @FormUrlEncoded
    @POST("api/v1/add_paypal_account")
    fun connectPaypal(@FieldMap v: HashMap<String, String>,@HeaderMap mapHeader:HashMap<String, String>): Call<BaseModel>
    @FormUrlEncoded
    @POST("api/v1/add_pagar_account")
    fun connectPagar(@FieldMap v: HashMap<String, String>,@HeaderMap mapHeader:HashMap<String, String>): Call<BaseModel>
    @FormUrlEncoded
    @POST("api/v1/add_razorpay_account")
    fun connectRazorpay(@FieldMap v: HashMap<String, String>,@HeaderMap mapHeader:HashMap<String, String>): Call<BaseModel>
    @FormUrlEncoded
    @POST("api/v1/add_stripe_account")
    fun connectStrip(@FieldMap v: HashMap<String, String>,@HeaderMap mapHeader:HashMap<String, String>): Call<BaseModel>

    @FormUrlEncoded
    @POST("/api/v1/add_payfast_account")
    fun connectPayfast(@FieldMap v: HashMap<String, String>,@HeaderMap mapHeader:HashMap<String, String>): Call<BaseModel>

    @FormUrlEncoded
    @POST("/api/v1/escrow_payment")
    fun escrowPayment(@FieldMap v: Map<String, String>): Call<BaseModel>

    /**
     * This path is the only one outside the api/v1 tree. It is rooted at the host, so it also
     * ignores any path part of the base URL.
     */
    @FormUrlEncoded
    @POST("/en/app_pages/create_escrow_transactions")
    fun escrowTransactions(@FieldMap v: Map<String, String>): Call<BaseModel>

    @FormUrlEncoded
    @POST("/api/v1/razorpay_payment")
    fun razorPayCompleteTransactions(@FieldMap v: Map<String, String>): Call<BaseModel>

    @FormUrlEncoded
    @POST("/api/v1/razorpay_link")
    fun razorPayTransactions(@FieldMap v: Map<String, String>): Call<BaseModel>


    @FormUrlEncoded
    @POST("/api/v1/security_transactions")
    fun getSecurityTransactions(@FieldMap v: Map<String, String>): Call<BaseModel>
    @FormUrlEncoded
    @POST("/api/v1/mark_as_complete_dispute")
    fun markAsCompleteDispute(@FieldMap v: Map<String, String>): Call<BaseModel>
    @FormUrlEncoded
    @POST("/api/v1/fb_login")
    fun fbLogin(@FieldMap v: Map<String, String>): Call<BaseModel>

    /**
     * Rejecting and accepting a reschedule (acceptRescheduleAppointment further down) use the same
     * form-plus-headers shape on sibling paths.
     */
    @FormUrlEncoded
    @POST("/api/v1/reject_reschedule_request_expert")
    fun rejectRescheduleAppointment(@FieldMap v: Map<String, String>,@HeaderMap mapHeader:HashMap<String, String>): Call<BaseModel>

    @FormUrlEncoded
    @POST("/api/v1/seller_security_feedback")
    fun sellerFeedback(@FieldMap v: Map<String, String>): Call<BaseModel>



    /**
     * This call has only a form body, so the map alone identifies the payment being accepted or
     * rejected to the server.
     */
    @FormUrlEncoded
    @POST("/api/v1/accept_reject_payment")
    fun acceptAndRejectPayment(@FieldMap v: Map<String, String>): Call<BaseModel>
    @FormUrlEncoded
    @POST("/api/v1/check_policies")
    fun checkPolicies(@FieldMap v: Map<String, String>): Call<BaseModel>
    @FormUrlEncoded
    @POST("/api/v1/cancel_booking")
    fun cancelBooking(@FieldMap v: Map<String, String>): Call<BaseModel>
    /**
     * The form map comes first and the header map second, the order most header-carrying methods
     * here use.
     */
    @FormUrlEncoded
    @POST("/api/v1/reschedule_appointment_expert")
    fun rescheduleAppointment(@FieldMap v: Map<String, String>,@HeaderMap mapHeader:HashMap<String, String>): Call<BaseModel>

    @POST("api/v1/expert_change_password")
    fun changepassword(@QueryMap v: HashMap<String, String>,@HeaderMap mapHeader:HashMap<String, String>): Call<BaseModel>

    @FormUrlEncoded
    @POST("api/v1/delete_payout_account")
    fun deletePayout(@FieldMap v: HashMap<String, String>,@HeaderMap mapHeader:HashMap<String, String>): Call<BaseModel>

    @FormUrlEncoded
    @POST("/api/v1/get_all_comments")
    fun viewAllComments(@FieldMap v: Map<String, String>): Call<BaseModel>

    @FormUrlEncoded
    @POST("/api/v1/add_feed_comment")
    fun postComment(@FieldMap v: Map<String, String>,@HeaderMap mapHeader:HashMap<String, String>): Call<BaseModel>

    @FormUrlEncoded
    @POST("api/v1/send_feedback")
    fun getSendFeedBack(@FieldMap v: Map<String, String>,@HeaderMap mapHeader:HashMap<String, String>): Call<BaseModel>

    @FormUrlEncoded
    @POST("api/v1/update_person_locale")
    fun updateLocale(@FieldMap v: HashMap<String, String>): Call<BaseModel>
    @FormUrlEncoded
    @POST("api/v1/edit_course")
    fun editCourse(@FieldMap v: HashMap<String, String>,@HeaderMap mapHeader:HashMap<String, String>): Call<BaseModel>
    @POST("api/v1/create_group_session")
    @FormUrlEncoded
    fun createSession(@FieldMap v: HashMap<String, Any>,@HeaderMap mapHeader:HashMap<String, String>): Call<BaseModel>
    /**
     * updateSession takes the same Any-valued form map as createSession. Values are stringified
     * the same way, so both calls need matching value types to send matching text.
     */
    @FormUrlEncoded
    @POST("api/v1/update_group_session")
    fun updateSession(@FieldMap v: HashMap<String, Any>,@HeaderMap mapHeader:HashMap<String, String>): Call<BaseModel>

    @FormUrlEncoded
    @POST("api/v1/toggle_publish")
    fun publishCourse(@FieldMap v: HashMap<String, String>,@HeaderMap mapHeader:HashMap<String, String>): Call<BaseModel>
    @POST("api/v1/course_languages")
    @FormUrlEncoded
    fun getCourseLanguage(@FieldMap v: Map<String, String>): Call<BaseModel>

    @FormUrlEncoded
    @POST("api/v1/course_categories")
    fun getCourseCategory(@FieldMap v: Map<String, String>): Call<BaseModel>

    @FormUrlEncoded
    @POST("api/v1/send_expert_otp")
    fun sendOTP( @FieldMap v: Map<String, String>): Call<BaseModel>

    /**
     * The OTP pair is sendOTP and then valiDateOTP. Each sends only a form body, so the server has
     * to link the two calls through the fields the caller passes.
     */
    @FormUrlEncoded
    @POST("api/v1/validate_otp")
    fun valiDateOTP( @FieldMap v: Map<String, String>): Call<BaseModel>

    @FormUrlEncoded
    @POST("api/v1/check_expert_email")
    fun checkEmailExist( @FieldMap v: Map<String, String>): Call<BaseModel>

    @GET("api/v1/get_expert_emails")
    fun getAllEmails( @HeaderMap map: HashMap<String, String>): Call<BaseModel>

    @GET("api/v1/expert_get_working_slotsv2")
    fun getWorkingHours( @HeaderMap map: HashMap<String, String>): Call<BaseModel>

    /**
     * Headers come first and the map second, the reverse of most methods here. Retrofit binds by
     * annotation, so only Kotlin callers have to follow this argument order.
     */
    @FormUrlEncoded
    @POST("api/v1/expert_update_working_slots")
    fun updateWorkingHours(@HeaderMap headers: HashMap<String, String>, @FieldMap map: Map<String, Any>): Call<BaseModel>

    /**
     * An empty POST with only headers. Retrofit still sends a zero-length body because POST
     * requires one.
     */
    @POST("api/v1/update_duty_status")
    fun onDutyOffDuty( @HeaderMap map: HashMap<String, String>): Call<BaseModel>

    @GET("/api/v1/expert_booking_packages")
    fun getAllPackages(@HeaderMap headers: HashMap<String, String>): Call<BaseModel>

    /**
     * The create, update, enable and delete package calls all use the form-plus-headers shape on
     * separate paths.
     */
    @FormUrlEncoded
    @POST("/api/v1/create_booking_package")
    fun createPackages(@FieldMap v: Map<String,String>,@HeaderMap headers: HashMap<String, String>): Call<BaseModel>
    @FormUrlEncoded
    @POST("/api/v1/update_booking_package")
    fun updatePackages(@FieldMap v: Map<String,String>,@HeaderMap headers: HashMap<String, String>): Call<BaseModel>

    @FormUrlEncoded
    @POST("/api/v1/enable_disable_package")
    fun enablePackages(@FieldMap v: Map<String,String>,@HeaderMap headers: HashMap<String, String>): Call<BaseModel>

    @FormUrlEncoded
    @POST("/api/v1/delete_booking_package")
    fun deletePackages(@FieldMap v: Map<String,String>,@HeaderMap headers: HashMap<String, String>): Call<BaseModel>

    @GET("/api/v1/fetch_expert_enrolled_appointments")
    fun getAllBookings(@HeaderMap headers: HashMap<String, String>): Call<BaseModel>

    @GET("/api/v1/expert_package_enrollers")
    fun getEnrollPackages(@HeaderMap headers: HashMap<String, String>): Call<BaseModel>

    @GET("/api/v1/get_expert_notifications")
    fun getNotifications(@HeaderMap headers: HashMap<String, String>): Call<BaseModel>

    @FormUrlEncoded
    @POST("/api/v1/mark_notification_read_expert")
    fun readNotifications(@FieldMap v: Map<String, String>,@HeaderMap headers: HashMap<String, String>): Call<BaseModel>

    /**
     * An empty POST. Clearing depends only on the headers.
     */
    @POST("/api/v1/delete_expert_notifications")
    fun clearNotifications(@HeaderMap headers: HashMap<String, String>): Call<BaseModel>

    @FormUrlEncoded
    @POST("/api/v1/msg_detail")
    fun getMessageDetail(@FieldMap v: Map<String, String>): Call<BaseModel>

    /**
     * Any-typed form values, for example a Boolean true, are sent as the text "true".
     */
    @FormUrlEncoded
    @POST("/api/v1/mark_as_read")
    fun markAsRead(@FieldMap v: Map<String, Any>): Call<BaseModel>

    @FormUrlEncoded
    @POST("/api/v1/get_person_token")
    fun merchantsubscription(@FieldMap v: Map<String, String>): Call<BaseModel>

    @FormUrlEncoded
    @POST("api/v1/expert_post_listing")
    fun postListing(@FieldMap v: Map<String, String>,@HeaderMap mapHeader:HashMap<String, String>): Call<BaseModel>

    /**
     * The query map and the header map are separate inputs, so a value placed in the wrong map is
     * sent as a query parameter instead of a header, or the other way round.
     */
    @GET("/api/v1/get_expert_posts")
    fun getFeeds(@QueryMap qmap: HashMap<String, String>, @HeaderMap map: HashMap<String, String>): Call<BaseModel>

    /**
     * getListingSlots is overloaded. This two-map version is a GET to get_session_time_slots,
     * while the one-map version below is a form POST to get_listings_slots, so the argument list
     * alone picks the endpoint.
     */
    @GET("api/v1/get_session_time_slots")
    fun getListingSlots(@QueryMap qmap: HashMap<String, String>, @HeaderMap map: HashMap<String, String>): Call<BaseModel>

    /**
     * postFeed and updatePostFeed take an Any-valued HashMap. Numbers and booleans are sent as
     * their toString text.
     */
    @POST("api/v1/add_post")
    @FormUrlEncoded
    fun postFeed(@FieldMap map: HashMap<String, Any>, @HeaderMap mapHeader: HashMap<String, String>): Call<BaseModel>

    @POST("api/v1/update_post")
    @FormUrlEncoded
    fun updatePostFeed(@FieldMap map: HashMap<String, Any>, @HeaderMap mapHeader: HashMap<String, String>): Call<BaseModel>


    @FormUrlEncoded
    @POST("api/v1/delete_post")
    fun deleteFeeds(@FieldMap map: Map<String, String>,@HeaderMap mapHeader: HashMap<String, String>): Call<BaseModel>

    @FormUrlEncoded
    @POST("api/v1/get_listing_appointments_v2")
    fun getListingAppointment(@FieldMap v: Map<String, String>): Call<BaseModel>
    /**
     * The single-map overload of getListingSlots sends a form-encoded POST with no headers of its
     * own.
     */
    @FormUrlEncoded
    @POST("/api/v1/get_listings_slots")
    fun getListingSlots(@FieldMap v: Map<String, String>): Call<BaseModel>
    @FormUrlEncoded
    @POST("/api/v1/orderDetails")
    fun getOrderDetails(@FieldMap v: Map<String, String>): Call<BaseModel>

    /**
     * Form fields plus headers. The reply comes back wrapped in BaseModel like every other non-map
     * call.
     */
    @FormUrlEncoded
    @POST("/api/v1/get_osigu_temporal_id")
    fun getOsiguLink(@FieldMap v: Map<String, String>,  @HeaderMap headers:  HashMap<String, String>): Call<BaseModel>



    @GET("api/v1/get_expert_listings")
    fun getMyListing(@HeaderMap map: HashMap<String, String>): Call<BaseModel>

    @GET("api/v1/expert_listing_details")
    fun getListingDetails(@QueryMap map: Map<String, String>, @HeaderMap mapHeader: HashMap<String, String>): Call<BaseModel>

    @GET("/api/v1/feeds_listings")
    fun getListingFeeds(@HeaderMap map: HashMap<String, String>): Call<BaseModel>

    @GET("api/v1/get_notification_settings")
    fun getNotificatioSetting(@HeaderMap headers:  HashMap<String, String>): Call<BaseModel>

    /**
     * Any-typed values, so a toggle passed as a Boolean goes out as "true" or "false".
     */
    @FormUrlEncoded
    @POST("api/v1/update_notification_settings")
    fun updateNotificatioSetting(@FieldMap map: Map<String, Any>, @HeaderMap mapHeader: HashMap<String, String>): Call<BaseModel>

    @GET("api/v1/expert_chat_data")
    fun getChatData(@QueryMap map: HashMap<String, String>, @HeaderMap headers:  HashMap<String, String>): Call<BaseModel>


    @GET("api/v1/stripe_update_link")
    fun getStripeLink(@HeaderMap headers:  HashMap<String, String>): Call<BaseModel>

    @GET("api/v1/connect_calendar_link")
    fun googleCalenderConnected(@HeaderMap map: HashMap<String, String>): Call<BaseModel>

    @GET("/api/v1/connect_facebook_link")
    fun getfacebookConnectionURL(@HeaderMap map: HashMap<String, String>): Call<BaseModel>

    @GET("/api/v1/courses_promos_data")
    fun getPromoCourses(@HeaderMap headers: HashMap<String, String>): Call<BaseModel>
    @GET("/api/v1/listing_promos_data")
    fun getPromoListing(@HeaderMap headers: HashMap<String, String>): Call<BaseModel>

    /**
     * A POST carrying both a form map and headers, unlike getStripeLink above, which is a
     * header-only GET.
     */
    @FormUrlEncoded
    @POST("api/v1/refresh_stripe_link")
    fun getRefreshStripLink(@FieldMap map1: Map<String, String>, @HeaderMap map: HashMap<String, String>): Call<BaseModel>


    /**
     * getBooking and getFilterBooking take identical parameters and differ only in path.
     */
    @GET("api/v1/get_expert_sessions")
    fun getBooking(@QueryMap qmap: HashMap<String, String>, @HeaderMap map: HashMap<String, String>): Call<BaseModel>
    @GET("api/v1/get_expert_sessions_filtered")
    fun getFilterBooking(@QueryMap qmap: HashMap<String, String>, @HeaderMap map: HashMap<String, String>): Call<BaseModel>

    @GET("api/v1/session_details")
   fun getSessionDetails(@QueryMap qmap: HashMap<String, String>, @HeaderMap map: HashMap<String, String>): Call<BaseModel>

    /**
     * A delete performed through GET. The map's entries form the query string.
     */
    @GET("/api/v1/expert_delete_listing")
    fun deleteListing(@QueryMap map: Map<String, String>, @HeaderMap mapHeader: HashMap<String, String>): Call<BaseModel>

    @FormUrlEncoded
    @POST("/api/v1/expert_update_listing")
    fun editListing(@FieldMap map: HashMap<String, Any>, @HeaderMap mapp: HashMap<String, String>): Call<BaseModel>
   @GET("api/v1/subscriptions_link")
    fun getSubscriptionLink(@QueryMap qmap: HashMap<String, String>, @HeaderMap map: HashMap<String, String>): Call<BaseModel>
   @GET("api/v1/expert_subscription_plan")
    fun getMySubscriptionPlan(@QueryMap qmap: HashMap<String, String>, @HeaderMap map: HashMap<String, String>): Call<BaseModel>
    /**
     * The header map is declared nullable, but Retrofit throws IllegalArgumentException for a null
     * header map when the request is built. An empty map sends no extra headers.
     */
    @GET("/api/v1/expert_promos")
    fun getExpertPromo( @HeaderMap headers: HashMap<String, String>?): Call<BaseModel>

   @GET("/api/v1/get_avl_currencies")
    fun getCurrency( @HeaderMap headers: HashMap<String, String>?): Call<BaseModel>

    /**
     * Both the form map and the nullable header map must be non-null at call time, and the form
     * map's entries must be non-null too.
     */
    @POST("/api/v1/update_work_currency")
    @FormUrlEncoded
    fun updateCurrency(@FieldMap params: HashMap<String, String>, @HeaderMap headers: HashMap<String, String>?): Call<BaseModel>


    /**
     * This GET sends only headers, and the nullable header type follows the same rule as
     * getExpertPromo.
     */
    @GET("api/v1/get_expert_profile")
    fun getProfile( @HeaderMap headers: HashMap<String, String>?): Call<BaseModel>

    @GET("api/v1/login_expert_via_person_id")
    fun loginViaPerSonID( @HeaderMap headers: HashMap<String, String>?): Call<BaseModel>

    //get list of payout accounts
    @GET("api/v1/expert_payout_accounts")
    fun getPayoutAccount( @HeaderMap headers: HashMap<String, String>?): Call<BaseModel>

    /**
     * A GET that takes only headers. The nullable header type follows the same null rule as the
     * other nullable-header methods.
     */
    @GET("api/v1/expert_logout")
    fun logOut( @HeaderMap headers: HashMap<String, String>?): Call<BaseModel>


    @POST("/api/v1/update_feed_comment")
    @FormUrlEncoded
    fun editPostComment(@FieldMap params: Map<String, String>, @HeaderMap mapHeader:  HashMap<String, String>): Call<BaseModel>


    @HTTP(method = "DELETE", path = "/api/v1/feed_comment", hasBody = true)
    fun deletePostComment(@Body params: Map<String, String>, @HeaderMap mapHeader:  HashMap<String, String>): Call<BaseModel>


    /**
     * The query map must be non-null. The header map's nullable type does not exempt it from
     * Retrofit's null check.
     */
    @GET("/api/v1/feed_comments")
    fun getPostComments(@QueryMap map: HashMap<String, String>, @HeaderMap headers: HashMap<String, String>?): Call<BaseModel>


    @POST("/api/v1/get_favorite_listings")
    @FormUrlEncoded
    fun getfavourite(@FieldMap params: Map<String, String>): Call<BaseModel>


    /**
     * get_favorite_listings above and this update call are both form-only POSTs without headers.
     */
    @POST("/api/v1/update_favorite_listings")
    @FormUrlEncoded
    fun updatefavourite(@FieldMap params: Map<String, String>): Call<BaseModel>

    @GET
    @Streaming
    fun downloadImage(@Url fileUrl: String?): Call<ResponseBody?>?

    @POST("/api/v1/add_comment")
    @FormUrlEncoded
    fun postComments(@FieldMap params: Map<String, String>): Call<BaseModel>

    /**
     * Same verb, path and form as postComments, so either method sends the same request.
     */
    @POST("/api/v1/add_comment")
    @FormUrlEncoded
    fun postReview(@FieldMap params: Map<String, String>): Call<BaseModel>

    @POST("api/v1/delete_email")
    @FormUrlEncoded
    fun deleteEmail(@FieldMap params: HashMap<String, String>, @HeaderMap mapHeader: HashMap<String, String>): Call<BaseModel>

    /**
     * A header-only GET returning payouts inside BaseModel. The nullable header rule applies here
     * as well.
     */
    @GET("api/v1/expert_payouts")
    fun getPayouts( @HeaderMap headers: HashMap<String, String>?): Call<BaseModel>
    @POST("api/v1/add_expert_email")
    @FormUrlEncoded
    fun addEmails(@FieldMap params: Map<String, String>, @HeaderMap mapHeader: HashMap<String, String>): Call<BaseModel>

    /**
     * Rooted paths under /maps/api/place reach the place service only through a Retrofit instance
     * whose base URL is that host. The reply converts into AutoComplete instead of BaseModel.
     */
    @GET("/maps/api/place/autocomplete/json")
    fun getAddressFromGooglePlaceApi(@QueryMap map: Map<String, String>): Call<AutoComplete?>


    /**
     * Takes the same kind of query map as the autocomplete call, and the converter maps the reply
     * to the nested CustomPlacemodel.Response type.
     */
    @GET("/maps/api/place/details/json")
    fun getPlaceDetailsFromPlaceID(@QueryMap map: Map<String, String>): Call<CustomPlacemodel.Response?>



    // delete session
    @FormUrlEncoded
    @POST("/api/v1/delete_session")
    fun deleteSession(@FieldMap map: Map<String, String>, @HeaderMap mapp:  HashMap<String, String>): Call<BaseModel>
    @FormUrlEncoded
    @POST("/api/v1/accept_reschedule_request_expert")
    fun acceptRescheduleAppointment(@FieldMap map: Map<String, String>, @HeaderMap mapp:  HashMap<String, String>): Call<BaseModel>
    /**
     * Form fields plus headers on a relative path, so any path part of the base URL is kept in
     * front of it.
     */
    @POST("api/v1/allow_slot_mark")
    @FormUrlEncoded
    fun getCheckSlotEnable(@FieldMap map: Map<String, String>, @HeaderMap mapHeader:  HashMap<String, String>): Call<BaseModel>


    @FormUrlEncoded
    @POST("/api/v1/delete_comment")
    fun deleteComment(@FieldMap map: Map<String, String>): Call<BaseModel>


    /**
     * Sends the map as a form body to the booking rating upsert path, with no headers.
     */
    @FormUrlEncoded
    @POST("/api/v1/upsert_booking_rating")
    fun deleteCommentType1(@FieldMap map: Map<String, String>): Call<BaseModel>




    /**
     * Takes a HashMap for the form, but any Map argument type would encode the same way.
     */
    @FormUrlEncoded
    @POST("api/v1/mark_expert_entry")
    fun markExpertEntry(@FieldMap map: HashMap<String,String>, @HeaderMap mapp:  HashMap<String, String>): Call<BaseModel>


    @FormUrlEncoded
    @POST("api/v1/get_listing_sessions")
    fun getSession(@FieldMap map: Map<String, String>, @HeaderMap mapHeader:HashMap<String, String>): Call<BaseModel>


    @FormUrlEncoded
    @POST("api/v1/session_categories")
    fun getSessionCategory(@FieldMap map: Map<String, String>): Call<BaseModel>




    /**
     * Query map plus headers on a rooted path, so any path part of the base URL is dropped.
     */
    @GET("/api/v1/get_expert_bookings_detail")
    fun getBookingDetail(@QueryMap map: Map<String, String>, @HeaderMap headers: HashMap<String, String>): Call<BaseModel>


    @POST("/api/v1/tookan_delivery_charge")
    @FormUrlEncoded
    fun getTookanDeliveryCharge(@FieldMap map: Map<String, String>): Call<BaseModel>

    /**
     * A form-only POST, like getTookanDeliveryCharge above. The map supplies every value the
     * server receives for this request.
     */
    @POST("/api/v1/close_listing")
    @FormUrlEncoded
    fun closeListing(@FieldMap map: Map<String, String>): Call<BaseModel>
}
