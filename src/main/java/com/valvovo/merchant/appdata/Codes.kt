/*
 * Groups the app's integer and string constants under nested interfaces, each holding its values
 * in a companion object so callers reach them as Codes.Permission.CAMERA and the like. The one
 * piece with behaviour is StatusCode, an enum that pairs each name with a numeric code. Its lookup
 * maps a raw Int back to the matching constant. Everything else is a plain value to compare
 * against.
 */
package com.valvovo.merchant.appdata

interface Codes {

    /**
     * Each constant carries its number in statusCode, and declaration order does not follow those
     * numbers, so lookups match on the value rather than on ordinal.
     */
    enum class StatusCode constructor(val statusCode : Int) {
        NONE(0),
        ACTION_COMPLETE(200),
        SHOW_ERROR_MESSAGE(201),
        EMAIL_DOES_NOT_EXIST(202),
        INVALID_ACCESS_TOKEN(101),
        PICK_UP_INCOMPLETE(410),
        BILLING_PLAN_EXPIRED(401),
        PARAMETER_MISSING(100),
        TASK_DELETED(501),
        AVAIBALITY_STATUS_CHANGED(210),
        REQUEST_ERROR(400),
        EXECUTION_ERROR(404),
        NETWORK_ERROR(411),
        PARSING_ERROR(413);

        companion object {
            /**
             * Scans values() in declaration order and returns the first constant whose statusCode
             * equals the argument, or NONE if nothing matches. For example, get(404) returns
             * EXECUTION_ERROR, while get(999) finds no match and returns NONE, the same result as
             * get(0).
             */
            fun get(statusCode: Int) : StatusCode {
                var code : StatusCode = NONE
                for (currentCode in values()) {
                    if (currentCode.statusCode == statusCode) {
                        code = currentCode
                        // All fourteen statusCode values are distinct, so stopping at the first
                        // match cannot hide another constant with the same number.
                        break
                    }
                }
                return code
            }
        }
    }

    interface Permission {
        companion object {
            const val LOCATION = 1
            const val CAMERA = 2
            const val READ_FILE = 3
            const val OPEN_GALLERY = 4
            const val SAVE_BITMAP = 5
            /**
             * Codes run 1 to 5 and then 7, so no constant here uses 6.
             */
            const val READ_PHONE_STATE = 7
        }
    }

    interface SnackBarType {
        companion object {
            const val ERROR = 0
            const val SUCCESS = 1
            const val MESSAGE = 2
        }
    }

    interface ImageSelection {
        companion object {
            val CAPTURE_FROM_CAMERA = 301
            val PICK_FROM_GALLERY = 302
        }
    }

    interface Request {
        companion object {
            const val PLACE_SEARCH_ACTIVITY = 1
            const val OPEN_FILTER_ACTIVITY = 2
            const val OPEN_CHECKOUT_ACTIVITY = 3
            const val OPEN_PRODUCT_DTL = 111
            const val OPEN_ALL_CATEGORIES_ACTIVITY = 4
            const val OPEN_PAYMENT_WEBVIEW = 5
            const val OPEN_CANLENDER_CONNECTION = 11
            const val OPEN_ALL_SUB_CATEGORIES_ACTIVITY = 5
            const val CHECK_MARK_FAV = 7
            const val OPEN_HOME_SCREEN = 8
            const val OPEN_AFTER_LOGIN = 9
            const val PAYMENT_RESULT = 10
            const val OPEN_POST_LISTING = 6
            const val EDIT_LISTING = 12

        }
    }

    interface Purpose {
        companion object {
            /**
             * Purpose codes run 601 to 610, Notification 701 to 703 and Error 801 to 805, so the
             * values in these groups do not overlap one another.
             */
            val CHECK_INTERNET = 601
            val DISABLE_MOCK_LOCATIONS=602
            val ASK_UPDATE=603
            val FORCE_UPDATE=604
            val CHECK_PASSWORD = 605
            val ASK_USER_CHECK_EMAIL = 606
            val PROFILE_FIELDS_EMPTY = 607
            val PROFILE_CONTACT_INVALID = 608
            val ASK_USER_DISCARD_CHANGES=609
            val NOTE_EXISTS=610
        }
    }

    interface Notification {
        companion object {
            val TASK_ASSIGNED = 701
            val TASK_RESCHEDULED = 702
            val TASK_DELETED=703
        }
    }

    interface Error {
        companion object {
            val NO_FLEET_INFO = 801
            val JSON_PARSING = 802
            val NO_ACCESS_TOKEN = 803
            val PRE_REQUISITES_ERR = 804
            val RE_LOGIN = 805
        }
    }

    interface FileUpload{
        companion object{
            val FILE_SELECT_CODE=0
        }
    }
    interface Event{
        companion object{
            var NORMAL = 0
            var IN_PROGESS = 1
            var UPLOADED = 2
        }
    }
    interface PostEditEvent{
        companion object{
            var fav = 0
            var Delete = 1
            var Close = 2
            var edit = 3
        }
    }
    interface FileExtension{
        companion object{
            /**
             * Extensions are stored lowercase with no leading dot, for example "pdf" rather than
             * ".pdf", so string comparisons against them need input in the same form.
             */
            var jpg = "jpg"
            var jpeg = "jpeg"
            var png = "png"
            var mp3 = "mp3"
            var mp4 = "mp4"
            var mov = "mov"
            var avi = "avi"
            var txt = "txt"
            var doc = "doc"
            var docx = "docx"
            var pdf = "pdf"
            var xls = "xls"
            var xlsx = "xlsx"
            var ppt = "ppt"
            var csv = "csv"
            var pptx = "pptx"
            var zip = "zip"
            var file="file"
        }
    }
    interface ViewType{
        companion object{
            var IMAGE=0
            var PDF=1
            var DOC=2
            var VIDEO=3
            var AUDIO=4
            var CSV=5
            var ZIP=6
            var PPT=7
            var NONE=8
            var FILE=9
            /**
             * IN_PROGRESS is 11 rather than the next number after FILE's 9, which keeps it apart
             * from the 0 to 9 range used by the content types.
             */
            var IN_PROGRESS = 11
        }
    }
}
