/*
 * Holds app configuration read from JSON with Gson. Each annotated property takes its value from
 * the key named in its @SerializedName. The class has a no-argument constructor, so Gson runs the
 * initializers shown here, and properties whose key is missing keep those defaults. Gson writes
 * fields directly, so the private-set properties still get their values even though other code
 * can't reassign them. A few helpers build values from the mapped fields: isShowMinPriceError
 * compares a price against minPriceAsDouble, and Currency and domainString read currencySymbol and
 * domain. Because the class is Serializable, serializing an instance also serializes every
 * Category, Settings, upload-config and other object it refers to.
 */
package com.valvovo.merchant.Module.AppConfig

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.talreRix.models.AppConfig.CheckoutField
import com.talreRix.models.AppConfig.CommunityCustomization
import java.io.Serializable

class AppConfig : Serializable {


    /**
     * Read-only outside the class; only deserialization or code inside this class can set it.
     */
    @SerializedName("user_id") @Expose var userId: String ?= null
        private set
    @SerializedName("access_token") @Expose var accessToken: String ?= null
    @SerializedName("ident") @Expose var ident: String ?= null
    /**
     * The default is null here, while the flags below default to false, so only flags like this
     * one can tell a missing key apart from an explicit false.
     */
    @SerializedName("expert_packages_enabled") @Expose var expertPackagesEnabled: Boolean? = null
    @SerializedName("country") @Expose var country: String ?= null
    @SerializedName("show_specialization") @Expose var showSpecialization: Boolean? = false
    @SerializedName("course_categories") @Expose var courseCategories: ArrayList<Category> ?= null
    @SerializedName("session_categories") @Expose var sessionCategories: ArrayList<Category> ?= null
    @SerializedName("categories") @Expose var categories: ArrayList<Category> ?= null
    @SerializedName("settings") @Expose var settings: Settings ?= null
    @SerializedName("app_secret_key") @Expose var appSecretKey: String ?= null
    @SerializedName("google_maps_key") @Expose var googleMapsKey: Any ?= null
    @SerializedName("currency_symbol") @Expose var currencySymbol: String ?= null
    @SerializedName("currency") @Expose var currency: String ?= null
        /**
         * Read-only to callers, like userId; Currency() reads currencySymbol, not this field.
         */
        private set
    @SerializedName("facebook_connect_id") @Expose var facebookConnectId: String ?= null
    @SerializedName("facebook_connect_secret") @Expose var facebookConnectSecret: String ?= null
    /**
     * A non-null Boolean, so a missing key reads as false without a null check.
     */
    @SerializedName("allow_multiple_listings") @Expose var allowMultipleListings: Boolean = false

    @SerializedName("allow_google_meet_for_appointments")
    @Expose
    var allow_Googlemeet_Appointments: Boolean? = false

    @SerializedName("default_slot_intervals")
    @Expose
    var slotIntervalsList: ArrayList<Int>? = null

    @SerializedName("courses_label")
    @Expose
    var courseSLabel: String = ""

    @SerializedName("course_label")
    @Expose
    var courseLabel: String = ""


    @SerializedName("session_label")
    @Expose
    var sessionLabel: String = ""


    @SerializedName("consult_label")
    @Expose
    var consultLabel: String = ""

    @SerializedName("posts_label")
    @Expose
    var postsLabel: String = ""

    @SerializedName("post_label")
    @Expose
    var postLabel: String = ""

    @SerializedName("lesson_label")
    @Expose
    var lessonLabel: String = ""

    @SerializedName("enroll_label")
    @Expose
    var enrollLabel: String = ""

    @SerializedName("author_label")
    @Expose
    var authorLabel: String = ""

    @SerializedName("listings_label")
    @Expose
    var listingsLabel: String = ""

    @SerializedName("listing_label")
    @Expose
    var listingLabel: String = ""

    @SerializedName("add_your_listing_label")
    @Expose
    var addYourListingLabel: String = ""


    @SerializedName("earnings_label")
    @Expose
    var earningsLabel: String = ""

    @SerializedName("bookings_label")
    @Expose
    var bookingsLabel: String = ""

    @SerializedName("listing_title_label")
    @Expose
    var listingTitleLabel: String = ""

    @SerializedName("about_label")
    @Expose
    var aboutLabel: String = ""

    @SerializedName("specialization_label")
    @Expose
    var specializationLabel: String = ""

    @SerializedName("on_duty_label")
    @Expose
    var onDutyLabel: String = ""

    @SerializedName("off_duty_label")
    @Expose
    var offDutyLabel: String = ""


    @SerializedName("default_custom_slot_pricing")
    @Expose
    var customSlotPricings = ArrayList<CustomPriceSlot>()


    @SerializedName("post_new_listing_button")
    @Expose
    var postNewListingButton: String = ""

    @SerializedName("show_price_filter")
    @Expose
    var showPriceFilter: Boolean? = false

    @SerializedName("skip_email_confirmation")
    @Expose
    var skipEmailConfirmation: Boolean? = false

    @SerializedName("is_multilingual")
    @Expose
    var isMultilingual: Boolean? = false

    @SerializedName("landing_page_enabled")
    @Expose
    var landingPageEnabled: Boolean? = false

    @SerializedName("expert_otp_signup")
    @Expose
    var otpFlowEnabled: Boolean? = false

    @SerializedName("app_version_message")
    @Expose
    var appVersionMessage: String = ""

    @SerializedName("store_link")
    @Expose
    var storeLink: String = ""

