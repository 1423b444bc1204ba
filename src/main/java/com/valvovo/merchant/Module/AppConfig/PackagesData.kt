/*
 * Describes a package decoded by Gson: its price and discount, its appointment, course and session
 * counts, and its linked courses and listings as CustomFieldOption lists. Two computed getters
 * return the price and the discount rounded to two decimals.
 */
package com.valvovo.merchant.Module.AppConfig

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.talreRix.models.AppConfig.CustomFieldOption

import java.io.Serializable
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

class PackagesData: Serializable{

  @SerializedName("appointment_enabled")
  @Expose
 var appointmentEnabled: Boolean=false

  @SerializedName("appointments_count")
  @Expose
   var appointmentsCount: Int? = null

  @SerializedName("course_enabled")
  @Expose
  var courseEnabled: Boolean=false

  @SerializedName("course_ids")
  @Expose
  var courseIds: List<CustomFieldOption>? = null

  @SerializedName("courses_count")
  @Expose
   var coursesCount: Int? = null

  @SerializedName("deleted")
  @Expose
  var deleted: Int? = null

  @SerializedName("discount_price")
  @Expose
  var discountPrice: Double=0.0

  @SerializedName("id")
  @Expose
   var id: Int? = null

  @SerializedName("is_active")
  @Expose
  var isActive: Boolean=false

  @SerializedName("listing_ids")
  @Expose
   var listingIds: List<CustomFieldOption>? = null

  @SerializedName("price")
  @Expose
   var price: Double? = null

  @SerializedName("purchased_by_viewer")
  @Expose
   var purchasedByViewer: Boolean? = null

  @SerializedName("session_enabled")
  @Expose
  var sessionEnabled: Boolean=false

  @SerializedName("sessions_count")
  @Expose
   var sessionsCount: Int? = null

  @SerializedName("title")
  @Expose
   var title: String? = null

  /**
   * Non-null fields with defaults, such as duration 15, keep those defaults when the JSON omits
   * the key, because Gson starts from the no-argument constructor.
   */
  @SerializedName("duration")
  @Expose
  var duration:Int=15

  @SerializedName("description")
  @Expose
  var description:String=""

  @SerializedName("created_at")
  @Expose
  var createdAt:String=""

  val priceCentsAsDouble: Double get() {
    return if (price != null) {
      val symbols = DecimalFormatSymbols(Locale.US)
      val twoDForm = DecimalFormat("0.00", symbols)
      twoDForm.format(price!!.toDouble())!!.toDouble()
    } else {
      0.0
    }
  }


  /**
   * Applies the same rounding to discountPrice, which is never null, so 7.0 gives "7.00" and then
   * 7.0.
   */
  val discountPriceDouble: Double get() {
    val symbols = DecimalFormatSymbols(Locale.US)
    val twoDForm = DecimalFormat("0.00", symbols)
    return (twoDForm.format(discountPrice)).toDouble()
  }

}
