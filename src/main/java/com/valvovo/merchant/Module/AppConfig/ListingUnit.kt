/*
 * Describes one unit of a listing, with its translation nested as TranslationData, as decoded by
 * Gson and passed between components as Serializable or Parcelable. Each class reads its fields in
 * its Parcel constructor in the same order that writeToParcel writes them. ListingUnit writes its
 * TranslationData with writeParcelable, so the nested CREATOR rebuilds it on read. The strings
 * default to empty, but a null written to the parcel is read back as null.
 */
package com.valvovo.merchant.Module.AppConfig

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class ListingUnit() : Serializable, Parcelable {
  @SerializedName("unit_type")
  @Expose
  var unitType: String? = ""

  @SerializedName("quantity_selector")
  @Expose
  var quantitySelector: String? = ""

  @SerializedName("kind")
  @Expose
  var kind: String? = ""

  @SerializedName("name_tr_key")
  @Expose
  var nameTrKey: String? = ""

  @SerializedName("selector_tr_key")
  @Expose
  var selectorTrKey: String? = ""

  @SerializedName("id")
  @Expose
  var id: Int? = null

  @SerializedName("translation")
  @Expose
  var translationData: TranslationData? = null

  /**
   * isSelected is not mapped from JSON and travels only through the parcel, as its last byte.
   */
  var isSelected=false

  constructor(parcel: Parcel) : this() {
    // id goes through writeValue and readValue, so a null id survives the round trip, and the safe
    // cast keeps it null if the value is not an Int.
    id = parcel.readValue(Int::class.java.classLoader) as? Int
    unitType = parcel.readString()
    quantitySelector = parcel.readString()
    kind = parcel.readString()
    nameTrKey = parcel.readString()
    selectorTrKey = parcel.readString()
    // readParcelable returns null when null was written, so a unit without a translation still has
    // none after unparceling.
    translationData = parcel.readParcelable(TranslationData::class.java.classLoader)
    isSelected = parcel.readByte() != 0.toByte()
  }

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeValue(id)
    parcel.writeString(unitType)
    parcel.writeString(quantitySelector)
    parcel.writeString(kind)
    parcel.writeString(nameTrKey)
    parcel.writeString(selectorTrKey)
    parcel.writeParcelable(translationData, flags)
    parcel.writeByte(if (isSelected) 1 else 0)
  }

  override fun describeContents(): Int {
    return 0
  }

  /**
   * TranslationData is both Parcelable and Serializable, so a ListingUnit that holds one can be
   * passed either way.
   */
  class TranslationData() : Serializable, Parcelable {

    @SerializedName("quantity_name")
    @Expose
    var quantityName: String? = ""

    constructor(parcel: Parcel) : this() {
      quantityName = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
      parcel.writeString(quantityName)
    }

    override fun describeContents(): Int {
      return 0
    }

    companion object CREATOR : Parcelable.Creator<TranslationData> {
      override fun createFromParcel(parcel: Parcel): TranslationData {
        return TranslationData(parcel)
      }

      override fun newArray(size: Int): Array<TranslationData?> {
        return arrayOfNulls(size)
      }
    }

  }

  companion object CREATOR : Parcelable.Creator<ListingUnit> {
    override fun createFromParcel(parcel: Parcel): ListingUnit {
      return ListingUnit(parcel)
    }

    override fun newArray(size: Int): Array<ListingUnit?> {
      return arrayOfNulls(size)
    }
  }
}
