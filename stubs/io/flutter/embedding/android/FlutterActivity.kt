/*
 * Plain stand-in for the Flutter engine's FlutterActivity; the engine is a host that is not
 * rebuilt here, so this is an ordinary Activity.
 */
package io.flutter.embedding.android

import android.app.Activity

open class FlutterActivity : Activity()
