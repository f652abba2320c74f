/*
 * Drives the widget provider under Robolectric as a home screen would, and prints a readable trace
 * instead of asserting. run first seeds the widget's preferences from a properties file and binds
 * ids 1 and 2. It then sends ENABLED and UPDATE and hosts instance 1's view in an activity. Each
 * named step acts on that hosted view, on the alarm shadow or on the broadcast queue. After the
 * looper idles, report prints both instances and what the step started, consuming Robolectric's
 * queues so that each block shows only that step's effects. Instance 1 is finally drawn to a PNG.
 */
package com.dalvavex.semitone.widget

import android.app.Activity
import android.app.AlarmManager
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.os.SystemClock
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.dalvavex.semitone.R
import com.ryanheise.audioservice.MediaButtonReceiver
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAppWidgetManager
import java.io.File
import java.io.FileReader
import java.io.OutputStream
import java.io.PrintStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Properties

/**
 * Plays the home screen's part for the widget: writes the app's values, places two instances,
 * hosts instance 1 in a window, then taps, fires the alarm or sends system broadcasts step by
 * step, printing what the widget shows and does after each. Run it as
 * `mvn -q test -Dtest=HomeScreenExample -Dvalues=FILE -Dsteps=STEP,STEP,...`.
 */
@RunWith(RobolectricTestRunner::class)
class HomeScreenExample {
    private val context = RuntimeEnvironment.getApplication()
    private val manager = AppWidgetManager.getInstance(context)
    private val provider = ComponentName(context, SemitoneClockPlayerWidget::class.java)
    /**
     * Shadow of the alarm service: the "minute" step fires the widget's scheduled alarm through
     * it, and report peeks at it.
     */
    private val alarms = shadowOf(context.getSystemService(AlarmManager::class.java)!!)
    /**
     * Both ids are bound and reported, but only instance 1 is hosted and clicked.
     */
    private val ids = intArrayOf(1, 2)
    /**
     * Step names mapped to the views a tap lands on.
     */
    private val clicks = mapOf(
        "root" to R.id.widget_root,
        "album" to R.id.widget_album_placeholder,
        "previous" to R.id.widget_previous,
        "play_pause" to R.id.widget_play_pause,
        "next" to R.id.widget_next,
    )
    /**
     * Step names mapped to system broadcasts; these are sent with no component, so any receiver
     * that matches the action gets them.
     */
    private val broadcasts = mapOf(
        "time" to Intent.ACTION_TIME_CHANGED,
        "timezone" to Intent.ACTION_TIMEZONE_CHANGED,
        "locale" to Intent.ACTION_LOCALE_CHANGED,
        "boot" to Intent.ACTION_BOOT_COMPLETED,
    )

