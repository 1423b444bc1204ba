/*
 * Groups the string keys and integer codes shared across the app into nested interfaces, each
 * holding its constants in a companion object so callers read them as Keys.Prefs.ACCESS_TOKEN
 * without creating any object. Prefs and Extras name stored or passed values by string, while the
 * remaining interfaces map categories such as payout methods, unit types, room types or screens to
 * the codes other code compares against. Most entries are compile-time constants, inlined at each
 * use, so changing one changes the key itself, and anything already saved under the old string is
 * not read back under the new one. A few entries are plain val or var; the var ones are
 * process-wide mutable state seen by every reader.
 */
package com.valvovo.merchant.appdata

/**
 * Declares no members of its own and is used here only as a namespace for the nested interfaces
 * below.
 */
interface Keys {

    /**
     * Each key string must be unique within this group, because two constants with the same text
     * would read and write the same entry.
     */
    interface Prefs {

        companion object {

            const val USER_ADDRESS: String = "user_address"
            const val SEARCHED_LATITUDE: String = "searched_latitude"
            const val SEARCHED_LONGITUDE: String = "searched_longitude"
            const val SEARCHED_ADDRESS: String = "searched_address"
            const val UPDATED_ADDRESS: String = "updated_address"
            const val SIGN_UP_DATA: String = "sign_up_data"
            const val LATITUDE: String = "latitude"
            const val LONGITUDE: String = "longitude"
            /**
             * The stored text differs from the constant name, so code must use the constant rather
             * than a string built from the name.
             */
            const val SCREEN_TYPE: String = "profileScreenOpen"
            const val ACCESS_TOKEN: String = "access_token"
            const val SESSION_TOKEN: String = "session_token"
            /**
             * Kept apart from CURRENCY_SYMBOL below by a different string, so the changed flag and
             * the symbol itself are separate entries.
             */
            const val CURRENCY_SYMBOL_CHANGED: String = "currency_symbol_change"
            const val COURSE_DATA_CHANGED: String = "course_data_change"
            const val CURRENCY_SYMBOL: String = "currency_symbol"
            const val CURRENCY: String = "currency"
            const val LANGUAGE_NAME: String = "language_name"
            const val LANGUAGE: String = "language"
            const val APP_MODE: String = "app_mode"
            const val BLOCKED_DATES: String = "blocked_dates"
            const val LIST_OF_START_TIME: String = "list_of_start_time"
            const val LIST_OF_IMAGES: String = "list_of_images"
            const val POSTED_LIST_OF_IMAGES: String = "posted_list_of_images"
            const val PROFILE_IMAGE_PATH: String = "profile_image_path"
            const val DEVICE_TOKEN: String = "device_token"

            const val COMMENT_ID: String = "comment_id"
            const val COMMENT_COUNT: String = "comment_count"

            const val PERSON_ID: String = "person_id"
            const val PROMOCODE: String = "promocode"
            const val SELECTED_PRODUCT_LIST: String = "selected_product_list"
            const val CHECKOUT_CUSTOM_FIELD: String = "checkout_custom_field"
            const val PERSON_CUSTOM_FIELD: String = "person_custom_field"
            const val CUSTOMER_DATA: String = "customer_data"
            const val FILE_UPLOAD_CONFIG: String = "file_upload_config"
            const val IMAGE_CONFIG: String = "image_config"
            const val APPLIED_FILTER_LIST: String = "applied_filter_list"
            const val ACTIVE_FILTER_LIST: String = "active_filter_list"
            /**
             * Key strings are case-sensitive, so the mixed-case text here has to be matched
             * exactly by any code that reads it.
             */
            const val APPLIED_FILTER_MODEL: String = "applied_filter_MODEL"
            const val COMMUNITY_ID: String = "community_id"
            const val HIPPO_ID: String = "hippo_id"
            const val IS_CHECKOUT_SCREEN: String = "is_checkout_screen"
            const val REQUEST_CODE: String = "requestCode"
            const val APP_DATA = "app_data"
            const val ZOOM_TOGGLE = "zoomtoggle"
            const val DAILY_TOGGLE = "dailytoggle"
            const val PREAPPLYPROMOCODE = "preapplypromocode"

            /**
             * PREAPPLYPROMOVALUE and HIDDENPROMOVALUE, like the two code keys around them, hold
             * four different strings, so each of the four is its own entry even though the names
             * look alike.
             */
            const val PREAPPLYPROMOVALUE = "prepromovalue"


            const val HIDDENPROMOVALUE = "promopreapllyvalue"

            const val HIDDENPROMOCODE = "hideeenpromocode"


            const val BANNERREDIRECTURL = "bannerredirecturl"
            const val BANNERURL = "bannerurl"
            const val CUSTOMER_PROFILE_DATA = "customer_profile_data"
            const val DEVICE_TYPE = "app_device_type"


            const val HASSUBSCRIPTIONS = "hassubcriptions"

            const val TUTORIAL_DATA = "tutorial_data"
            const val PROFILE_TUTORIAL_DATA = "profile_tutorial"
            const val HOME_TUTORIAL_DATA = "home_tutorial_data"
        }
    }

