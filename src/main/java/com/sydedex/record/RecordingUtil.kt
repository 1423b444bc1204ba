/*
 * Records microphone audio to a timestamped AAC file in the public Music directory and reports its
 * path and size to a RecordingListener. startRecording first checks permissions through
 * EasyPermissions. If any are missing it requests them and returns, and onPermissionsGranted calls
 * startRecording again, which works only if the activity forwards its permission result to this
 * object. isRecordStarted gates stop and cancel, so neither touches the lateinit recorder or file
 * unless a start finished. stopRecording reports a file, while cancelRecording notifies no
 * listener.
 */
package com.sydedex.record

import android.Manifest
import android.app.Activity
import android.media.MediaRecorder
import android.os.Environment
import android.util.Log
import com.eltabex.R
import com.eltabex.langs.Restring
import com.eltabex.utils.easypermissions.AppSettingsDialog
import com.eltabex.utils.easypermissions.EasyPermissions
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class RecordingUtil(var activity: Activity, var recordingListener: RecordingListener) :
    EasyPermissions.PermissionCallbacks {

    val TAG: String = "MediaRecording"
    lateinit var recorder: MediaRecorder
    var isRecordStarted: Boolean = false
    lateinit var audiofile: File

    @Throws(IOException::class)
    fun startRecording() {
        if (hasPermission()) {
            // Names look like AUD_yyyyMMdd_HHmmss.aac with second precision, so two starts within
            // the same second target the same file.
            val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(Date())
            try {
                audiofile = File(
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).absolutePath +
                            "/AUD_" + timeStamp + ".aac"
                )
            } catch (e: IOException) {
                Log.e(TAG, "external storage access error")
                return
            }
            // This flag is set only after prepare() and start() have both returned. If either
            // throws, the flag stays false.
            recorder = MediaRecorder()

            // MediaRecorder requires this order: source, then format, then encoder, then output
            // file, then prepare and start.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC)
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS)
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            recorder.setOutputFile(audiofile.absolutePath)
            // An IOException from prepare propagates to the caller, as declared by @Throws.
            recorder.prepare()
            recorder.start()
            isRecordStarted = true
        }
    }

    fun stopRecording() {
        if (isRecordStarted) {
            try {
                recorder.stop()
            } catch (e: RuntimeException) {
                // stop() fails when no data was captured
                recorder.release()
                // Clearing the flag makes later stop or cancel calls no-ops instead of reusing the
                // released recorder.
                isRecordStarted = false
                recordingListener.onRecordFileError()
                return
            }
            // The recorder is released before the size is read, then audiofile.length() gives the
            // size of the finished file.
            recorder.release()
            if (audiofile != null) {
                recordingListener.onRecordedFile(audiofile.absolutePath, audiofile.length())
            } else {
                recordingListener.onRecordFileError()
            }
            isRecordStarted = false
        }
    }

    fun cancelRecording() {
        if (isRecordStarted) {
            try {
                recorder.stop()
                recorder.release()
            } catch (e: RuntimeException) {
                // stop() fails when no data was captured; nothing else to do
            }
            // The flag is cleared whether or not stop succeeded.
            isRecordStarted = false

        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>, grantResults: IntArray
    ) {
        // EasyPermissions answers by calling onPermissionsGranted or onPermissionsDenied on this
        // object.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        // startRecording checks all three permissions again. If only some were granted, it
        // requests them again instead of recording.
        startRecording()
    }

    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        // A denial that is not permanent does nothing here, so the next startRecording asks again.
        if (EasyPermissions.somePermissionPermanentlyDenied(activity, perms)) {
            AppSettingsDialog.Builder(activity).build().show()
        }
    }

    private fun hasPermission(): Boolean {
        if (EasyPermissions.hasPermissions(
                activity,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO
            )
        ) return true
        EasyPermissions.requestPermissions(
            activity,
            Restring.getString(activity, R.string.vw_rationale_storage),
            123,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO
        )
        return false
    }
}
