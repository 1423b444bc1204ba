/*
 * Gathers the app's shared constants under one interface, so callers reach them by nesting, as in
 * Constants.PaymentState.PAID or Constants.SEARCH_INTERVAL. Most groups are interfaces whose
 * companion objects hold plain string or int values that other code matches by value, so the
 * value, not the name, is what must agree between readers and writers. The enums add behaviour:
 * StatusDescription and ActionEvent map each constant to a string resource and resolve it through
 * a Context or Activity, while StatusDescription.CUSTOM returns text stored earlier by setMessage.
 * The only mutable state here is the message field that each StatusDescription constant carries.
 */
package com.valvovo.merchant.appdata

import android.app.Activity
import android.content.Context
import com.valvovo.merchant.R

interface Constants {

    companion object {

        /**
         * A root-relative path with no host part.
         */
        const val NO_IMAGE = "/images/original/missing.png"
        /**
         * The base ends in a question mark, so query pairs are appended straight after it, as in
         * base + "a=1&b=2".
         */
        const val GOOGLE_API_URL = "https://maps.googleapis.com/maps/api/geocode/json?"
        const val EMPTY_STRING = ""
        const val SEARCH_INTERVAL = 800

    }

    /**
     * Each constant resolves to user-facing text through getMessage. RUNTIME_ERROR and
     * UNKNOWN_ERROR_OCCURRED share one resource, so they read the same to the user but stay
     * distinct to code.
     */
    enum class StatusDescription(private val resourceId: Int) {
        /**
         * CUSTOM carries no resource. getMessage checks for -1 and returns the text stored by
         * setMessage instead.
         */
        CUSTOM(-1),
        NONE(R.string.empty),
        HTTP_ERROR(R.string.http_error),
        CONNECTION_REFUSED(R.string.connection_refused_error),
        SSL_HANDSHAKE_FAILED(R.string.ssl_handshake_error),
        NO_INTERNET(R.string.not_connected_to_internet_text),
        SOCKET_TIMED_OUT(R.string.remote_server_failed_error),
        CONNECTION_TIMED_OUT(R.string.connection_timed_out_error),
        NO_HTTP_RESPONSE(R.string.remote_server_could_not_respond),
        PARSING_ERROR(R.string.an_error_was_procured_while_parsing),
        RUNTIME_ERROR(R.string.an_unexpected_error_occurred),
        UNKNOWN_ERROR_OCCURRED(R.string.an_unexpected_error_occurred),
        CONNECTION_RESET_BY_PEER(R.string.connection_reset_error),
        UNEXPECTED_END_OF_STREAM(R.string.unexpected_end_stream);

        /**
         * An enum constant is a single instance, so every caller holding CUSTOM sees the same
         * text. A later setMessage replaces what an earlier one stored, and the field stays null
         * until the first call.
         */
        private var message: String? = null
        fun setMessage(message: String) {
            this.message = message
        }

        /**
         * A null context returns the fixed literal for every constant, CUSTOM included. With a
         * context, CUSTOM returns the stored message, which may be null. Every other constant
         * looks up its resource, so NO_INTERNET yields the text of not_connected_to_internet_text.
         */
        fun getMessage(context: Context?): String? {
            if (context == null) {
                return "Parsing Error";
            }
            return if (resourceId == -1) {
                message
            } else context.getString(resourceId);
        }
    }

    enum class AppStatus {
        IN_FOREGROUND,
        IN_BACKGROUND
    }

    /**
     * The extension values that have one include the leading dot, as ".log" does, unlike the bare
     * entries in Extensions. The extension field is internal, so it is visible only inside this
     * module.
     */
    enum class FileType(val directory: String, internal val extension: String) {
        LOG_FILE("logs", ".log"),
        IMAGE_FILE("snapshots", ""),
        GENERAL_FILE("public", ".txt"),
        PRIVATE_FILE("system", ".sys"),
        DOCUMENTS("Document", ""),
    }

    /**
     * These are plain Int codes rather than an enum, so any check on them compares numbers and 1,
     * 2 and 3 must stay distinct.
     */
    interface EditType {
        companion object {
            const val EDIT = 1
            const val CLOSE = 2
            const val DELETE = 3
        }
    }

