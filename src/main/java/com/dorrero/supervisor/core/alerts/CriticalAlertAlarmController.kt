/*
 * Plays a looping alarm sound and a repeating vibration for a critical alert until it is stopped.
 * start begins both, and stop releases the player and cancels the vibration. The two nullable
 * fields hold the live player and vibrator, so stop can reach them, and start can run again after
 * stop.
 */
package com.dorrero.supervisor.core.alerts

import android.content.Context
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import com.dorrero.supervisor.R

class CriticalAlertAlarmController(context: Context) {
    private val appContext = context.applicationContext
    private var mediaPlayer: MediaPlayer? = null
    private var vibrator: Vibrator? = null

    fun start() {
        startSound()
        startVibration()
    }

    fun stop() {
        mediaPlayer?.run {
            // Wrapped so that an exception from the player does not end cleanup; the reference is
            // cleared and the vibration is cancelled either way.
            runCatching {
                stop()
                release()
            }
        }
        mediaPlayer = null
        vibrator?.cancel()
    }

    private fun startSound() {
        // A repeated start while the sound is playing does not create a second player, though the
        // vibration is started again.
        if (mediaPlayer?.isPlaying == true) return
        val descriptor = appContext.resources.openRawResourceFd(R.raw.critical_alert) ?: return
        mediaPlayer = MediaPlayer().apply {
            setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_ALARM)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build()
            )
            setDataSource(descriptor.fileDescriptor, descriptor.startOffset, descriptor.length)
            // The descriptor can be closed once setDataSource has been given it.
            descriptor.close()
            isLooping = true
            runCatching {
                prepare()
                start()
            }.onFailure {
                release()
                mediaPlayer = null
                // Keep no reference to a released player
                return
            }
        }
    }

    private fun startVibration() {
        // From API 31 the default vibrator comes from VibratorManager; if there is no vibrator,
        // the method returns and the field keeps its old value.
        val deviceVibrator = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            appContext.getSystemService(VibratorManager::class.java)?.defaultVibrator
        } else {
            @Suppress("DEPRECATION")
            appContext.getSystemService(Vibrator::class.java)
        } ?: return
        vibrator = deviceVibrator
        // The pattern waits 0 ms, vibrates 700, pauses 300, vibrates 700 and pauses 1200; repeat
        // index 0 loops this 2900 ms cycle until it is cancelled.
        val pattern = longArrayOf(0L, 700L, 300L, 700L, 1_200L)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            deviceVibrator.vibrate(VibrationEffect.createWaveform(pattern, 0))
        } else {
            @Suppress("DEPRECATION")
            deviceVibrator.vibrate(pattern, 0)
        }
    }
}
