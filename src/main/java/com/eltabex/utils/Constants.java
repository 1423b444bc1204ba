/*
 * Shared string keys, numeric request codes, folder names, MIME types and custom-field type
 * strings used across the app, plus one dp-to-pixel helper. Fields in an interface are implicitly
 * public static final and nested interfaces are implicitly static, so callers read them as
 * Constants.X or implement the interface to use bare names.
 */
package com.eltabex.utils;

import android.content.res.Resources;

import java.util.HashMap;

public interface Constants {

    String URL = "https://beta-api.chat.example:3001/";
    String SHARED_PREF = "ah_firebase";
    String TOPIC_GLOBAL = "global";

    String REGISTRATION_COMPLETE = "registrationComplete";
    String RESULT = "result";

    String USER_TYPE = "user_type";
    /**
     * Integer 1, while ANDROID further down is the String "1"; they cannot stand in for each other
     * where a String is required.
     */
    int ANDROID_USER = 1;

    int APPTYPE = 1;

    String OLD_PASSWORD = "old_password";
    String NEW_PASSWORD = "new_password";

    String FULL_NAME = "full_name";

    String PASSWORD = "password";
    String PHONE_NUMBER = "phone_number";

    String AUDIO_FOLDER = "audio";
    String VIDEO_FOLDER = "video";
    String IMAGE_FOLDER = "image";
    String DOC_FOLDER = "file";
    /**
     * Same value as DOC_FOLDER, so looking up FILE in FOLDER_TYPE also yields "Hippo Documents".
     */
    String FILE = "file";
    /**
     * Double-brace initialization builds an anonymous HashMap subclass; only the reference is
     * final, so a put anywhere changes the map for every user, and a key outside the four folder
     * constants returns null.
     */
    HashMap<String, String> FOLDER_TYPE = new HashMap<String, String>() {{
        put(AUDIO_FOLDER, "Hippo Audio");
        put(VIDEO_FOLDER, "Hippo Video");
        put(DOC_FOLDER, "Hippo Documents");
        put(IMAGE_FOLDER, "Hippo Images");
    }};

    String FOLLOWERS_DATA = "follower_data";
    String TAGS_DATA = "tag_data";
    String CONVERSATION = "conversation";

    /**
     * dp times densityDpi over 160 at the system display density, rounded to the nearest whole
     * pixel but returned as a float: 16 dp at 480 dpi gives 16 × 3 = 48, and 10 dp at 420 dpi
     * gives 26.25, returned as 26.
     */
    static float convertDpToPixel(float dp) {
        Resources resources = Resources.getSystem();
        float px = (float) (dp * (resources.getDisplayMetrics().densityDpi / 160f));
        return Math.round(px);
    }

    String PAPER_COLOR_CONFIG = "paper_color_config";

    /**
     * Request codes here, 514 to 520 and 123 to 124 are all distinct, so an activity result
     * handler can tell them apart.
     */
    int SELECT_NONE = 600;
    int NOTIFICATION_ID_BIG_IMAGE = 101;

    int OPEN_CAMERA_ADD_IMAGE = 514;
    int OPEN_GALLERY_ADD_IMAGE = 515;

    int SELECT_FILE = 516;
    int SELECT_DOCUMENT = 517;
    int SELECT_AUDIO = 518;
    int SELECT_VIDEO = 519;
    int SELECT_PAYMENT = 520;
    String MESSAGE_TYPE = "1";

    interface MimeTypeConstants {
        String MIME_TYPE_IMAGE_PNG = "image/png";
        /**
         * Holds the progressive-JPEG type, while MIME_TYPE_IMAGE_JPEG holds image/jpeg; matching
         * both forms needs both constants.
         */
        String MIME_TYPE_IMAGE_JPG = "image/pjpeg";
        String MIME_TYPE_PPT = "application/vnd.ms-powerpoint";
        String MIME_TYPE_PDF = "application/pdf";
        String MIME_TYPE_IMAGE_JPEG = "image/jpeg";
        String MIME_TYPE_DOC = "application/msword";
        String MIME_TYPE_DOCX = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
        String MIME_TYPE_PPTX = "application/vnd.openxmlformats-officedocument.presentationml.presentation";
        String MIME_TYPE_TXT = "text/plain";
        /**
         * Both CSV spellings are kept so either form can be matched.
         */
        String MIME_TYPE_CSV_1 = "text/csv";
        String MIME_TYPE_CSV_2 = "text/comma-separated-values";
        String MIME_TYPE_XLS = "application/vnd.ms-excel";
        String MIME_TYPE_XLSX = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
    }

