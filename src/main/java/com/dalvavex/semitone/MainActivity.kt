/*
 * Activity that the widget's taps open; it adds nothing to FlutterActivity.
 */
package com.dalvavex.semitone

import io.flutter.embedding.android.FlutterActivity

class MainActivity : FlutterActivity()
