/*
 * Holds the request paths of the app's server endpoints as compile-time string constants, plus a
 * few absolute or outside paths, so callers use them by name instead of repeating literals.
 * Nothing here makes a request. Each value becomes a full address only when it is joined to a base
 * URL, or, for the player prefix, to an identifier. Some paths start with a slash and some do not,
 * and that difference matters when a base URL has its own path segment.
 */
package com.valvovo.merchant.retrofit2

/**
 * The interface declares no members of its own and only serves as the namespace through which the
 * constants below are reached, as ApiInventory.NAME.
 */
interface ApiInventory {
    /**
     * Each entry is a const val inside a companion object, so it is inlined at compile time and
     * can be passed where Kotlin requires a constant expression, such as an annotation argument.
     */
    companion object {
        /**
         * Unlike the other entries, this is an absolute prefix ending in a slash, so appending a
         * video identifier directly gives a complete player address with no further joining.
         */
        const val VIMEO_VIDEOURL = "https://player.vimeo.com/video/"
        const val FAKE_HIT = "customer/Fakee "
        /**
         * A path without a leading slash is relative to the base URL's own path: under RFC 3986
         * resolution, a base whose path is /app/ turns this into /app/api/v1/get_locales.
         */
        const val GET_LOCALES = "api/v1/get_locales"
        const val CUSTOMER_LOGIN = "api/v1/expert_login"
        const val CUSTOMER_SIGNUP = "api/v1/expert_signup "
        /**
         * A leading slash makes the path absolute on the host, so under the same resolution a base
         * path such as /app/ is dropped and the request goes to /api/v1/expert_reset_password;
         * with a base path of just /, both spellings give the same result.
         */
        const val CUSTOMER_FORGOT_PASSWORD = "/api/v1/expert_reset_password"
        const val CUSTOMER_CHANGE_PASSWORD = "/api/v1/customer_change_password"
        const val GET_EXPERT_PROFILE = "api/v1/get_expert_profile"
        const val UPDATE_EXPERT_PROFILE = "api/v1/update_expert_profile"
        const val ALL_BOOKING = "/api/v1/fetch_expert_enrolled_appointments"
        const val ALL_PACKAGES = "/api/v1/expert_booking_packages"
        const val PACKAGES_ENROLL = "/api/v1/expert_package_enrollers"
        const val CREATE_PACKAGE = "/api/v1/create_booking_package"
        const val UPDATE_PACKAGE = "/api/v1/update_booking_package"
        const val DELETE_PACKAGES = "/api/v1/delete_booking_package"
        const val ENABLE_PACKAGES = "/api/v1/enable_disable_package"
        const val LISTING_IMAGE_CONFIG = "api/v1/listing_image_config"
        const val GET_FEEDS = "/api/v1/get_expert_posts"
        /**
         * This path and the next sit directly at the host root rather than under the api/v1 prefix
         * that most entries share.
         */
        const val IMAGES_UPLOAD = "/add_image"
        const val VIDEO_UPLOAD = "/add_video_url"
        const val POST_LISTING = "api/v1/expert_post_listing"
        const val DELETE_LISTING = "/api/v1/expert_delete_listing"
        const val CLOSE_LISTING = "/api/v1/close_listing"
        const val GET_SUBSCRIPTION_PLAN = "api/v1/subscriptions_link"
        const val DISCONNECT_CALENDAR = "api/v1/disconnect_calendar"
        const val GET_ALL_CATEGORIES = "api/v1/get_listing_categories"
        const val GET_ALL_CATEGORIES_NEW = "api/v1/categories_tree"
        const val GET_ALL_SUB_CATEGORIES = "api/v1/get_category_shapes"
        const val GET_ACTIVE_FILTERS = "api/v1/get_active_filters"
        const val GET_CHAT_DATA = "api/v1/expert_chat_data"
        const val GET_DATE_TIME_PRICE = "api/v1/get_datetime_price_app"
        const val GET_MY_PLAN = "api/v1/expert_subscription_plan"
        const val LISTING_APPOINTMENTS = "api/v1/get_listing_appointments_v2"
        const val NOTIFICATION_SETITNG = "api/v1/get_notification_settings"
        const val UPDATE_NOTIFICATION_SETITNG = "api/v1/update_notification_settings"
        const val EDIT_LISTING = "/api/v1/expert_update_listing"
        const val CHANGE_PASSWORD = "api/v1/expert_change_password"
        const val UPDATE_DUTY_STATUS = "api/v1/update_duty_status"
        const val GET_LISTING = "api/v1/get_expert_listings"
        const val GET_SESSION = "api/v1/get_listing_sessions"
        const val GET_BOOKING = "api/v1/get_expert_sessions"
        const val GET_LISTING_DETAILS = "api/v1/expert_listing_details"
        const val GET_BOOKING_DETAIL = "/api/v1/get_expert_bookings_detail"
        const val GET_BOOKING_FILTER = "api/v1/get_expert_sessions_filtered"
        const val GET_LISTING_SLOT = "api/v1/get_session_time_slots"
        const val GET_BOOK_SESSION_DTL = "api/v1/session_details"
        const val EDIT_PROFILE = "api/v1/customer_update_profile"
        const val VALIDATE_OTP = "api/v1/validate_otp"
        const val SEND_OTP = "api/v1/send_expert_otp"
        const val LOGOUT = "api/v1/expert_logout"
        const val INBOX = "api/v1/inbox"
        const val MESSAGE_TRAIL = "api/v1/messageTrail"
        const val SEND_MESSAGE = "api/v1/sendMessage"
        const val UPDATE_LOCALE = "api/v1/update_person_locale"
        const val DELETE_ACCOUNT = "api/v1/delete_account"
        const val GET_TIME_ZONE = "api/v1/get_timezones"
        const val GOOGLE_CALENDAR_CONNECTION = "api/v1/connect_calendar_link"
        const val GET_EXPERT_PROMO = "/api/v1/expert_promos"
        const val CREATE_PROMO_CODE = "/api/v1/create_promo_code"
        const val UPDATE_PROMO_STATUS = "/api/v1/update_active_status"
        const val GET_PROMOS = "/api/v1/get_promos"
        const val DELETE_PROMO = "/api/v1/delete_promo"
        const val UPDATE_PROMO = "/api/v1/update_promo_code"
        const val PREAPPLY_PROMOS = "/api/v1/get_auto_apply"
        const val PROMO_APPLIED = "/api/v1/apply_promo"
        const val GET_FAVOURITE = "/api/v1/get_favorite_listings"
        const val UPDATE_FAVOURITE = "/api/v1/update_favorite_listings"
        const val GET_POST_COMMENTS = "/api/v1/feed_comments"
        const val POST_COMMENT = "/api/v1/add_comment"
        const val VIEW_ALL_COMMENT = "/api/v1/get_all_comments"
        /**
         * This value is identical to POST_COMMENT, so both constants address one endpoint, and a
         * change to that path has to be made in both places.
         */
        const val POST_REVIEW = "/api/v1/add_comment"
        const val POST_FEED_COMMENT = "/api/v1/add_feed_comment"
        const val DELETE_COMMENT = "/api/v1/delete_comment"
        const val DELETE_PAYOUT_CONNECT = "api/v1/delete_payout_account"
        const val DELETE_SESSION = "/api/v1/delete_session"
        const val DELETE_COMMENT_TYPE1 = "/api/v1/upsert_booking_rating"
        const val LISTING_SLOTS = "/api/v1/get_listings_slots"
        const val EDIT_POST_COMMENT = "/api/v1/update_feed_comment"
        const val DELETE_POST_COMMENT = "/api/v1/feed_comment"
        const val GET_COURSES = "api/v1/my_courses"
        const val GET_COURSES_DETAIL = "api/v1/course_detail"
        const val SESSION_CATEGORY = "api/v1/session_categories"
        const val COURSE_CATEGORY = "api/v1/course_categories"
        const val COURSE_LANGUAGE = "api/v1/course_languages"
        const val CREATE_SESSION = "api/v1/create_group_session"
        const val UPDATE_SESSION = "api/v1/update_group_session"
        const val EDIT_COURSE = "api/v1/edit_course"
        const val PUBLISH_COURSE = "api/v1/toggle_publish"
        const val COURSE_COMMENT = "api/v1/course_comments"
        const val COURSE_COMMENT_DELETE = "api/v1/remove_course_comment"
        const val LOGIN_VIA_PERSON_ID = "api/v1/login_expert_via_person_id"
        const val PAYPAL_CONNECT = "api/v1/add_paypal_account"
        const val PAYOUT_ACCOUNTS = "api/v1/expert_payout_accounts"
        const val EXPERT_PAYOUTS = "api/v1/expert_payouts"
        const val ADD_EMAILS = "api/v1/add_expert_email"
        const val GET_EMAILS = "api/v1/get_expert_emails"
        const val CHECK_EMAIL = "api/v1/check_expert_email"
        const val SEND_FEEDBACK = "api/v1/send_feedback"
        const val GET_PROMO_LISTING = "/api/v1/listing_promos_data"
        const val GET_PROMO_COURSES = "/api/v1/courses_promos_data"
        const val MARK_NOTIFICATION = "/api/v1/mark_notification_read_expert"
        const val FACEBOOK_CONNECT_LINK = "/api/v1/connect_facebook_link"
        const val SELLER_SECURITY_FEEDBACK = "/api/v1/seller_security_feedback"
        const val GET_SECURITY_TRANSACTIONS = "/api/v1/security_transactions"
        const val TOOKAN_DELIVERY_CHARGE = "/api/v1/tookan_delivery_charge"
        const val UPDATE_WORKING_HOURS = "api/v1/expert_update_working_slots"
        const val GET_WORKING_HOURS = "api/v1/expert_get_working_slotsv2"
        const val CHECK_SLOT_ENABLE = "api/v1/allow_slot_mark"
        const val FEED_POST = "api/v1/add_post"
        const val UPDATE_FEED_POST = "api/v1/update_post"
        const val CHECK_OUT = "api/v1/checkout"
        const val ADD_STRIPE_ACCOUNT = "api/v1/add_stripe_account"
        const val STRIPE_UPDATE_LINK = "api/v1/stripe_update_link"
        const val GET_CALENDER_BOOKING = "/api/v1/get_calender_bookings"
        const val REFRESH_STRIPE_LINK = "api/v1/refresh_stripe_link"
        const val ADD_RAZORPAY_ACCOUNT = "api/v1/add_razorpay_account"
        const val CHECK_POLICIES = "/api/v1/check_policies"
        const val DELETE_POST = "api/v1/delete_post"
        /**
         * This path and the next start from the host root and carry no api/v1 segment; they do not
         * name a host, so they form a working address only when joined to a base URL for a host
         * that serves the maps place endpoints.
         */
        const val GOOGLE_PLACE_DETAILS_API = "/maps/api/place/details/json"
        const val GOOGLE_AUTOCOMPLETE_API = "/maps/api/place/autocomplete/json"
        const val ADD_PAYFAST_ACCOUNT = "/api/v1/add_payfast_account"
        const val ADD_PAGAR_ACCOUNT = "api/v1/add_pagar_account"
        const val ESCROW_PAYMENT = "/api/v1/escrow_payment"
        const val RAZORPAY_PAYMENT_DONE = "/api/v1/razorpay_payment"
        const val DELETE_EMAIl = "api/v1/delete_email"
        const val GET_APP_CONFIG = "api/v1/expert_app_config"
        const val RESCHEDULE = "/api/v1/reschedule_appointment_expert"
        const val MARK_AS_COMPLETE_DISPUTE = "/api/v1/mark_as_complete_dispute"
        const val ACCEPT_RESCHEDULE = "/api/v1/accept_reschedule_request_expert"
        const val REJECT_RESCHEDULE = "/api/v1/reject_reschedule_request_expert"
        const val MESSAGE_DETAIL = "/api/v1/msg_detail"
        const val CANCEL_BOOKING = "/api/v1/cancel_booking"
        const val RAZORPAY_TRANSACTIONS = "/api/v1/razorpay_link"
        /**
         * This path carries a locale segment and an app_pages prefix instead of api/v1, so it
         * points outside the versioned API tree that the other paths follow.
         */
        const val ESCROW_TRANSACTIONS = "/en/app_pages/create_escrow_transactions"
        const val UPDATE_CURRENCY = "/api/v1/update_work_currency"
        const val GET_CURRENCY = "/api/v1/get_avl_currencies"
        const val UPDATE_SEND_NOTIFICATION = "api/v1/update_send_notification"
        const val LISTING_FEEDS = "/api/v1/feeds_listings"
        const val GET_NOTIFICATION = "/api/v1/get_expert_notifications"
        const val CLEAR_NOTIFICATION = "/api/v1/delete_expert_notifications"
        const val DAILY_TOGGLE = "/api/v1/update_daily_appointment_settings"
        const val ZOOM_TOGGLE = "/api/v1/update_appointment_settings"
        const val FEEDBACK = "/api/v1/feedback"
        const val FB_LOGIN = "/api/v1/fb_login"
        const val MERCHANT_SUBSCRIBE = "/api/v1/get_person_token"
        const val GENERATE_TOKEN = "/api/v1/generate_token"
        const val MARK_EXPERT_ENTRY = "api/v1/mark_expert_entry"
        const val MY_LISTINGS = "api/v1/my_listings"
        const val MARK_AS_READ = "/api/v1/mark_as_read"
        const val ACCEPT_REJECT_PAYMENT = "/api/v1/accept_reject_payment"
        const val GET_OSIGU_LINK = "/api/v1/get_osigu_temporal_id"
        /**
         * URL paths are case-sensitive under RFC 3986, so the camel-case spelling here, as in
         * messageTrail and sendMessage, must be kept exactly as written.
         */
        const val ORDER_DETAILS = "/api/v1/orderDetails"
    }
}