    interface CustomField {
        /**
         * Values are compared as exact strings, so the hyphens matter: DATE-TIME differs from
         * DATETIME-FUTURE, and ACTION_BUTTON_DONE uses underscores.
         */
        interface DataType {
            String TEXT = "TEXT";
            String EMAIL = "EMAIL";
            String TELEPHONE = "TELEPHONE";
            String NUMBER = "NUMBER";
            String DATE_FUTURE = "DATE-FUTURE";
            String DATE_PAST = "DATE-PAST";
            String DATETIME_FUTURE = "DATETIME-FUTURE";
            String DATETIME_PAST = "DATETIME-PAST";
            String CHECKBOX = "CHECKBOX";
            String SINGLE_SELECT = "SINGLE-SELECT";
            String MULTI_SELECT = "MULTI-SELECT";
            String TEXTAREA = "TEXTAREA";
            String IMAGE = "IMAGE";
            String DOCUMENT = "DOCUMENT";
            String DATE = "DATE";
            String TIME = "TIME";
            String DATE_TIME = "DATE-TIME";
            String ACTION_BUTTON_DONE = "ACTION_BUTTON_DONE";
        }

        /**
         * Three values are numeric strings, but READ_ONLY is the phrase "Read Only", so it is not
         * equal to READABLE.
         */
        interface EditableType {
            String READ_ONLY = "Read Only";
            String READ_WRITE = "1";
            String READABLE = "0";
            String HIDDEN = "2";
        }

        /**
         * Names differ from their values, for example FIXED_FARE is "baseFare" and FREE_MINUTES is
         * "thresholdTime", so match on the value.
         */
        interface Label {
            String FIXED_FARE = "baseFare";
            String FARE_PER_DISTANCE = "distanceFare";
            String FARE_PER_MIN = "timeFare";
            String THRESHOLD_DISTANCE = "thresholdDistance";
            String FREE_MINUTES = "thresholdTime";
            String DISTANCE_CONVERSION_FACTOR = "distanceConversionFactor";
            String DESTINATION_LATITUDE = "destinationLatitude";
            String DESTINATION_LONGITUDE = "destinationLongitude";
            String DESTINATION_ADDRESS = "destinationAddress";
            String DISTANCE_UNIT = "distanceUnit";
            String MIN_PICK_UP_DISTANCE = "minPickupDistance";
            String SURGE_FACTOR = "surgeFactor";
        }
    }


    /**
     * Differs from NOTIFICATION_ID_BIG_IMAGE, and a notification posted with an id already showing
     * replaces that one.
     */
    int NOTIFICATION_ID = 100;
    String DEVICE_TOKEN = "device_token";
    String TAG_IDS = "tagIds";
    String CHANNEL_ID = "channel_id";
    String CHANNEL_IDS = "channelIds";

    String ANDROID = "1";
    String APP_VERSION = "app_version";
    String APP_TYPE = "app_type";
    String EMAIL = "email";
    String AGENT_EMAIL_ID = "agent_email";
    String STATUS = "status";
    String CHANNEL_STATUS = "channel_status";
    String FETCH_TAGS = "fetch_tags";
    String FETCH_CHAT_FILTERS = "fetch_chat_filters";

    String ACCESS_TOKEN = "access_token";

    String DEVICE_ID = "device_id";
    String BUSINESS_ID = "business_id";
    String AGENT_ID = "agent_id";
    String AGENT_IDS = "agentIds";
    String AGENT_TYPE = "agent_type";
    String AGENT_SECRET_KEY = "agent_secret_key";
    String DEAL_ID = "deal_id";
    String LABEL_ID = "label_id";
    String LABEL = "label";
    String ROW_COUNT = "row_count";
    String APP_SOURCE = "source";
    String APP_SOURCE_TYPE = "source_type";
    String DEVICE_TYPE = "device_type";
    String PAGE_OFFSET = "page_offset";
    String AUTH_TOKEN = "auth_token";
    String USER_ID = "user_id";
    String APP_VERSION_CODE = "app_version_code";
    String DEVICE_DETAILS = "device_details";
    String ONLINE_STATUS = "online_status";

    String PAGE_START = "page_start";
    String PAGE_END = "page_end";

    String EN_USER_ID = "en_user_id";
    String CREATED_BY = "created_by";


    int defaultPageSize = 20;
    int RC_READ_EXTERNAL_STORAGE = 123;
    int RC_OPEN_CAMERA = 124;

    /**
     * The value "activity_message" does not follow the constant's name.
     */
    String CLOSING_NOTES = "activity_message";
    String TYPE = "type";
    int CONVERSATION_OPEN = 0;

    /**
     * These keys are camelCase, unlike the snake_case keys above, and must be used exactly as
     * written.
     */
    String START_DATE = "startDate";
    String END_DATE = "endDate";
}
