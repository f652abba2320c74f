/*
 * Plain stand-in for the audio_service Flutter plugin's media-button receiver: it hands the
 * intent it gets on to the player service.
 */
package com.ryanheise.audioservice

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class MediaButtonReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        context.startForegroundService(Intent(intent).setClass(context, AudioService::class.java))
    }
}