    @SerializedName("listing_comments_in_use")
    @Expose
    var showComments: Boolean? = false

    @SerializedName("facebook_push_enabled")
    @Expose
    var isFacebookPushEnabled: Boolean? = false

    @SerializedName("facebook_connect_enabled")
    @Expose
    var isFacebookEnabled: Boolean? = false

    @SerializedName("minimum_price_cents")
    @Expose
    var minPrice: String = ""

    @SerializedName("slogan")
    @Expose
    var slogan: String = ""

    @SerializedName("wide_logo_url")
    @Expose
    var wideLogoUrl: String = ""

    @SerializedName("description")
    @Expose
    var description: String = ""


    @SerializedName("default_locale")
    @Expose
    var defaultLocale: LanguageModel? = null

    @SerializedName("community_customizations_by_locale")
    @Expose
    var communityCustomizations: CommunityCustomization? = null

    @SerializedName("checkout_fields")
    @Expose
    var checkoutFields: ArrayList<CheckoutField>? = null

    @SerializedName("app_version_status")
    @Expose
    var appVersionStatus: Int = 0


    @SerializedName("transaction_agreement_in_use")
    @Expose
    var transactionAgreementInUse: Boolean = false

    @SerializedName("security_deposit_enabled")
    @Expose
    var securityDepositEnabled = false

    @SerializedName("default_banner_url")
    @Expose
    var defaultBannerUrl: String? = null
        private set

    @SerializedName("price_filter_min")
    @Expose
    var priceFilterMin: Double = 0.0

    @SerializedName("price_filter_max")
    @Expose
    var priceFilterMax: Double = 0.0


    @SerializedName("feature_listing_enabled")
    @Expose
    var featureListingEnabled: Boolean? = null

    @SerializedName("promo_enabled")
    @Expose
    var promoEnabled: Boolean? = null

    @SerializedName("allow_experts_to_add_feeds")
    @Expose
    var allowExpertsToAddFeeds: Boolean? = false


    @SerializedName("domain")
    @Expose
    var domain: String? = null

    @SerializedName("group_session_mode")
    @Expose
    var groupSessionMode: Int = 0

    var marketPlaceType: Int = 1

    @SerializedName("default_browse_view")
    @Expose
    var defaultBrowseView: String? = null

    @SerializedName("demo_listing_enabled")
    @Expose
    var demoListingEnabled = false

    @SerializedName("allow_google_meet_for_group_sessions")
    @Expose
    var allowGooglemeetSession = false


    @SerializedName("enabled_osigu")
    @Expose
    var enabledOsigu = false

    @SerializedName("map_removed")
    @Expose
    var mapRemoved = false

    @SerializedName("show_stripe_routing")
    @Expose
    var showStripeRouting = false


    @SerializedName("listings_upload_config")
    @Expose
    var llistingUploadConfig: FileUploadConfig? = null
        private set

    @SerializedName("file_upload_config")
    @Expose
    var fileUploadConfig: FileUploadConfig? = null
        private set

    @SerializedName("profile_upload_config")
    @Expose
    var prfoileUploadConfig: FileUploadConfig? = null
        private set


    @SerializedName("listing_video_upload_config")
    @Expose
    var videoConfig: FileUploadConfig? = null
        private set

    @SerializedName("listing_video_thumbnail_setting")
    @Expose
    var videoThumbnailConfig: FileUploadConfig? = null
        private set

    @SerializedName("feed_upload_config")
    @Expose
    var feedConfig: FileUploadConfig? = null
        private set

    /**
     * Parses both values as doubles and returns true only when currentPrice is strictly below the
     * minimum. For example, with minPrice "500" the minimum is 5.0, so "4.99" returns true and "5"
     * returns false. A non-numeric currentPrice or minPrice throws NumberFormatException instead
     * of returning a result.
     */
    fun isShowMinPriceError(currentPrice: String): Boolean {
        return currentPrice.toDouble() < minPriceAsDouble
    }

    @SerializedName("person_custom_field")
    @Expose
    var personCustomField: ArrayList<PersonCustomField>? = null


    @SerializedName("marketplace_configurations")
    @Expose
    var marketplaceConfigurations: MarketplaceConfigurations? = null

    @SerializedName("show_phone_field")
    @Expose
    var showPhoneField = false

    @SerializedName("google_calendar_enabled")
    @Expose
    var googleCalendarEnabled: Boolean = false

    @SerializedName("community_deeplinks_config")
    @Expose
    var deepLinkingData: DeepLinkingConifg? = null
        private set

    @SerializedName("subscription_plan_bought")
    @Expose
    var subscriptionPlanBought = false


    @SerializedName("allow_skip_subscription")
    @Expose
    var allowSkipSubscription = false

    @SerializedName("subscription_expired")
    @Expose
    var subscriptionExpired = false

    @SerializedName("expert_number_verification")
    @Expose
    var expertNumberVerification = false


    // minimum price is sent in cents
    val minPriceAsDouble: Double
        get() = java.lang.Double.valueOf(minPrice) / 100.toDouble()

    /**
     * Has no JSON annotation; it starts as false, and it and isLocationSearchactive are the only
     * plain fields in the class besides marketPlaceType.
     */
    var isLocationEnabled: Boolean? = false

    var isLocationSearchactive: Boolean? = false

    /**
     * Returns currencySymbol through !!, so it throws NullPointerException when that key was
     * missing or null.
     */
    fun Currency(): String {
        return currencySymbol!!
    }

    val domainString: String
        get() = "https://" + domain!! + "/"


}