    /**
     * A separate namespace from Prefs; COMMENTID here and Prefs.COMMENT_ID hold the same text, so
     * they are interchangeable wherever only the string is compared.
     */
    interface Extras {

        companion object {

            const val MESSAGE = "message"
            const val PRODUCT_DETAIL = "product_detail"
            const val NOTIFICATION_DATA = "notification_data"

            const val LAT = "lat"
            const val LANG = "lang"
            const val USERNAME = "username"
            const val EMAIL = "email"
            const val ADDRESS = "address"
            const val COUNTRY_CODE = "code"
            const val PHONE_NUMBER = "phone_no"
            const val PRODUCT_ID = "product_id"
            const val COURSE_ID = "Course_id"
            const val CUSTOMER_NAME = "customer_name"
            const val ORDER_ID = "order_id"
            const val TRANSACTION_ID = "transaction_id"
            const val AVG_RATING = "avg_rarting"
            const val REVIEW_COUNT = "review_count"
            const val COMMENTID = "comment_id"
            const val DESCRIPTION = "description"
            const val Category = "Category"
            const val Locations = "Location"
            const val ALLCOMMENTS = "commentData"
            const val IS_BACKTO_SCREEN = "is_back_sm_screen"
            const val COURSE_DATA = "Course_data"
            const val IMAGE_LINK = "image_link"
            const val IMAGE_PATH = "image_path"
            const val IS_FROM_INBOX = "is_from_inbox"
            const val IS_EDIT_LISTING = "is_edit_listing"

            const val BOOKING_ID = "booking_id"
            const val SUCCESS_MESSAGE = "success_message"
            const val PICKUP_DATA = "pickup_data"

            const val DELIVERY_DATA = "delivery_data"


            const val CURRENCY = "currency"

            /**
             * An integer rather than a string key; as a request code it has to differ from the
             * other request code in this group, 111, for callers to tell the two results apart.
             */
            const val PICKER_REQUEST_CODE = 132

            const val ALL_IMAGE_MAP_DATA = "all_image_map_data"
            const val IS_PAYMENT_DONE = "is_payment_done"
            const val IS_CHECKOUT_ACTIVITY = "is_checkout_activity"
            const val FILTER_MAP_DATA = "filter_map_data"
            const val IS_SUB_CATEGORY = "is_sub_categories"

            const val SUB_CATEGORY = "sub_category"
            const val IS_SINGLE_IMAGE = "is_single_image"

            const val SUB_CATEGORY_DATA = "sub_category_data"
            const val CONVERSATION_ID = "conversation_id"
            const val CONVERSATION_NAME = "conversation_name"

            const val CATEGORY = "category"
            const val CATEGORY_DATA = "category_data"

            const val EDIT_LISTING = "edit_listing"
            const val EDIT_TASK = "edit_task"
            const val IS_LOGIN_FLOW = "is_login"
            const val DEEPLINKING = "deeplinking"
            /**
             * These three keys hold "location", "keyword_and_location" and "keyword", one per
             * search mode, so each mode is read under its own key.
             */
            const val ISSERACHLOCATION = "location"
            const val ISSEARCHKEYWORDANDLOCATION = "keyword_and_location"
            const val ISSEARCKEYWORD = "keyword"

            const val IS_PICKUP_TASK = "is_pickup_task"
            const val CheckIntent = "chekntent"
            const val IS_TNC = "isTNC"
            const val FRAGMENT = "fragment"
            const val IS_HOST_IMAGE = "is_host_image"
            const val RESCHEDULE = "reschedule"
            const val IS_POSTLISTINGLIST = "is_postlistinglist"
            /**
             * Integer kinds of promo code, 0 to 2, kept in the same group as the string keys; they
             * are compared as values, not used as keys.
             */
            const val PUBLICPROMO = 0
            const val PREAPPLYPROMO = 1
            const val HIDDENPROMO = 2
            const val LOGIN_BY = "login_type"
            const val IS_FROM_SIGNUP = "is_from_sign_up"
            const val PROMO_DATA = "promoData"
            const val FACEBOOK_CONNECTION_REQUEST_CODE = 111
            const val HEADER_WEBVIEW = "header_webview"
            const val URL_WEBVIEW = "url_webview"
            const val IS_SHOW_BOOKING_SUMMARY = "is_show_booking_summary"
            const val IS_EDIT = "isEdit"
            const val IS_FROM_HOME = "is_from_home"
            const val IS_FROM_POST_LISTING = "is_from_post_listing"
            const val IS_FILTER_APPLIED = "is_filter_applied"
            const val IS_FILTER_ACTIVITY = "is_filter_activity"

            const val BOOKING_TYPE = "booking_type"
            const val SIGNATURE_ID = "signature"
            const val VIDEO_PATH = "video_path"

            const val CATEGORY_ID = "category_id"
            const val LISTING_SHAPES = "listing_shape"

        }
    }

