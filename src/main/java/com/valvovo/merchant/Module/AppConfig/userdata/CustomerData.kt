/*
 * Holds one account record parsed from a JSON response: identity and auth tokens, community and
 * locale settings, feature switches, content counts and server-supplied label texts. Gson fills
 * each field from the JSON key named in its @SerializedName, so renaming a Kotlin property is
 * harmless but changing a key string breaks parsing. @Expose only has an effect when the Gson
 * instance is built to exclude unexposed fields. The class has a no-argument constructor, so field
 * initializers run first, and keys missing from the JSON keep those defaults.
 */
package com.valvovo.merchant.Module.AppConfig.userdata

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.valvovo.merchant.Module.AppConfig.LanguageModel
import com.valvovo.merchant.Module.poduct.Location
import com.talreRix.models.AppConfig.CommunityCustomization
import java.io.Serializable
import java.util.ArrayList

/**
 * Implementing Serializable lets the whole record, including nested objects, be written with Java
 * serialization; every nested type must stay Serializable for that to succeed.
 */
class CustomerData : Serializable {

    /**
     * Typed Any?, so Gson stores whatever JSON shape arrives; a JSON number such as 42 is read by
     * Gson's default object adapter as the Double 42.0, so callers must convert before treating it
     * as an Int.
     */
    @SerializedName("id")
    @Expose
    var id: Any? = null

    @SerializedName("access_token")
    @Expose
    var accessToken: String? = null

    @SerializedName("username")
    @Expose
    var username: String? = null

    @SerializedName("facebook_id")
    @Expose
    var facebookId: String? = null

    @SerializedName("session_token")
    @Expose
    var sessionToken: String? = null

    @SerializedName("hippo_init_id")
    @Expose
    var hippoId: String? = null

    @SerializedName("person_id")
    @Expose
    var personId: String? = null

    @SerializedName("community_id")
    @Expose
    var communityId: Int? = null

    @SerializedName("email_address")
    @Expose
    var emailAddress: String? = null

    @SerializedName("email_status")
    @Expose
    var emailStatus: String? = null

    @SerializedName("locale")
    @Expose
    var locale: String? = null

    @SerializedName("domain")
    @Expose
    var domain: String? = null

    @SerializedName("community_customizations_by_locale")
    @Expose
    var communityCustomizations: CommunityCustomization? = null

    @SerializedName("sign_in_count")
    @Expose
    var signInCount: Int? = null

    /**
     * A val, yet Gson still sets it through reflection during parsing; Kotlin code cannot change
     * it afterwards.
     */
    @SerializedName("has_signup")
    @Expose
    val hasSignup: Int? = null

    @SerializedName("is_admin")
    @Expose
    var isAdmin: Int? = null

    @SerializedName("ident")
    @Expose
    var ident: String? = null

    @SerializedName("email")
    @Expose
    var email: String? = null

    /**
     * Declared without a nullable type, so it compiles to a primitive boolean; a JSON null or a
     * missing key leaves it false rather than null.
     */
    @SerializedName("show_payout")
    @Expose
    var showPayout = false

    @SerializedName("person_locale")
    @Expose
    var personLocale: LanguageModel? = null

    @SerializedName("active_days_count")
    @Expose
    var activeDaysCount: Int? = null

    /**
     * Gson builds an ArrayList of Int from a JSON number array; an absent key leaves it null
     * rather than empty.
     */
    @SerializedName("all_connected_pg_ids")
    @Expose
    var allConnectedPgIds: ArrayList<Int>? = null

    @SerializedName("currency_symbol")
    @Expose
    var currencySymbol: String? = null

    @SerializedName("daily_keys_added")
    @Expose
    var dailykeysAdded: Boolean = false

    @SerializedName("notification_count")
    @Expose
    var notificationCount = 0

    @SerializedName("non_avl_week_days")
    @Expose
    var nonAvlWeekDays: ArrayList<Int>? = null

    @SerializedName("subscription_plan_bought")
    @Expose
    var subscriptionPlanBought = false

    @SerializedName("subscription_expired")
    @Expose
    var subscriptionExpired = false

    @SerializedName("selected_membership_name")
    @Expose
    var selectedMembershipName: String? = null

    @SerializedName("allow_daily_for_appointments")
    @Expose
    var allowDailyForAppointments = false

    /**
     * Filled from the "group_session_count" key, not a key named after the property; it stays 0
     * when the key is absent.
     */
    @SerializedName("group_session_count")
    @Expose
    var sessionCount: Int? = 0

    @SerializedName("on_duty")
    @Expose
    var onDuty = false

    @SerializedName("allow_purchase_subscription")
    @Expose
    var allowPurchaseSubscription = false

    @SerializedName("zoom_keys_added")
    @Expose
    var zoomKeysAdded = false

