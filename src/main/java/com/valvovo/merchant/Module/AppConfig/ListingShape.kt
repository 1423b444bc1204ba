/*
 * Holds a listing shape that Gson decodes from the JSON keys named in @SerializedName, and passes
 * it between Android components either by Java serialization or as a Parcel. A Parcel has no field
 * names, so writeToParcel and the Parcel constructor must handle the fields in the same order with
 * matching read and write calls. CREATOR rebuilds objects through that constructor. The three
 * flags at the end have no JSON mapping but are still parceled.
 */
package com.valvovo.merchant.Module.AppConfig

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class ListingShape() : Serializable, Parcelable{
  @SerializedName("id")
  @Expose
  var id: Int? = null

  @SerializedName("listing_units")
  @Expose
  var listingUnits: ArrayList<ListingUnit>? = null

  @SerializedName("date_time_units")
  @Expose
  var dateTimeUnits: ArrayList<String>? = null

  @SerializedName("name")
  @Expose
  var name: String? = null

  @SerializedName("action_button")
  @Expose
  var actionButton: String? = null

  @SerializedName("availability")
  @Expose
  var availability: String? = null

  @SerializedName("allow_online_payments")
  @Expose
  var allowOnlinePayments: Boolean = false

  @SerializedName("price_enabled")
  @Expose
  var priceEnabled: Boolean=false

  @SerializedName("shipping_enabled")
  @Expose
  var shippingEnabled: Boolean = false

  var isSelected=false
  var isFilterApplied=false
  var isAllListing=false

  constructor(parcel: Parcel) : this() {
    id = parcel.readValue(Int::class.java.classLoader) as? Int
    // readArrayList pairs with writeList, and the ListingUnit class loader lets the list's
    // Parcelable elements be rebuilt through ListingUnit.CREATOR.
    listingUnits = parcel.readArrayList(ListingUnit::class.java.classLoader) as? ArrayList<ListingUnit>
    dateTimeUnits = parcel.readArrayList(String::class.java.classLoader) as? ArrayList<String>
    name = parcel.readString()
    actionButton = parcel.readString()
    availability = parcel.readString()
    allowOnlinePayments = parcel.readValue(Boolean::class.java.classLoader) as Boolean
    // From here on each Boolean is one byte, 1 for true and 0 for false, matching the writeByte
    // calls in writeToParcel.
    priceEnabled = parcel.readByte() != 0.toByte()
    shippingEnabled = parcel.readByte() != 0.toByte()
    isSelected = parcel.readByte() != 0.toByte()
    isFilterApplied = parcel.readByte() != 0.toByte()
    isAllListing = parcel.readByte() != 0.toByte()
  }

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeValue(id)
    parcel.writeList(listingUnits as List<*>?)
    parcel.writeList(dateTimeUnits as List<*>?)
    parcel.writeString(name)
    parcel.writeString(actionButton)
    parcel.writeString(availability)
    parcel.writeValue(allowOnlinePayments)
    parcel.writeByte(if (priceEnabled) 1 else 0)
    parcel.writeByte(if (shippingEnabled) 1 else 0)
    parcel.writeByte(if (isSelected) 1 else 0)
    parcel.writeByte(if (isFilterApplied) 1 else 0)
    parcel.writeByte(if (isAllListing) 1 else 0)
  }

  override fun describeContents(): Int {
    return 0
  }

  companion object CREATOR : Parcelable.Creator<ListingShape> {
    override fun createFromParcel(parcel: Parcel): ListingShape {
      return ListingShape(parcel)
    }

    override fun newArray(size: Int): Array<ListingShape?> {
      return arrayOfNulls(size)
    }
  }
}