    /**
     * The four RETRYING_TO_* constants share R.string.retrying, so getMessage shows the same text
     * for each of them.
     */
    enum class ActionEvent(private val message: Int) {
        NONE(R.string.empty),
        FAILED(R.string.failed_text),
        SUCCESSFUL(R.string.successful_text),
        LOADING(R.string.loading_text),
        UPLOADING(R.string.uploading),
        UPDATING(R.string.changing),
        DELETING(R.string.deleting),
        FAILED_TO_LOAD(R.string.failed_to_load),
        FAILED_TO_UPLOAD(R.string.failed_to_upload),
        FAILED_TO_UPDATE(R.string.failed_to_update),
        FAILED_TO_DELETE(R.string.failed_to_delete),
        RETRYING_TO_LOAD(R.string.retrying),
        RETRYING_TO_UPLOAD(R.string.retrying),
        RETRYING_TO_UPDATE(R.string.retrying),
        RETRYING_TO_DELETE(R.string.retrying),
        SUCCESSFULLY_LOADED(R.string.loaded),
        SUCCESSFULLY_UPLOADED(R.string.uploaded),
        SUCCESSFULLY_UPDATED(R.string.updated),
        SUCCESSFULLY_DELETED(R.string.deleted);

        val isIdle: Boolean
            get() = !this.isProcessing

        /**
         * True for the three write states UPLOADING, UPDATING and DELETING, and for the four
         * RETRYING_TO_* states. Every other constant, LOADING and all FAILED and SUCCESSFUL ones
         * included, is false here and so counts as idle in isIdle.
         */
        val isProcessing: Boolean
            get() = this == UPLOADING || this == UPDATING || this == DELETING || this == RETRYING_TO_LOAD || this == RETRYING_TO_UPLOAD || this == RETRYING_TO_UPDATE || this == RETRYING_TO_DELETE

        /**
         * Resolves through the activity's own resources, so a live Activity is needed.
         */
        fun getMessage(activity: Activity): String {
            return activity.getString(message)
        }
    }

    /**
     * These are key strings matched exactly, case included. WAS_TAPPED is camel case while the
     * rest are snake case, and any reader must use the same spelling.
     */
    interface PushConstant {
        companion object {
            const val NOTIFICATION_TYPE = "notification_type"
            const val CONVERSATION_ID = "conversation_id"
            const val NOTIFICATION_SENDER_ID = "notification_sender_id"
            const val SENDER_NAME = "sender_name"

            const val PARTICIPATION_ID = "participation_id"
            const val NOTIFICATION_TYPE_ID = "notification_type_id"

            const val STARTING_PAGE = "starting_page"

            const val WAS_TAPPED = "wasTapped"
            const val TITLE = "title"
            const val TEXT_MESSAGE = "text_message"
            const val SENDER_IMAGE = "sender_image"
        }
    }

    /**
     * The levels are ordered from 0 to 2, so a numeric comparison ranks LOW below BALANCED and
     * BALANCED below BEST.
     */
    interface LocationPriority {
        companion object {
            const val LOW = 0
            const val BALANCED = 1
            const val BEST = 2
        }
    }

    interface ExtraKeys {
        companion object {

            val REFRESH = "refresh_data"

        }
    }

    /**
     * Patterns use java.text.SimpleDateFormat syntax: hh is the 12-hour clock and pairs with the
     * aa marker, HH is the 24-hour clock. A time of 14:05 prints as "02:05 PM" with TIME_FORMAT_12
     * in an English locale, and as "14:05" with TIME_FORMAT_24.
     */
    interface DateFormat {
        companion object {
            const val STANDARD_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss"
            /**
             * The quotes make T and Z literal characters, so the pattern itself does not shift the
             * time to UTC. The formatter's time zone must be set to UTC for the trailing Z to
             * hold, and parsing reads the time in the formatter's own zone.
             */
            const val STANDARD_DATE_FORMAT_TZ = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"
            /**
             * MM and dd are zero-padded, so month 3 and day 7 print as "03, 07".
             */
            const val SHORT_DATE_FORMAT = "MM, dd"
            /**
             * This holds the same layout as DATE_FORMAT_RECURRENCE_TASK, but the two are separate
             * constants, so changing one leaves the other as it is.
             */
            const val BACKEND_PICKUP_TIME = "MM/dd/yyyy hh:mm aa"
            const val TIME_FORMAT_12 = "hh:mm aa"
            const val TIME_FORMAT_24 = "HH:mm"
            const val END_USER_DATE_FORMAT = "dd MMM, yyyy, hh:mm aa"
            /**
             * "yyyy" is the calendar year in java.text.SimpleDateFormat, not the week-based
             * year "YYYY".
             */
            const val MONTH_YEAR_DATE_FORMAT = "MMM yyyy"

            const val END_USER_DATE_FORMAT2 = "dd MMM yyyy, hh:mm aa"
            const val CHECKOUT_DATE_FORMAT = "MMM dd, yyyy"
            const val DATE_FORMAT_RECURRENCE_TASK = "MM/dd/yyyy hh:mm aa"
            const val END_USER_DATE_FORMAT3 = "dd MMM yyyy"
            /**
             * A single d drops the day's leading zero while MM keeps the month's, so day 7 of
             * month 3 prints "7 03" after the year.
             */
            const val END_USER_DATE_FORMAT4 = "yyyy d MM"
            const val END_USER_DATE_FORMAT5 = "yyyy-MM-dd"
            const val END_USER_DATE_FORMAT6 = "MMM dd, yyyy, hh:mm aa"
            /**
             * This uses calendar-year "yyyy", the same layout as DMY_FORMAT below.
             */
            const val END_USER_DATE_FORMAT_DMY = "dd-MM-yyyy"
            /**
             * This has the same pattern as END_USER_DATE_FORMAT5 but is kept as a separate
             * constant.
             */
            const val ONLY_DATE = "yyyy-MM-dd"
            const val STANDARD_DATE_FORMAT_12 = "yyyy-MM-dd hh:mm aa"
            const val ONLY_HOUR = "hh"
            const val ONLY_HOUR_AMPM = "hh:mm aa"
            const val DMY_FORMAT = "dd-MM-yyyy"
            /**
             * EEE prints the abbreviated weekday in the formatter's locale, so the output changes
             * with language.
             */
            const val SHORT_DATE_FORMAT_WDAY = "EEE, MMM dd"
            const val DATE_MONTH_YEAR_TIME_FORMAT = "dd-MM-yyyy hh:mm"
            const val SHORT_DATE_FORMAT2 = "MMM dd"

        }
    }