    @Test
    fun run() {
        // Robolectric reports every broadcast it matches on standard error; keep the output readable.
        System.setErr(PrintStream(OutputStream.nullOutputStream()))
        // Android's own classes read Robolectric's clock; start it at the real time the widget draws.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis())
        // With no -Dvalues the path is null and nothing is stored, so the widget draws from empty
        // preferences.
        storeValues(System.getProperty("values"))

        // Binding before the broadcasts lets getAppWidgetIds report both ids while the provider
        // handles them.
        ids.forEach { manager.bindAppWidgetIdIfAllowed(it, provider) }
        // ENABLED goes before UPDATE, the order the system uses when a first instance is placed.
        broadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED).setComponent(provider))
        broadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(provider)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids))
        idle()
        val hosted = shadowOf(manager).getViewFor(1)
        // Hosting the view in a resumed activity's window gets it measured and laid out; the
        // bitmap at the end needs a nonzero width and height.
        Robolectric.buildActivity(Activity::class.java).setup().get()
            .setContentView(hosted, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        idle()
        report("placed")

        // Blank entries are dropped, so an unset property or a trailing comma adds no step; any
        // name not listed here stops the run with an exception.
        System.getProperty("steps").orEmpty().split(",").filter { it.isNotBlank() }.forEach { step ->
            when (step) {
                in clicks -> hosted.findViewById<View>(clicks.getValue(step))!!.performClick()
                in broadcasts -> broadcast(Intent(broadcasts.getValue(step)))
                "minute" -> alarms.nextScheduledAlarm?.operation?.send() ?: println("(no alarm to fire)")
                "removed" -> remove()
                else -> throw IllegalArgumentException("unknown step: $step")
            }
            // Broadcasts and pending intents are only queued; idling runs them before the report
            // reads the result.
            idle()
            report(step)
        }

        // hosted keeps the size from its last layout, which is the size of the PNG.
        val bitmap = Bitmap.createBitmap(hosted.width, hosted.height, Bitmap.Config.ARGB_8888)
        hosted.draw(Canvas(bitmap))
        File("target/widget.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("instance 1 written to target/widget.png")
    }

    /** The app's part: the values file typed as the widget reads them. */
    private fun storeValues(path: String?) {
        val values = Properties()
        // Standard properties format, one key=value per line.
        path?.let { FileReader(it).use(values::load) }
        val editor = context.getSharedPreferences(SemitoneClockPlayerWidget.PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
        values.stringPropertyNames().forEach { key ->
            val value = values.getProperty(key).trim()
            when {
                // toBoolean gives true only for "true" in any letter case; any other text stores
                // false.
                key in setOf("has_track", "is_playing", "is_loading") -> editor.putBoolean(key, value.toBoolean())
                // A leading # is read as a color, so "#FF0000" becomes 0xFFFF0000; anything else
                // must be a decimal integer or toInt throws.
                key == "progress" || key.startsWith("color_") ->
                    editor.putInt(key, if (value.startsWith("#")) Color.parseColor(value) else value.toInt())
                else -> editor.putString(key, value)
            }
        }
        // commit writes synchronously, so the values are in place before the first UPDATE draws.
        editor.commit()
    }

    /** What the system sends when the last instance goes, after the launcher unbinds the ids. */
    private fun remove() {
        // The bound-widget map is private in Robolectric's shadow; removing the ids from it makes
        // getAppWidgetIds, and therefore report, show both instances as not placed.
        val field = ShadowAppWidgetManager::class.java.getDeclaredField("widgetInfos").apply { isAccessible = true }
        val bound = field.get(shadowOf(manager)) as MutableMap<*, *>
        ids.forEach { bound.remove(it) }
        broadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setComponent(provider)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids))
        broadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED).setComponent(provider))
    }

    private fun broadcast(intent: Intent) = context.sendBroadcast(intent)

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun report(step: String) {
        println("== $step")
        // Instances missing from this list are reported as not placed, and their views are not
        // looked up.
        val placed = manager.getAppWidgetIds(provider)
        ids.forEach { id ->
            if (id !in placed) return@forEach println("  instance $id: not placed")
            val view = shadowOf(manager).getViewFor(id)
            fun text(viewId: Int) = view.findViewById<TextView>(viewId)!!.text
            // The resource id the drawable was created from tells the icons apart: the platform
            // pause icon prints "pause", any other icon prints "play".
            val button = shadowOf(view.findViewById<ImageView>(R.id.widget_play_pause)!!.drawable).createdFromResId
            // A skin that shows no bar prints "none".
            val bar = listOf(R.id.widget_progress_pixel, R.id.widget_progress_cyber, R.id.widget_progress_paper)
                .map { view.findViewById<ProgressBar>(it)!! }
                .firstOrNull { it.visibility == View.VISIBLE }
            println("  instance $id: status ${text(R.id.widget_status)} | title ${text(R.id.widget_track_title)}" +
                " | artist ${text(R.id.widget_artist_name)}" +
                " | button ${if (button == android.R.drawable.ic_media_pause) "pause" else "play"}" +
                " | bar ${bar?.let { context.resources.getResourceEntryName(it.id) + " " + it.progress } ?: "none"}")
        }
        val application = shadowOf(context)
        // nextStartedService removes each intent it returns and yields null when the queue is
        // empty, which ends the sequence.
        generateSequence { application.nextStartedService }.forEach { println("  player service got ${keyName(it)}") }
        // Only broadcasts addressed to MediaButtonReceiver are printed; the system broadcasts that
        // the steps send are skipped.
        application.broadcastIntents
            .filter { it.component?.className == MediaButtonReceiver::class.java.name }
            .forEach { println("  media-button receiver got ${keyName(it)}") }
        // Clearing the list makes the next report show only broadcasts sent after this one.
        application.clearBroadcastIntents()
        generateSequence { application.nextStartedActivity }.forEach { println("  opened ${it.component!!.className}") }
        // peek leaves the alarm scheduled; its time is printed in the default time zone, followed
        // by the action of the intent it will send.
        val alarm = alarms.peekNextScheduledAlarm()
        println("  next alarm: " + (alarm?.let {
            SimpleDateFormat("HH:mm:ss.SSS").format(Date(it.triggerAtMs)) + " " + shadowOf(it.operation).savedIntent.action
        } ?: "none"))
    }

    private fun keyName(intent: Intent): String {
        val keyCode = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT, KeyEvent::class.java)!!.keyCode
        // Scans KeyEvent's public KEYCODE_ constants for the one with this value, so 85 prints
        // KEYCODE_MEDIA_PLAY_PAUSE; first throws if no constant matches.
        return KeyEvent::class.java.fields.first { it.name.startsWith("KEYCODE_") && it.getInt(null) == keyCode }.name
    }
}
