// Stands in for the file-picker library's entities (com.easyfilepicker.filter.entity), which no
// registry serves: a picked file's local path and display name, passed back in a result Intent.
package com.easyfilepicker.filter.entity

import android.os.Parcel
import android.os.Parcelable

/**
 * Only the path and name are carried here; the library's entities also hold fields such as size
 * and date.
 */
abstract class BaseFile(val path: String, val name: String) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(path)
        dest.writeString(name)
    }
}

internal fun <T> creator(make: (String, String) -> T, array: (Int) -> Array<T?>) = object : Parcelable.Creator<T> {
    override fun createFromParcel(source: Parcel) = make(source.readString()!!, source.readString()!!)
    override fun newArray(size: Int) = array(size)
}

class ImageFile(path: String, name: String) : BaseFile(path, name) {
    companion object {
        @JvmField
        val CREATOR = creator(::ImageFile) { arrayOfNulls<ImageFile>(it) }
    }
}

class VideoFile(path: String, name: String) : BaseFile(path, name) {
    companion object {
        @JvmField
        val CREATOR = creator(::VideoFile) { arrayOfNulls<VideoFile>(it) }
    }
}

class AudioFile(path: String, name: String) : BaseFile(path, name) {
    companion object {
        @JvmField
        val CREATOR = creator(::AudioFile) { arrayOfNulls<AudioFile>(it) }
    }
}

class NormalFile(path: String, name: String) : BaseFile(path, name) {
    companion object {
        @JvmField
        val CREATOR = creator(::NormalFile) { arrayOfNulls<NormalFile>(it) }
    }
}