    /**
     * These status values are upper case, so an equality check against them must match case
     * exactly.
     */
    interface GoogleApiResultStatus {
        companion object {
            val OK = "OK"
            val ZERO_RESULTS = "ZERO_RESULTS"
            val REQUEST_DENIED = "REQUEST_DENIED"
        }
    }

    interface PaymentProcess {
        companion object {
            const val PREAUTHORIZE = "preauthorize"

        }
    }

    /**
     * Field-type names. CustomFieldPostingValue repeats the first six of these strings but has no
     * file-upload entry.
     */
    interface CheckoutCustomField {
        companion object {
            const val TEXTFIELD = "TextField"
            const val DROPDOWNFIELD = "DropdownField"
            const val NUMERICFIELD = "NumericField"
            const val DATEFIELD = "DateField"

            const val DESCRIPTIONFIELD = "DescriptionField"
            const val CHECKBOX = "CheckboxField"
            const val FILEUPLOAD = "FileUpload"
        }
    }

    /**
     * Each value is the matching field-type name with a "Value" suffix. CheckoutCustomFieldValue
     * holds the same strings, so renaming one here does not rename the other.
     */
    interface CustomFieldvalue {
        companion object {
            const val TEXTFIELD = "TextFieldValue"
            const val DROPDOWNFIELD = "DropdownFieldValue"
            const val NUMERICFIELD = "NumericFieldValue"
            const val DATEFIELD = "DateFieldValue"
            const val DESCRIPTIONFIELD = "DescriptionFieldValue"
            const val CHECKBOX = "CheckboxFieldValue"
            const val FILEUPLOADVALUE = "FileUploadValue"
        }
    }

    interface CustomFieldPostingValue {
        companion object {
            const val TEXTFIELD = "TextField"
            const val DROPDOWNFIELD = "DropdownField"
            const val NUMERICFIELD = "NumericField"
            const val DATEFIELD = "DateField"
            const val DESCRIPTIONFIELD = "DescriptionField"
            const val CHECKBOX = "CheckboxField"
        }
    }

    interface CheckoutCustomFieldValue {
        companion object {
            const val TEXTFIELD = "TextFieldValue"
            const val DROPDOWNFIELD = "DropdownFieldValue"
            const val NUMERICFIELD = "NumericFieldValue"
            const val DATEFIELD = "DateFieldValue"
            const val DESCRIPTIONFIELD = "DescriptionFieldValue"
            const val CHECKBOX = "CheckboxFieldValue"
            const val FILEUPLOAD = "FileUploadValue"
        }
    }

    /**
     * Lower-case state strings, compared by exact value.
     */
    interface PaymentState {
        companion object {
            const val CANCELED = "canceled"
            const val CONFIRMED = "confirmed"
            const val REJECTED = "rejected"
            const val PAID = "paid"
            const val PREAUTHORIZED = "preauthorized"
        }
    }

    interface PaymentGateway {
        companion object {
            const val ESCROW = "escrow"
            const val STRIPE = "stripe"
            const val RAZORPAY = "razorpay"
        }
    }