    /**
     * Integer marketplace codes 1 to 3; ALLTYPE has its own value, 3, and callers compare against
     * it like the other two.
     */
    interface MARKETPLACE_TYPE {
        companion object {
            const val CONSULT = 1
            const val COURSES = 2
            const val ALLTYPE = 3
        }
    }

    /**
     * Video source codes 0 to 2, read as plain integers by whatever compares them.
     */
    interface VIDEO_TYPE {
        companion object {
            const val YOUTUBE = 0
            const val OTHER = 1
            const val VIMEO_VIDEO = 2
        }
    }

    /**
     * Upper-case values; DeviceConst.LOGIN_TYPE holds the same text as BY_EMAIL.
     */
    interface LOGINTYPE {
        companion object {
            const val BY_EMAIL = "EMAIL"
            const val BY_OTP = "OTP"
        }
    }

    /**
     * APP_TYPE, HIPPO_SERVER and COMMUNITY_ID are var, so any code can reassign them at runtime
     * and every later reader in the process sees the new value; the defaults shown hold until
     * then.
     */
    interface DeviceConst {
        companion object {
            var APP_TYPE = 2
            var HIPPO_SERVER = "live"
            var COMMUNITY_ID = "6022"
            /**
             * Same text as LOGINTYPE.BY_EMAIL, so comparing against either constant gives the same
             * result.
             */
            const val LOGIN_TYPE = "EMAIL"
            const val DEVICE_TYPE = "ANDROID"
        }
    }

    /**
     * Lower-case string identifiers for disbursement kinds, matched exactly when compared.
     */
    interface Disbursement {
        companion object {
            const val WIRE_TRANSFER = "wire_transfer"
            const val ACH = "ach"
            const val WIRE_TRANSFER_INTERNATIONAL = "wire_transfer_international"
        }
    }

    /**
     * Declared as val, not const, so each read goes through the companion's getter instead of
     * being inlined; the ids are not contiguous, so callers should compare against the names
     * rather than assume a range.
     */
    interface PAYOUT_METHOD {
        companion object {
            val STRIPE = 3
            val RAZORPAY = 1
            val PAYPAL = 7
            val PAYFAST = 8
            val JAZZCASH = 25
            val PAGAR = 13
        }
    }

    /**
     * A mutable shared value starting at 0; whatever is assigned last is what every reader gets.
     */
    interface COLOR {
        companion object {
            var colorCode = 0
        }
    }

    /**
     * DAY_TIME holds "dateTime", the same text as PaymentMethod.DAY_TIME, so a string check cannot
     * tell which group a value came from.
     */
    interface UnitType {
        companion object {
            const val UNIT = "unit"
            const val HOUR = "hour"
            const val DAYS = "day"
            const val WEEK = "week"
            const val MONTH = "month"
            const val CUSTOM = "custom"
            const val DAY_TIME = "dateTime"
            const val NIGHT = "night"
        }
    }