    @SerializedName("allow_zoom_for_appointments")
    @Expose
    var allowZoomForAppointments = false

    @SerializedName("has_subscription_plans")
    @Expose
    var hasSubscriptionPlans = false

    @SerializedName("settings")
    @Expose
    private var settings: Any? = null

    /**
     * Like id, the raw JSON value is kept untyped, so a string, number or object may arrive here.
     */
    @SerializedName("authentication_token")
    @Expose
    var authenticationToken: Any? = null

    @SerializedName("allowed_emails")
    @Expose
    private var allowedEmails: Any? = null

    @SerializedName("deal_id")
    @Expose
    var dealId: Any? = null

    @SerializedName("listings_count")
    @Expose
    var listingsCount: Int? = 0

    @SerializedName("promo_count")
    @Expose
    var promoCount: Int? = 0

    @SerializedName("packages_count")
    @Expose
    var packagesCount: Int? = 0

    @SerializedName("courses_count")
    @Expose
    var coursesCount: Int? = 0

    @SerializedName("feeds_count")
    @Expose
    var feedsCount: Int? = 0

    @SerializedName("currency")
    @Expose
    val currency: String? = null

    /**
     * These name and phone fields default to an empty string, so an absent key reads as "" and a
     * present JSON null reads as null.
     */
    @SerializedName("given_name")
    @Expose
    var givenName: String? = ""

    @SerializedName("family_name")
    @Expose
    var familyName: String? = ""

    @SerializedName("phone_number")
    @Expose
    var phoneNumber: String? = ""

    @SerializedName("display_name")
    @Expose
    var displayName: String? = ""

    @SerializedName("calendar_enabled")
    @Expose
    var calendarEnabled = false

    @SerializedName("fb_page_connected")
    @Expose
    var fbPageConnecter = false

    @SerializedName("image")
    @Expose
    var image = ""

    @SerializedName("displayed_name")
    @Expose
    var disPlayedName = ""

    @SerializedName("description")
    @Expose
    var description = ""

    /**
     * Boxed Boolean?, so unlike the primitive flags above, an explicit JSON null turns this into
     * null.
     */
    @SerializedName("allow_experts_to_add_feeds")
    @Expose
    var allowExpertsToAddFeeds: Boolean? = false


    @SerializedName("membership_status")
    @Expose
    val membershipStatus = ""

    @SerializedName("is_posting_allowed")
    @Expose
    var isPostListingAllowed: Boolean? = false

    @SerializedName("show_subscribers")
    @Expose
    var showSubscribers: Boolean? = false

    @SerializedName("allow_add_account")
    @Expose
    var allowAddAccount = false

    @SerializedName("calendar_email")
    @Expose
    var calendarEmail = ""

    @SerializedName("slogan")
    @Expose
    var slogan: String? = null

    @SerializedName("country")
    @Expose
    var country: String? = null

    /**
     * The plural key "courses_label" feeds this field, while the singular "course_label" feeds the
     * next one; the posts/post and listings/listing pairs below follow the same split.
     */
    @SerializedName("courses_label")
    @Expose
    var courseSLabel = ""

    @SerializedName("course_label")
    @Expose
    var courseLabel = ""

    @SerializedName("consult_label")
    @Expose
    var consultLabel = ""

    @SerializedName("posts_label")
    @Expose
    var postsLabel = ""

    @SerializedName("post_label")
    @Expose
    var postLabel = ""

    @SerializedName("lesson_label")
    @Expose
    var lessonLabel = ""

    @SerializedName("enroll_label")
    @Expose
    var enrollLabel = ""

    @SerializedName("post_new_listing_button")
    @Expose
    var postNewListingButton = ""

    @SerializedName("author_label")
    @Expose
    var authorLabel = ""

    @SerializedName("listings_label")
    @Expose
    var listingsLabel = ""

    @SerializedName("listing_label")
    @Expose
    var listingLabel = ""

    @SerializedName("add_your_listing_label")
    @Expose
    var addYourListingLabel = ""

    @SerializedName("earnings_label")
    @Expose
    var earningsLabel = ""

    @SerializedName("bookings_label")
    @Expose
    var bookingsLabel = ""

    @SerializedName("listing_title_label")
    @Expose
    var listingTitleLabel = ""

    @SerializedName("about_label")
    @Expose
    var aboutLabel = ""

    @SerializedName("specialization_label")
    @Expose
    var specializationLabel = ""

    @SerializedName("on_duty_label")
    @Expose
    var onDutyLabel = ""

    @SerializedName("off_duty_label")
    @Expose
    var offDutyLabel = ""

    @SerializedName("location")
    @Expose
    val location: Location? = null

    fun getDomainName() = "https://${domain!!}/"
}
