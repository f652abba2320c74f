/*
 * Plain stand-in for the audio_service Flutter plugin's player service; the player itself is a
 * host that is not rebuilt here. It takes the media-button intent it is started with and stops.
 */
package com.ryanheise.audioservice

import android.app.Service
import android.content.Intent
import android.os.IBinder

class AudioService : Service() {

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        stopSelf(startId)
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null
}