    /**
     * PAYPAL is upper case while the others are lower case; string comparisons are case-sensitive,
     * so incoming values must match each constant's exact casing.
     */
    interface PaymentMethod {
        companion object {
            const val PAYPAL = "PAYPAL"
            const val RAZORPAY = "razorpay"
            const val ESCROW = "escrow"
            const val DAY_TIME = "dateTime"
            const val STRIPE = "stripe"

        }
    }

    /**
     * Two delivery modes as lower-case strings, compared by exact text.
     */
    interface DeliveryMethod {
        companion object {
            const val PICKUP = "pickup"
            const val DELIVERY = "delivery"

        }
    }


    /**
     * Plain val integer codes 0 to 3, read through the companion getter like PAYOUT_METHOD.
     */
    interface SERVICE_TYPE {
        companion object {
            val INSTANT = 0
            val SCHEDULE_AND_INSTANT = 1
            val SESSION_AND_INSTANT = 2
            val SCHDULE_AND_SESSION = 3
        }
    }

   /**
    * Only one notification code is declared, with the value 1.
    */
   interface NotificationType {
       companion object {
           const val HIPPO_NOTIFICATION = 1
       }
    }

    interface BookingTense {
        companion object {
            const val PAST = 0
            const val VIEWER = 1
            const val ONGOING = 1
            const val UPCOMING = 2
        }
    }


    /**
     * Room codes 1 to 4, one per call room kind, compared as plain integers.
     */
    interface ROOM_TYPE {
        companion object {
            const val HIPPO = 1
            const val ZOOM = 2
            const val DAILY = 3
            const val GOOGLE_MEET = 4

        }
    }

    /**
     * Screen codes run 0 to 28 in steps of one and PROMOCODE is 66; every value is distinct, so
     * each code picks out a single screen.
     */
    interface SCREEN_TYPES {
        companion object {
            val BUILD_CONFIG = 0
            val EDIT_SCREEN = 1
            val PAYMENT = 2
            val SUBSCRIPTION = 3
            val ACCOUNT = 4
            val MYLISTING = 5
            val FILTER_RESULT = 6
            val WORKING_HOURS = 7
            val SESSIONS = 8
            val SESSIONS_DETAIL = 9
            val FEED_POST = 10
            val FEED_DETAIL = 11
            val OTP_VERIFICATION = 12
            val SUBSCRIPTION_PLAN = 13
            val SUBSCRIPTION_BUY = 14
            val PAYOUT = 15
            val COURSES = 16
            val COURSE_DETAIL = 17
            val COURSE_EDIT = 18
            val COURSE_LANGUAGE = 19
            val CURRENCY = 20
            val ADD_VIDEO = 21
            val ADD_PROMO = 22
            val MY_PACKAGES = 23
            val SCHEDULE = 24
            val BOOKING_DETAIL = 25
            val PACKAGES_SUBSCRIBERS = 26
            val GROUP_SESSIONS = 27
            val SESSION_EDIT = 28
            val PROMOCODE = 66
        }
    }

    /**
     * Numbered Monday 1 to Sunday 7, the same as DayOfWeek.getValue() in java.time, but not
     * java.util.Calendar, where SUNDAY is 1 and MONDAY is 2; a Calendar Monday (2) therefore has
     * to be shifted to 1 here, and a Calendar Sunday (1) to 7.
     */
    interface CalendarDays
    {
        companion object {
           const val MONDAY=1
            const val TUESDAY = 2
            const val WEDNESDAY = 3
            const val THURSDAY = 4
            const val FRIDAY = 5
            const val SATURDAY = 6
            const val SUNDAY = 7
        }
    }


    /**
     * Status strings compared by exact text; Pending and Rejected carry an approval prefix while
     * Approved does not.
     */
    interface ListingStatus {
        companion object {
            const val Pending = "approval_pending"
            const val Rejected = "approval_rejected"
            const val Approved = "approved"
        }
    }

    /**
     * Call kinds as integers, 1 for video and 2 for audio.
     */
    interface CALLTYPE {
        companion object {
            const val VIDEO_CALL = 1
            const val AUDION_CALL = 2
        }

    }

}
