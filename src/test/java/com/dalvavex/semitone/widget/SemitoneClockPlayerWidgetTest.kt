/*
 * Robolectric tests that check the widget provider from outside. They write its preferences and
 * send the broadcasts the system would send. They then read the views Robolectric builds for each
 * bound id, the services, activities and broadcasts the provider starts, and the alarm it
 * schedules. store writes values, place binds instances, and update redraws them after later
 * changes. Every send and click idles the main looper, so the provider's work has finished before
 * any assertion runs. The view helpers read instance 1 unless they are given another id.
 */
package com.dalvavex.semitone.widget

import android.app.AlarmManager
import android.app.Application
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.dalvavex.semitone.MainActivity
import com.dalvavex.semitone.R
import com.ryanheise.audioservice.AudioService
import com.ryanheise.audioservice.MediaButtonReceiver
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SemitoneClockPlayerWidgetTest {
    private val context: Application = RuntimeEnvironment.getApplication()
    private val manager = AppWidgetManager.getInstance(context)
    private val provider = ComponentName(context, SemitoneClockPlayerWidget::class.java)
    /**
     * Shadow of the alarm service, used to find, fire and inspect the widget's minute alarm.
     */
    private val alarms = shadowOf(context.getSystemService(AlarmManager::class.java)!!)
    /**
     * Preferences under the provider's own PREFERENCES_NAME constant; store writes here and the
     * tests also read is_playing back from here.
     */
    private val preferences =
        context.getSharedPreferences(SemitoneClockPlayerWidget.PREFERENCES_NAME, Context.MODE_PRIVATE)

    /**
     * All pairs go into one commit. A null value removes the key, which the skin table uses to
     * fall back to the default skin. Booleans and Ints keep their type, and every other value is
     * stored as its string form.
     */
    private fun store(vararg values: Pair<String, Any?>) {
        val editor = preferences.edit()
        values.forEach { (key, value) ->
            when (value) {
                null -> editor.remove(key)
                is Boolean -> editor.putBoolean(key, value)
                is Int -> editor.putInt(key, value)
                else -> editor.putString(key, value.toString())
            }
        }
        editor.commit()
    }

    /**
     * sendBroadcast only queues delivery; idling runs the receiver before the caller asserts.
     */
    private fun send(intent: Intent) {
        context.sendBroadcast(intent)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Binds the ids to the provider, then sends the broadcasts the system sends on placing. */
    private fun place(vararg ids: Int) {
        ids.forEach { manager.bindAppWidgetIdIfAllowed(it, provider) }
        // ENABLED goes before UPDATE, as when a first instance is placed; the minute alarm test
        // expects an alarm to be scheduled once place returns.
        send(Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED).setComponent(provider))
        update(*ids)
    }

    /**
     * Redraws only the given ids, from whatever the preferences hold now.
     */
    private fun update(vararg ids: Int) =
        send(Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(provider)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids))

    /**
     * The view Robolectric built for that widget id; !! fails the test at once if the layout lacks
     * the view.
     */
    private fun <T : View> find(viewId: Int, widgetId: Int = 1): T =
        shadowOf(manager).getViewFor(widgetId).findViewById<T>(viewId)!!

    private fun text(viewId: Int, widgetId: Int = 1) = find<TextView>(viewId, widgetId).text.toString()

    private fun click(viewId: Int) {
        find<View>(viewId).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * singleOrNull gives null when no bar is visible, and also when more than one is, so a skin
     * that showed two bars fails the id checks instead of passing on the first.
     */
    private fun visibleBar(): ProgressBar? =
        listOf(R.id.widget_progress_pixel, R.id.widget_progress_cyber, R.id.widget_progress_paper)
            .map { find<ProgressBar>(it) }
            .singleOrNull { it.visibility == View.VISIBLE }

    /**
     * The clock is an ImageView holding a bitmap; getPixels copies it row by row with the bitmap
     * width as stride, giving one ARGB int per pixel.
     */
    private fun clockPixels(): IntArray {
        val bitmap = (find<ImageView>(R.id.widget_time).drawable as BitmapDrawable).bitmap
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        return pixels
    }

    /**
     * The alpha is the top byte; ushr 24 reads it as 0 to 255, and any nonzero value means
     * something was drawn there.
     */
    private fun clockHasDrawnPixels() = clockPixels().any { it ushr 24 != 0 }

    /**
     * Counts only fully opaque pixels (alpha 0xFF), which separates lit digits from faint or empty
     * areas.
     */
    private fun opaqueClockPixels() = clockPixels().count { it ushr 24 == 0xFF }

    /**
     * True when the button's drawable came from the platform pause icon, i.e. the widget shows the
     * playing state.
     */
    private fun showsPause(widgetId: Int) =
        shadowOf(find<ImageView>(R.id.widget_play_pause, widgetId).drawable).createdFromResId ==
            android.R.drawable.ic_media_pause

    private fun keyCodeOf(intent: Intent) =
        intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT, KeyEvent::class.java)!!.keyCode

    /**
     * Takes the next started service off the shadow's queue, checks that it is a media-button
     * intent for AudioService, and returns its key code.
     */
    private fun nextKeySentToPlayer(): Int {
        val intent = shadowOf(context).nextStartedService
        assertEquals(ComponentName(context, AudioService::class.java), intent.component)
        assertEquals(Intent.ACTION_MEDIA_BUTTON, intent.action)
        return keyCodeOf(intent)
    }

    /**
     * The alarm must land 250 ms after a whole epoch minute and at most one minute plus 250 ms
     * ahead. For example, at now = 10:15:42.100 the next boundary is 10:16:00.000, so the trigger
     * is 10:16:00.250, which is 17 900 ms ahead.
     */
    private fun assertJustAfterNextMinute(triggerAtMs: Long) {
        val now = System.currentTimeMillis()
        assertEquals(250L, triggerAtMs % 60_000L)
        assertTrue(triggerAtMs > now && triggerAtMs <= now + 60_250L)
    }

    @Test
    fun placedInstanceDrawsTheStoredTrack() {
        // No skin_code is stored, so the default skin applies: the artist is shown upper-cased and
        // the pixel bar carries the progress.
        store("has_track" to true, "is_playing" to true, "track_title" to "Blue Train",
            "artist_name" to "Coltrane", "progress" to 420)
        place(1)

        assertEquals("Blue Train", text(R.id.widget_track_title))
        assertEquals("COLTRANE", text(R.id.widget_artist_name))
        assertEquals("PLAY", text(R.id.widget_status))
        assertEquals(R.id.widget_progress_pixel, visibleBar()!!.id)
        assertEquals(420, visibleBar()!!.progress)
        assertTrue(clockHasDrawnPixels())
    }

    @Test
    fun playPauseSendsTheKeyAndFlipsEveryInstanceOrOpensTheAppWithoutATrack() {
        store("has_track" to true, "track_title" to "Song")
        // Two instances are placed so that a click on instance 1 must also redraw instance 2.
        place(1, 2)

        click(R.id.widget_play_pause)

        assertEquals(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, nextKeySentToPlayer())
        // is_playing was never stored, so reading true shows that the click itself wrote it.
        assertTrue(preferences.getBoolean("is_playing", false))
        assertTrue(showsPause(1) && showsPause(2))

        store("has_track" to false)
        // Redrawing before the click makes it land on the view drawn for the no-track state.
        update(1, 2)
        click(R.id.widget_play_pause)

        assertEquals(MainActivity::class.java.name, shadowOf(context).nextStartedActivity.component!!.className)
        // The service queue was emptied at the first click, so null here means the second click
        // started no service.
        assertNull(shadowOf(context).nextStartedService)
    }

    @Test
    fun nextAndPreviousSendTheirKeys() {
        store("has_track" to true)
        place(1)

        click(R.id.widget_next)
        assertEquals(KeyEvent.KEYCODE_MEDIA_NEXT, nextKeySentToPlayer())
        click(R.id.widget_previous)
        assertEquals(KeyEvent.KEYCODE_MEDIA_PREVIOUS, nextKeySentToPlayer())
    }

    @Test
    fun tapOnTheWidgetOpensTheApp() {
        place(1)

        click(R.id.widget_root)

        val opened = shadowOf(context).nextStartedActivity
        assertEquals(MainActivity::class.java.name, opened.component!!.className)
        // Exact equality: the intent carries these two flags and no others.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP, opened.flags)
    }

    @Test
    fun minuteAlarmRedrawsAndRearmsAndSystemTimeBroadcastsRedraw() {
        place(1)
        // nextScheduledAlarm takes the alarm off the shadow's list, so the later peek can only see
        // an alarm set again when this one fired.
        val alarm = alarms.nextScheduledAlarm!!
        assertJustAfterNextMinute(alarm.triggerAtMs)

        store("track_title" to "After alarm", "has_track" to true)
        // Sending the pending intent only queues the broadcast; the idle runs it.
        alarm.operation!!.send()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals("After alarm", text(R.id.widget_track_title))
        assertJustAfterNextMinute(alarms.peekNextScheduledAlarm()!!.triggerAtMs)

        store("track_title" to "After timezone")
        // Sent without a component, as the system sends it; the title changes only if the provider
        // redraws on this action.
        send(Intent(Intent.ACTION_TIMEZONE_CHANGED))
        assertEquals("After timezone", text(R.id.widget_track_title))
    }

    @Test
    fun removingTheLastInstanceCancelsTheAlarm() {
        place(1)
        // Only DISABLED is sent; the ids stay bound, so the alarm must be cancelled by that
        // broadcast alone.
        send(Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED).setComponent(provider))
        assertNull(alarms.peekNextScheduledAlarm())
    }

    @Test
    fun refreshWithNoInstanceArmsNoAlarm() {
        // Nothing is bound, so a time change must schedule no alarm.
        send(Intent(Intent.ACTION_TIME_CHANGED))
        assertNull(alarms.peekNextScheduledAlarm())
    }

    @Test
    fun skinCodeChoosesStatusWordsBarCasingAndClock() {
        store("has_track" to true, "track_title" to "Song", "artist_name" to "Mixed Case")
        place(1)
        // skin code, status while idle, status while playing, visible bar, artist shown
        listOf(
            listOf(null, "STANDBY", "PLAY", R.id.widget_progress_pixel, "MIXED CASE"),
            listOf("cyber", "IDLE", "LIVE", R.id.widget_progress_cyber, "Mixed Case"),
            listOf("paper", "STANDBY", "PLAY", R.id.widget_progress_paper, "Mixed Case"),
            listOf("retro", "STANDBY", "PLAY", null, "Mixed Case"),
        ).forEach { (skin, idle, playing, bar, artist) ->
            store("skin_code" to skin, "is_playing" to false)
            // is_playing is stored as false first, so the status word read next is the idle one
            // for this skin.
            update(1)
            assertEquals(idle, text(R.id.widget_status))
            // For retro both sides are null: no bar is visible.
            assertEquals(bar, visibleBar()?.id)
            assertEquals(artist, text(R.id.widget_artist_name))
            assertTrue("clock of $skin", clockHasDrawnPixels())

            store("is_playing" to true)
            update(1)
            assertEquals(playing, text(R.id.widget_status))
        }
    }

    @Test
    fun segmentAndDotClocksLightTheirDigitsWhenTheLocaleHasNativeDigits() {
        val before = Locale.getDefault()
        // The default locale is JVM-wide; the finally block restores it so that later tests do not
        // run under ar-EG.
        Locale.setDefault(Locale.forLanguageTag("ar-EG"))
        try {
            store("has_track" to true)
            place(1)
            listOf("cyber", null).forEach { skin ->
                store("skin_code" to skin)
                update(1)
                // Colon dots alone light a few hundred opaque pixels; four digits light thousands.
                assertTrue("digits of ${skin ?: "pixel"}", opaqueClockPixels() > 2000)
            }
        } finally {
            Locale.setDefault(before)
        }
    }

    @Test
    fun placeholderTextsForNoTrackBlankTitleLoadingAndNoArtist() {
        place(1)
        val noTrack = context.getString(R.string.widget_no_track)
        val tapToPlay = context.getString(R.string.widget_tap_to_play)

        // has_track false overrides the stored title and artist with the placeholder texts.
        store("has_track" to false, "track_title" to "Song", "artist_name" to "Artist")
        update(1)
        assertEquals(noTrack, text(R.id.widget_track_title))
        assertEquals(tapToPlay, text(R.id.widget_artist_name))

        // A whitespace-only title counts as blank, and is_loading replaces the artist with the
        // loading text.
        store("has_track" to true, "track_title" to "   ", "is_loading" to true)
        update(1)
        assertEquals(noTrack, text(R.id.widget_track_title))
        assertEquals(context.getString(R.string.widget_loading), text(R.id.widget_artist_name))

        // Removing the artist key, with loading off, brings back the tap-to-play text.
        store("is_loading" to false, "artist_name" to null)
        update(1)
        assertEquals(tapToPlay, text(R.id.widget_artist_name))
    }

    @Test
    fun progressIsClampedToTheBarRange() {
        place(1)
        // Values outside 0 to 1000 are clamped: 1500 shows as 1000 and -5 as 0.
        store("progress" to 1500)
        update(1)
        assertEquals(1000, visibleBar()!!.progress)
        store("progress" to -5)
        update(1)
        assertEquals(0, visibleBar()!!.progress)
    }

    @Test
    fun refusedServiceStartFallsBackToTheMediaButtonReceiver() {
        store("has_track" to true)
        place(1)
        listOf(IllegalStateException("background"), SecurityException("denied")).forEach { refusal ->
            val refusing = object : ContextWrapper(context) {
                override fun startForegroundService(service: Intent): ComponentName = throw refusal
            }
            // Cleared on each pass, so single finds only the intent sent in this pass.
            shadowOf(context).clearBroadcastIntents()

            // onReceive is called directly with the refusing context; no looper idle is needed
            // because the shadow records broadcasts as they are sent.
            SemitoneClockPlayerWidget().onReceive(refusing, Intent(SemitoneClockPlayerWidget.ACTION_NEXT))

            val fallback = shadowOf(context).broadcastIntents.single { it.action == Intent.ACTION_MEDIA_BUTTON }
            assertEquals(ComponentName(context, MediaButtonReceiver::class.java), fallback.component)
            assertEquals(KeyEvent.KEYCODE_MEDIA_NEXT, keyCodeOf(fallback))
        }
    }
}