    /**
     * The codes run from 0 to 10 with each used once, but not in declaration order:
     * ACCEPT_REJECT_ORDER is 9 and RECIEVE_PAYMNET is 10. A new button needs an unused number,
     * since two equal codes could not be told apart.
     */
    interface ConversationButton {
        companion object {
            const val NONE = 0
            const val ACCEPT_REJECT_ORDER = 9
            const val ACCEPT_REJECT = 1
            const val MARK_COMPLETE_AND_DISPUTE = 2
            const val FEEDBACK_SKIP_FEEDBACK = 3
            const val ESCROW_AGREEMENT_BTN = 4
            const val REDIRECT_TO_ESCROW = 5
            const val APPROVED_WIRE_TRANSFER = 6
            const val SHIPMENT_SELLER = 7
            const val RECIVED_ITEM = 8
            const val RECIEVE_PAYMNET = 10
        }
    }

    /**
     * CSV content may be labelled with either MIME_TYPE_CSV_1 or MIME_TYPE_CSV_2, so a check for
     * CSV has to accept both.
     */
    interface MimeType {
        companion object {
            const val MIME_TYPE_PDF = "application/pdf"
            const val MIME_TYPE_IMAGE_JPEG = "image/jpeg"
            const val MIME_TYPE_IMAGE_GIF = "image/gif"
            /**
             * image/pjpeg is the progressive JPEG type, so JPEG images may arrive under this value
             * or under MIME_TYPE_IMAGE_JPEG.
             */
            const val MIME_TYPE_IMAGE_JPG = "image/pjpeg"
            const val MIME_TYPE_IMAGE_PNG = "image/png"
            const val MIME_TYPE_DOC = "application/msword"
            const val MIME_TYPE_DOCX = "application/vnd.openxmlformats-officedocument.wordprocessingml.document"
            const val MIME_TYPE_XLS = "application/vnd.ms-excel"

            const val MIME_TYPE_XLSX = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
            const val MIME_TYPE_CSV_1 = "text/csv"
            const val MIME_TYPE_CSV_2 = "text/comma-separated-values"
            const val MIME_TYPE_TXT = "text/plain"
            const val MIME_TYPE_PPTX = "application/vnd.openxmlformats-officedocument.presentationml.presentation"
            const val MIME_TYPE_PPT = "application/vnd.ms-powerpoint"
        }
    }

    /**
     * These are lower case with no leading dot. Comparing a name such as "photo.JPG" against them
     * needs the dot stripped and the text lower-cased first.
     */
    interface Extensions {
        companion object {
            const val JPEG = "jpeg"
            const val JPG = "jpg"
            const val PNG = "png"
            const val PDF = "pdf"
        }
    }

    interface Currency {
        companion object {
            const val USD = "USD"
        }

    }


    interface DistanceUnits {
        companion object {
            const val IMPERIAL = "imperial"
            const val METRIC = "metric"
        }
    }


    interface EmailStatus {
        companion object {
            const val ACCEPTED = "accepted"
            const val PENDING_CONSENT = "pending_consent"
            const val PENDING_EMAIL_CONFIRMATION = "pending_email_confirmation"
            const val DELETED_USER = "deleted_user"
            const val BANNED = "banned"


        }

    }

    interface MapPlanType {
        companion object {

            const val STANDARD = 1
            const val PREMIUM = 2
        }
    }

    /**
     * The values are Long so they can pass to APIs taking long durations.
     * LOCATION_REFRESH_INTERVAL is 5000, which its note reads as 5 seconds, so on the same scale
     * 1000 is 1 second and 3000 is 3 seconds.
     */
    interface TimeRange {
        companion object {
            const val LOCATION_FETCH_INTERVAL = 1000L
            const val LOCATION_FASTEST_INTERVAL = 3000L
            const val LOCATION_REFRESH_INTERVAL = 5000L  /* 5 sec */
        }
    }

    /**
     * The numbers run from 1 to 19 with no gaps or repeats, so the next free one is 20.
     * AppointmentReminder (17) and SessionReminder (18) are distinct from reminderOfAppointment
     * (1) and reminderOfSession (2), so each pair is matched separately.
     */
    interface NotificationType {
        companion object {
            const val reminderOfAppointment = 1
            const val reminderOfSession = 2
            const val bookingStateChange = 3
            const val reminderNotificationOfSubscription = 4
            const val subscriptionExpired = 5
            const val rescheduleRequest = 6
            const val rescheduleResult = 7
            const val courseDataChanged = 8
            const val appointmentBooked = 9
            const val sessionBooked = 10
            const val bookingPast = 11
            const val listingApproved = 12
            const val listingRejected = 13
            const val profileApproved = 14
            const val profileUnderReview = 15
            const val customerByPackages = 16
            const val AppointmentReminder = 17
            const val SessionReminder = 18
            const val SessionStarted = 19
        }
    }


}
