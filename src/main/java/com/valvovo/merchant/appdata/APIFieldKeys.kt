/*
 * Holds the string keys the app uses to name request fields and, for constants whose names begin
 * HEADER_, header names, all as constants in one interface's companion object. No methods are
 * present. Each entry is a `const val` String, so Kotlin copies its text into every place that
 * uses it, and code compiled against an older value keeps that old text until it is rebuilt.
 * Several constants share the same text: REQ_EMAIL and EMAIL are both "email", so two names can
 * reach one field, and editing the value under one name leaves the other name unchanged. The
 * grouping comments only sort the constants; no code links the values under one heading.
 */
package com.valvovo.merchant.appdata

/**
 * The interface declares no abstract members, so the companion object below is its whole content,
 * and implementing it gives a class no methods.
 */
interface APIFieldKeys {
    /**
     * Members are reached as APIFieldKeys.NAME; because each one is const, every use compiles to
     * the literal text and never touches a companion instance at runtime.
     */
    companion object {
        /**
         * Same text as EMAIL in the profile group, so either constant gives the key "email".
         */
        const val REQ_EMAIL = "email"
        const val REQ_PASSWORD = "password"
        const val REQ_OTP = "otp"
        const val REQ_MESSAGE = "message"
        const val REQ_CHANNEL = "channel"
        const val REQ_INPUT = "input"
        const val REQ_DEVICE_TOKEN = "device_token"
        const val REQ_DEVICE_TYPE = "device_type"
        const val REQ_IS_ACTIVE = "is_active"
        const val REQ_CUSTOMER_DATA = "customer_data"
        const val REQ_CUSTOMER = "customer"
        const val REQ_BUCKET_URL = "bucket_url"
        const val REQ_BUCKET_NAME = "bucket_name"
        const val REQ_KEY = "key"
        /**
         * This value is mixed case with no underscores, unlike most values here; Kotlin string
         * equality and map lookups are case-sensitive, so it matches only a key spelled exactly
         * this way.
         */
        const val REQ_AWS_ACCESS_KEY_ID = "AWSAccessKeyId"
        const val REQ_AWS_SECRET_ACCESS_KEY = "aws_secret_access_key"
        const val REQ_ACL = "acl"
        const val REQ_SUCCESS_ACTION_STATUS = "success_action_status"
        const val REQ_SIGNATURE = "signature"
        const val REQ_POLICY = "policy"
        /**
         * All upper case with a hyphen, unlike the snake_case values around it; a case-sensitive
         * lookup for "content-type" would not find it.
         */
        const val REQ_CONTENT_TYPE = "CONTENT-TYPE"
        const val REQ_FILE = "file"

        // App Version Related Fields
        const val APP_VERSION = "version"
        const val APP_DISPLAY_NAME = "display_name"
        const val APP_IS_EXPETR = "expert_signup"

        // Slots(Expert Time Slots)

        const val REQ_EXPERT = "expert"
        const val REQ_LISTING_TIMEZONE = "listing_avl_timezone"
        /**
         * REQ_SLOT_INTERVAL and SLOT_INTERVAL hold the same "slot_interval" text, and
         * REQ_WORK_OFFSET and WORK_OFFSET both hold "work_offset", so changing one constant of a
         * pair leaves the other as it was.
         */
        const val REQ_SLOT_INTERVAL = "slot_interval"
        const val REQ_WORK_OFFSET = "work_offset"

        const val REQ_START_TIME = "start_time"
        const val REQ_END_TIME = "end_time"
        const val REQ_IS_FREE = "is_free"
        const val REQ_START_ON = "start_on"
        const val REQ_ENDS_ON = "end_on"
        const val REQ_ENABLE = "enabled"
        /**
         * FROM and TILL carry no REQ_ prefix, but they are plain strings like every other entry
         * here.
         */
        const val FROM = "from"
        const val TILL = "till"
        const val TIMEZONE_ADDR = "timezone_abbr"
        const val TIMEZONE_ADDR_ID = "timezone_abbr_id"


        const val REQ_VALUES= "values"
        const val REQ_DATE= "date"

        const val REQ_SESSION_CATEGORY_ID= "session_category_id"

        // File Name
        const val REQ_FILENAME = "filename"
        const val REQ_PATH = "path"


        // Profile
        const val REQ_USERNAME = "username"
        const val REQ_FB_ID = "fb_id"
        /**
         * Duplicates REQ_EMAIL; code that compares keys sees no difference between the two.
         */
        const val EMAIL = "email"
        const val MOBILE = "mobile"
        const val REQ_PHONE = "phone"
        const val REQ_ADDRESS = "address"
        const val REQ_GOOGLE_ADDRESS = "google_address"
        const val REQ_FOR_PROFILE = "for_profile"
        const val REQ_CONSENT = "consent"

        //FEED
        const val REQ_FEED = "feed"
        const val REQ_CATEGORY_IDS = "category_ids"
        const val REQ_URLS = "image_urls"
        const val REQ_VIDEOS = "feed_videos"
        const val REQ_VIDEO_PATH = "video_url"
        const val REQ_VIDEO_THUMBNAIL = "thumbnail_url"
        const val REQ_FEED_ID = "feed_id"
        const val REQ_LISTING_IMAGES = "listing_images"
        const val REQ_LISTING_VIDEO = "listing_videos"
        const val REQ_ORDER_BY = "order_by"
        /**
         * The value is "message_type", so any code using this constant reads or writes that key,
         * whatever the constant's name suggests.
         */
        const val REQIMAGETYPE = "message_type"


        // LISTINGS
        const val REQ_SEARCH_TEXT = "search_text"
        const val REQ_LATITUDE = "latitude"
        const val REQ_LONGITUDE = "longitude"
        const val REQ_PLACE_ID = "placeid"
        const val REQ_DISTANCE = "distance"
        const val REQ_KIND = "kind"
        const val REQ_PAGE = "page"
        /**
         * REQ_COURSE_CATEGORY also holds "category_id", so course and listing code that use
         * different names still address the same key.
         */
        const val REQ_CATEGORY_ID = "category_id"
        const val REQ_LISTING_SHAPE_ID = "listing_shape_id"
        /**
         * Differs from REQ_LISTING_SHAPE_ID only by a trailing "s", so choosing the wrong one of
         * the two names produces a different key.
         */
        const val REQ_LISTING_SHAPE_IDS = "listing_shape_ids"
        const val REQ_SEND_TO_SOCIAL = "send_to_social"
        const val REQ_PRICE_MIN = "price_min"
        const val REQ_PRICE_MAX = "price_max"
        const val REQ_DIS_PRICE = "discount_price"
        /**
         * AVAILABLEQUANTITY and INVENTORYENABLED in the payout group repeat this text and the next
         * line's text exactly.
         */
        const val REQ_AVAILABLE_QUANTITY = "available_quantity"
        const val REQ_INVENTORY_ENABLED = "inventory_enabled"
        const val REQ_PHONE_NUMBER = "phone_number"
        const val REQ_CONTRACT_AGREED = "contract_agreed"
        const val REQ_ENROLL_BEFORE = "enroll_before"
        const val REQ_LISTING = "listing"
        const val REQ_LISTING_ID = "listing_id"
        const val REQ_DELIVERY_METHODS = "delivery_methods"
        const val REQ_QUANTITY = "quantity"
        const val REQ_IMAGE = "image"
        const val REQ_DESCRIPTION = "description"
        const val REQ_VIEWER = "viewer"
        const val REQ_LOCATION = "location"
        const val REQ_NAME = "name"
        /**
         * REQ_COURSE_FEE is also "price", as REQ_COURSE_TITLE is "title" like REQ_TITLE.
         */
        const val REQ_PRICE = "price"
        const val REQ_UNIT_TYPE = "unit_type"
        const val REQ_SHIPPING_PRICE = "shipping_price"
        const val REQ_SHIPPING_PRICE_ADDITIONAL = "shipping_price_additional"
        const val REQ_PHONE_NO = "phone_no"
        const val REQ_LIMIT = "limit"
        const val REQ_OFFSET = "offset"
        const val REQ_RADIUS = "radius"
        const val REQ_IS_SIGNUP_FLOW = "is_signup_flow"
        const val REQ_PAYMENT_TYPE = "payment_type"
        const val REQ_DELIVERY = "delivery"
        const val REQ_DELIVERY_ADDRESS = "delivery_address"
        const val REQ_DELIVERY_LATITUDE = "delivery_latitude"
        const val REQ_DELIVERY_LONGITUDE = "delivery_longitude"
        const val REQ_PICKUP_LATITUDE = "pickup_latitude"
        const val REQ_PICKUP_LONGITUDE = "pickup_longitude"
        /**
         * REQ_PROMO_NAME holds the same "promo_code" text, while REQ_CURRENTPROMO_CODE is a
         * separate "current_promo_code" key.
         */
        const val REQ_PROMO_CODE = "promo_code"
        const val REQ_SECURITY_DOPOSIT = "security_deposit"
        const val REQ_VIEWPORT = "viewport"
        const val REQ_FEEDBACK = "feedback"
        const val REQ_FOLLOE_STATUS = "author_follow_status"
        const val REQ_TYPE = "type"
        const val REQ_STATUS = "status"
        const val REQ_ORDER = "order"
        const val REQ_SEND_NOTIFICATION = "send_notifications"
        const val REQ_PERSON_ID = "person_id"
        /**
         * REQ_PROMO_ID also resolves to "id".
         */
        const val REQ_ID = "id"
        const val REQ_PHONE_VERIFIED = "phone_verified"
        const val REQ_CURRENCY = "currency"
        const val REQ_REQUEST_TYPE = "request_type"
        const val REQ_TRANSACTION_ID = "transaction_id"
        const val REQ_SELECTED_OPTION_IDS = "selected_option_ids"

        const val REQ_OTP_SECRET = "otp_secret"
        const val REQ_ACCOUNT_HOLDER_NAME = "account_holder_name"
        const val REQ_ACCOUNT_HOLDER_TYPE = "account_holder_type"
        const val CANCEL_REASON = "cancel_reason"

        // GET and POST Listing Related Fields

        const val REQ_FIELDS = "fields"
        const val REQ_CUSTOM_FIELDS = "custom_fields"
        const val REQ_CHECKOUT_FIELD = "checkout_fields"
        const val REQ_DELIVERY_CHARGE = "delivery_charge"
        const val REQ_TITLE = "title"
        const val REQ_DATE_PRICE = "datetime_price"
        const val REQ_SESSION_COUNT = "sessions_count"
        const val REQ_SESSIONS_ALLOWED = "sessions_allowed"
        const val REQ_PROMO = "promo"
        const val REQ_APPOINTMENTS_COUNT = "appointments_count"
        const val REQ_APPOINTMENT_ENABLE = "appointment_enabled"
        const val REQ_SESSION_ENABLE = "session_enabled"
        const val REQ_COURSES_ENABLE = "course_enabled"
        const val REQ_DEMO_ENABLE = "demo_enabled"
        const val REQ_PR_PAYMENT_ENABLE = "pre_payment_enabled"
        /**
         * The value is "enable", one letter short of REQ_ENABLE's "enabled", so the two constants
         * cannot be swapped.
         */
        const val REQFAVBOOL = "enable"

        // Booking
        const val REQ_APPOINTMENTS_ALLOWED = "appointments_allowed"
        const val REQ_DEMO_DURATION = "demo_duration"
        const val REQ_CUSTOM_PRICE_ENABLE = "custom_slot_pricing_enabled"
        const val REQ_CUSTOM_PRICE = "custom_slot_pricings"
        const val REQ_SESSION = "session"
        const val REQ_BLOCKED_DATES = "blocked_dates"
        const val REQ_START_DATE = "start_date"
        const val REQ_END_DATE = "end_date"
        const val REQ_UNIT = "unit"
        const val REQ_DURATION = "duration"
        const val REQ_ORIGIN = "origin"
        const val REQ_PACKAGE_ID = "package_id"
        const val REQ_PACKAGE_TYPE = "package_type"
        /**
         * These three values equal "date_value" followed by REQ_1i, REQ_2i and REQ_3i, so joining
         * "date_value" with REQ_1i gives exactly REQ_DATE_VALUE_1.
         */
        const val REQ_DATE_VALUE_1 = "date_value(1i)"
        const val REQ_DATE_VALUE_2 = "date_value(2i)"
        const val REQ_DATE_VALUE_3 = "date_value(3i)"
        const val REQ_RESCHEDULE_APPOINTMENT_ID = "reschedule_appointment_id"

        // Payout and bank account
        const val BUSINESS_NAME = "business_name"
        const val BUSINESS_TYPE = "business_type"
        const val BENEFICIARY_NAME = "beneficiary_name"
        const val ACCOUNNT_NUMBER = "account_number"
        const val BANK_CODE = "bank_code"
        const val ACCOUNNT_TYPE = "account_type"
        const val IFSC_CODE = "ifsc_code"
        const val ROUTING_NUMBER = "routing_number"
        const val ACCOUNT = "account"
        const val AGENCY = "agency"
        const val AGENCY_DV = "agency_dv"
        const val CONTA = "conta"
        const val CONTA_DV = "conta_dv"
        const val DOCUMENT_NUMBER = "document_number"
        const val PAYFAST_MERCHANT_ID = "payfast_merchant_id"
        const val AVAILABLEQUANTITY = "available_quantity"
        const val INVENTORYENABLED = "inventory_enabled"
        const val DESKTOP = "desktop"
        /**
         * Same text as REQ_DEVICE_TYPE, while HEADER_DEVICE_TYPE uses the separate upper-case form
         * "DEVICETYPE".
         */
        const val DEVICE_TYPE = "device_type"
        /**
         * Header-named values here are upper case, such as "DEVICE_INFO" and "LOCALE". REQ_LOCALE
         * holds a separate lower-case "locale" key.
         */
        const val HEADER_DEVICE_INFO = "DEVICE_INFO"
        const val HEADER_LOCALE = "LOCALE"


        //BookingONE
        const val ROOM_TYPE = "room_type"
        /**
         * The text is "cool_name", which does not repeat the constant's name, so searching for the
         * key text will not turn up this name.
         */
        const val COMPANY_NAME = "cool_name"

        //BookingTwo
        const val REQ_3i = "(3i)"
        const val REQ_2i = "(2i)"
        const val REQ_1i = "(1i)"
        const val REQ_DATE_RNAGEFOR_DATETIME = "dateRangeForDateTime"
        const val REQ_TENSE = "tense"
        const val REQ_CURRENTPROMO_CODE = "current_promo_code"

        //BookingThree
        const val REQ_SPCIALIZATION = "specialization"
        const val REQ_GRADE = "grade"
        const val WEEK_DAY = "week_day"
        const val SLOTS = "slots"
        const val SLOT_INTERVAL = "slot_interval"
        const val WORK_OFFSET = "work_offset"


        //checkout
        const val FOR_CHECKOUT_FIELDS = "for_checkout_fields"
        const val REQ_PER_HOUR = "per_hour"

        //NOtification
        const val REQ_TO_TOOKAN = "send_to_tookan"
        const val REQ_SESSION_ID = "session_id"

        //PROFILE
        const val REQ_LOCALE = "locale"

        //REQUEST
        const val HEADER_SESSION_TOKEN = "SESSIONTOKEN"
        const val HEADER_DEVICE_TYPE = "DEVICETYPE"
        const val HEADER_DEVICE_TOKEN = "DEVICETOKEN"
        const val REQ_SESSION_TOKEN = "session_token"
        const val REQ_OLD_PASSWORD = "old_password"
        const val REQ_NEW_PASSWORD = "new_password"
        const val REQ_TX_ID = "tx_id"
        const val REQ_STAR_COUNT = "star_count"
        const val REQ_SENDER_ID = "sender_id"
        const val REQ_TEXT = "text"
        const val REQ_CONVERSATION_ID = "conversation_id"
        const val REQ_FAMILY_NAME = "family_name"
        const val REQ_GIVEN_NAME = "given_name"
        /**
         * REQ_COMMENT further down holds the same "content" text, so a comment body and a content
         * field share one key.
         */
        const val REQ_CONTENT = "content"
        const val REQ_COMMENT_ID = "comment_id"
        const val REQ_COURSE_ID = "course_id"
        const val REQ_COMMUNITY_ID = "community_id"
        const val REQ_COMMENT = "content"
        const val REQ_CUSTOM_FIELD = "custom_field"

        //DB
        const val BUFFER_TIME = "buffer_time"


        // Course
        const val REQ_COURSE_IMAGE = "cover_picture_url"
        /**
         * Shares "title" with REQ_TITLE and "price" with REQ_PRICE, so course code and listing
         * code write the same keys.
         */
        const val REQ_COURSE_TITLE = "title"
        const val REQ_COURSE_SHORT_DESCRIPTION = "short_description"
        const val REQ_COURSE_LONG_DESCRIPTION = "long_description"
        const val REQ_COURSE_FEE = "price"
        const val REQ_COURSE_LANGUAGE = "language"
        const val REQ_COURSE_CATEGORY = "category_id"
        const val REQ_COURSE_CERTIFICATE = "certificate_included"

        //Custom Field
        const val REQ_TEXT_VALUES = "text_value"
        const val REQ_NUMERIC_VALUE = "numeric_value"
        const val REQ_CUSTOM_FIELD_ID = "custom_field_id"

        const val REQ_QUANTITY_SELECTOR = "quantity_selector"
        const val REQ_OSIGU_TAX_NUMBER = "tax_identification_number"
        const val REQ_OSIGU_MEDICAL_LIC_NO = "medical_license_number"
        const val REQ_OSIGU_PHYSICAL_ADDRESS = "physical_address"
        const val REQ_COURSE_COUNT = "course_count"

        // Booking two
        const val REQ_NAME_TK_KEY = "name_tr_key"
        const val REQ_SELECTOR_TK_KEY = "selector_tr_key"
        const val REQ_DATETIME_COMBINATION_PRICING = "datetime_combination_pricing_unit"
        /**
         * "custom_field_values_attributes" and "origin_loc_attributes" end in "_attributes",
         * unlike the shorter REQ_CUSTOM_FIELDS and REQ_ORIGIN keys.
         */
        const val REQ_CUSTOM_FIELD_VALUES_ATTRIBUTES = "custom_field_values_attributes"
        const val REQ_ORIGIN_LOC_ATTRIBUTES = "origin_loc_attributes"
        const val REQ_SHIPPING_ADDRESS_NAME = "shipping_address_name"
        const val REQ_SHIPPING_ADDRESS_STREET1 = "shipping_address_street1"
        const val REQ_SHIPPING_ADDRESS_STREET2 = "shipping_address_street2"
        const val REQ_SHIPPING_ADDRESS_CITY = "shipping_address_city"
        const val REQ_SHIPPING_ADDRESS_STATE_OR_PROVINCE = "shipping_address_state_or_province"
        const val REQ_SHIPPING_ADDRESS_POSTAL_CODE = "shipping_address_postal_code"
        const val REQ_SHIPPING_ADDRESS_COUNTRY_CODE = "shipping_address_country_code"

        /**
         * The promo constants reuse general key text: "id", "promo_code", "description",
         * "start_date", "end_date" and "category_ids" each also appear under an earlier constant.
         */
        const val REQ_PROMO_ID = "id"
        const val REQ_PROMO_FOR = "promo_for"
        const val REQ_PROMO_TYPE = "promo_type"
        const val REQ_PROMO_NAME = "promo_code"
        const val REQ_PROMO_DESCRIPTION = "description"
        const val REQ_PROMO_START_DATE = "start_date"
        const val REQ_PROMO_END_DATE = "end_date"
        /**
         * The value is "multiple_allowed_single_user", so this key is set by that text regardless
         * of how the constant is named.
         */
        const val REQ_PROMO_SINGLE_USER_ALLOWED = "multiple_allowed_single_user"
        const val REQ_PROMO_MIN_ORDER_AMOUNT = "min_order_value"
        const val REQ_PROMO_APPLICABLE_TYPE = "promo_applicable_type"
        /**
         * Same "category_ids" as REQ_CATEGORY_IDS in the feed group. Course promos use the
         * separate "course_category_ids" key.
         */
        const val REQ_PROMO_LISTING_CATEGORIES = "category_ids"
        const val REQ_PROMO_LISTINGS = "listing_ids"
        const val REQ_PROMO_MODE = "promo_mode"
        const val REQ_PROMO_DISCOUNT = "promo_value"
        const val REQ_PROMO_COURSE_CATEGORIES = "course_category_ids"
        const val REQ_PROMO_COURSES = "course_ids"
        const val REQ_PROMO_MAX_ALLOWED_USERS = "max_allowed_users"
        const val REQ_PROMO_MAX_ALLOWED_TIME_SINGLE_USER = "max_allowed_count_single_user"
        /**
         * The last constant. Like every value above it, it is a fixed compile-time string with no
         * checks or conversion applied.
         */
        const val REQ_PROMO_MAX_DISCOUNT_VALUE = "max_discount_value"
    }
}
