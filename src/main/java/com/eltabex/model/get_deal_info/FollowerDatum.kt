/*
 * Holds a follower's name and integer id and makes them Parcelable, so instances can travel inside
 * Intents or Bundles.
 */
package com.eltabex.model.get_deal_info

import android.os.Parcel
import android.os.Parcelable

data class FollowerDatum(var name:String? ="",var followerId:Int) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeInt(followerId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FollowerDatum> {
        override fun createFromParcel(parcel: Parcel): FollowerDatum {
            // Fields are read in the same order writeToParcel wrote them, string then int; a null
            // name comes back as null.
            return FollowerDatum(parcel.readString(), parcel.readInt())
        }

        override fun newArray(size: Int): Array<FollowerDatum?> {
            return arrayOfNulls(size)
        }
    }

}
