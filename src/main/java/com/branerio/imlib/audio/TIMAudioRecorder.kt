/*
 * Records one voice clip at a time from the microphone into a timestamped AAC file in the cache.
 * start opens the recorder and stop closes it, returning the file and its length in whole seconds.
 * The recorder field is the only sign that a recording is running, so stop without a successful
 * start returns null.
 */
package com.branerio.imlib.audio

import android.media.MediaRecorder
import android.os.SystemClock
import com.branerio.imui.help.IMHelp
import com.branerio.imui.interfaces.AudioRecorder
import java.io.File

/**
 * Records voice messages as AAC files in the app's cache; under a second counts as nothing.
 */
class TIMAudioRecorder : AudioRecorder {
    private var recorder: MediaRecorder? = null
    private var file: File? = null
    private var startTime = 0L

    override fun start(): Boolean {
        val out = File(IMHelp.getAppContext().cacheDir, "voice_${System.currentTimeMillis()}.aac")
        val mediaRecorder = MediaRecorder()
        return try {
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC)
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS)
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            mediaRecorder.setOutputFile(out.absolutePath)
            mediaRecorder.prepare()
            mediaRecorder.start()
            recorder = mediaRecorder
            file = out
            startTime = SystemClock.elapsedRealtime()
            true
        } catch (e: Exception) {
            mediaRecorder.release()
            false
        }
    }

    override fun stop(): Pair<String, Int>? {
        val mediaRecorder = recorder ?: return null
        val out = file
        // Cleared before stopping, so a second stop returns null instead of touching a released
        // recorder.
        recorder = null
        // Whole seconds, rounded down: 1999 ms gives 1, while 999 ms gives 0 and the file is
        // dropped.
        val seconds = ((SystemClock.elapsedRealtime() - startTime) / 1000).toInt()
        val stopped = try {
            mediaRecorder.stop()
            true
        } catch (e: RuntimeException) {
            false
        } finally {
            mediaRecorder.release()
        }
        if (!stopped || seconds < 1 || out == null) {
            out?.delete()
            return null
        }
        return out.absolutePath to seconds
    }
}
