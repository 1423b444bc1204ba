/*
 * length is a byte count held as a Long, so it fits files of any size.
 */
package com.sydedex.record

/**
 * Told by RecordingUtil when a recording stops: the audio file's path and size in bytes, or an
 * error when no file was written.
 */
interface RecordingListener {
    fun onRecordedFile(path: String, length: Long)
    fun onRecordFileError()
}
