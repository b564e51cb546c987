/*
 * Probes whether the device can record video with sound by opening the camera and starting a
 * stereo microphone recording, then releasing each resource. isRecordingAvailable runs the probes
 * in order and stops at the first failure, and any exception counts as unavailable.
 */
package com.ralrevel.toc.helper2

import android.hardware.Camera
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.os.Build

object DeviceCapabilityChecker {

    fun isRecordingAvailable(): Boolean {
        try {
            if (!testCamera()) {
                return false
            }
            // The hidden-flag check runs only on API 23 and above, after testCamera has already
            // opened and released the camera once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !hasCameraPermission()) {
                return false
            }
            if (!testAudioRecord()) {
                return false
            }
            return true
        } catch (e: Exception) {
            return false
        }
    }

    // 打开相机
    private fun testCamera(): Boolean {
        var mCamera: Camera? = null
        var canUse = true
        try {
            mCamera = Camera.open()
            // Any exception from opening the camera or reading and writing back its parameters
            // marks it unusable; the finally block frees the camera either way.
            val mParameters = mCamera!!.parameters
            mCamera.parameters = mParameters
        } catch (e: Exception) {
            canUse = false
            e.printStackTrace()
        } finally {
            mCamera?.release()
        }
        return canUse
    }

    // Reads the camera's hidden permission flag; assumes permission when it can't be read
    private fun hasCameraPermission(): Boolean {
        var canUse = true
        var mCamera: Camera? = null
        try {
            mCamera = Camera.open()
            val cls = mCamera!!.javaClass
            val field = cls.getDeclaredField("mHasPermission")
            field.isAccessible = true
            canUse = field.get(mCamera) as Boolean
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            mCamera?.release()
        }
        return canUse
    }

    // 录音
    private fun testAudioRecord(): Boolean {
        // The probed format is 44100 Hz stereo 16-bit PCM, with the buffer set to the platform's
        // minimum size for that format.
        val SAMPLE_RATE_IN_HZ = 44100
        val bufferSize = AudioRecord.getMinBufferSize(
            SAMPLE_RATE_IN_HZ,
            AudioFormat.CHANNEL_IN_STEREO,
            AudioFormat.ENCODING_PCM_16BIT
        )
        val mAudioRecord = AudioRecord(
            MediaRecorder.AudioSource.MIC,
            SAMPLE_RATE_IN_HZ,
            android.media.AudioFormat.CHANNEL_IN_STEREO,
            android.media.AudioFormat.ENCODING_PCM_16BIT,
            bufferSize
        )
        try {
            mAudioRecord.startRecording()
        } catch (e: Exception) {
            e.printStackTrace()
            try {
                mAudioRecord.stop()
            } catch (ignored: IllegalStateException) {
            }
            mAudioRecord.release()
        }
        // Success is judged by the recording state rather than by the absence of an exception, so
        // a start that does not leave the recorder recording also returns false.
        if (mAudioRecord.recordingState != AudioRecord.RECORDSTATE_RECORDING) {
            mAudioRecord.release()
            return false
        }
        mAudioRecord.stop()
        mAudioRecord.release()
        return true
    }
}
