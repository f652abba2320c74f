/*
 * Renders a home-screen widget that combines a clock with a music-player deck, drawing everything
 * from flags, text and colors stored in SharedPreferences. Every path ends in buildSkinViews: the
 * system update callback, the widget's own button broadcasts, and time, locale or boot broadcasts.
 * It picks one of three drawn skins or falls back to a plain colored layout, and builds the clock
 * as a bitmap through ClockBitmapRenderer. Button taps are turned into media-button key events for
 * AudioService. A one-shot alarm re-armed on every refresh redraws the clock once a minute, and
 * the chain stops once no widget instances remain.
 */
package com.dalvavex.semitone.widget

import android.app.AlarmManager
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.Typeface
import android.os.Build
import android.view.KeyEvent
import android.view.View
import android.widget.RemoteViews
import com.ryanheise.audioservice.AudioService
import com.ryanheise.audioservice.MediaButtonReceiver
import com.dalvavex.semitone.MainActivity
import com.dalvavex.semitone.R
import es.antonborri.home_widget.HomeWidgetProvider
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.min

/**
 * A HomeWidgetProvider is an AppWidgetProvider, so this receiver gets the standard widget
 * broadcasts as well as the custom actions declared below.
 */
class SemitoneClockPlayerWidget : HomeWidgetProvider() {

    /**
     * Holds the action strings shared by the PendingIntents and onReceive, and the fixed palettes
     * for the three drawn skins.
     */
    companion object {
        /**
         * The file that the button handlers and refreshAllWidgets open directly; onUpdate instead
         * reads the SharedPreferences handed in by the base class.
         */
        const val PREFERENCES_NAME = "HomeWidgetPreferences"
        /**
         * These strings must match exactly between createActionPendingIntent and the when branches
         * in onReceive, or taps fall through to super.onReceive and do nothing.
         */
        const val ACTION_PREVIOUS = "com.dalvavex.semitone.widget.PREVIOUS"
        const val ACTION_TOGGLE = "com.dalvavex.semitone.widget.TOGGLE"
        const val ACTION_NEXT = "com.dalvavex.semitone.widget.NEXT"
        /**
         * Fired by the minute alarm; onReceive handles it the same way as the system time,
         * timezone, locale and boot broadcasts.
         */
        const val ACTION_REFRESH_TIME =
            "com.dalvavex.semitone.widget.REFRESH_TIME"
        /**
         * Kept apart from the button request codes 1 to 3 so the alarm's PendingIntent never
         * collides with a button's; cancel only matches when createRefreshPendingIntent rebuilds
         * the same intent with this code.
         */
        private const val REFRESH_REQUEST_CODE = 100

        /**
         * Pixel skin palette: light is the text and lit dots, muted is secondary text, live is the
         * status while playing, accent tints the unlit clock dots, and dark is drawn over the play
         * button.
         */
        private val PIXEL_DARK_COLOR = Color.rgb(9, 17, 31)
        private val PIXEL_LIGHT_COLOR = Color.rgb(245, 247, 255)
        private val PIXEL_MUTED_COLOR = Color.rgb(144, 160, 212)
        private val PIXEL_LIVE_COLOR = Color.rgb(118, 243, 160)
        private val PIXEL_ACCENT_COLOR = Color.rgb(138, 161, 255)
        private val PIXEL_BUTTON_COLOR = Color.rgb(211, 220, 255)

        /**
         * Cyber skin palette: neon draws the seven-segment clock and live colors the status while
         * playing.
         */
        private val CYBER_NEON_COLOR = Color.rgb(72, 231, 255)
        private val CYBER_LIVE_COLOR = Color.rgb(255, 79, 216)
        private val CYBER_LIGHT_COLOR = Color.rgb(247, 250, 255)
        private val CYBER_MUTED_COLOR = Color.rgb(131, 144, 201)
        private val CYBER_BUTTON_COLOR = Color.rgb(195, 213, 255)

        /**
         * Paper skin palette: base, highlight, shadow and border style the flip-card digits, and
         * ink and accent color the text and colon dots.
         */
        private val PAPER_DARK_COLOR = Color.rgb(42, 30, 18)
        private val PAPER_INK_COLOR = Color.rgb(46, 36, 25)
        private val PAPER_MUTED_COLOR = Color.rgb(156, 138, 111)
        private val PAPER_ACCENT_COLOR = Color.rgb(217, 138, 67)
        private val PAPER_BUTTON_COLOR = Color.rgb(106, 89, 68)
        private val PAPER_BASE_COLOR = Color.rgb(241, 230, 210)
        private val PAPER_HIGHLIGHT_COLOR = Color.rgb(255, 253, 247)
        private val PAPER_SHADOW_COLOR = Color.rgb(107, 90, 63)
        private val PAPER_BORDER_COLOR = Color.rgb(203, 183, 147)

        /**
         * Used to round the current time up to the next minute boundary in scheduleNextUpdate.
         */
        private const val MINUTE_MILLIS = 60_000L
    }

    /**
     * Gives every listed instance the same RemoteViews, built from widgetData, then arms the next
     * minute alarm so the clock keeps ticking after the system update.
     */
    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray,
        widgetData: SharedPreferences,
    ) {
        appWidgetIds.forEach { widgetId ->
            appWidgetManager.updateAppWidget(widgetId, buildSkinViews(context, widgetData))
        }

        // Safe to call on every update: the refresh PendingIntent is equal each time, so the new
        // alarm replaces any pending one instead of adding another.
        scheduleNextUpdate(context)
    }

    /**
     * Starts the minute alarm chain when the first instance is placed.
     */
    override fun onEnabled(context: Context) {
        super.onEnabled(context)
        scheduleNextUpdate(context)
    }

    /**
     * Stops the minute alarm once the last instance is removed, before the base class finishes its
     * own cleanup.
     */
    override fun onDisabled(context: Context) {
        cancelAlarm(context)
        super.onDisabled(context)
    }

    /**
     * Handles the widget's own actions and the time-related system broadcasts, then returns early
     * so the base class never sees them. Any other action goes to super.onReceive, which
     * dispatches the standard update, enable and disable callbacks.
     */
    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            // Sends play/pause to the player, then flips is_playing in the stored preferences
            // right away so the redraw shows the new state without waiting for the app to write it
            // back.
            ACTION_TOGGLE -> {
                sendMediaButton(context, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)
                // Opens the file by name rather than using the widgetData that onUpdate
                // receives, so the flip lands where refreshAllWidgets will read it.
                val preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
                val isPlaying = preferences.getBoolean("is_playing", false)
                // A missing flag counts as false, so the first tap with nothing stored sets
                // is_playing to true; apply writes in the background while the in-memory value
                // is already updated for the refresh that follows.
                preferences.edit().putBoolean("is_playing", !isPlaying).apply()
                // Each button redraws every instance and re-arms the alarm, so the clock also
                // catches up to the current minute on a tap.
                refreshAllWidgets(context)
                scheduleNextUpdate(context)
                return
            }

            ACTION_NEXT -> {
                // Next and previous only send the key event; the track text changes only when
                // something else rewrites the preferences and a later refresh runs.
                sendMediaButton(context, KeyEvent.KEYCODE_MEDIA_NEXT)
                refreshAllWidgets(context)
                scheduleNextUpdate(context)
                return
            }

            ACTION_PREVIOUS -> {
                sendMediaButton(context, KeyEvent.KEYCODE_MEDIA_PREVIOUS)
                refreshAllWidgets(context)
                scheduleNextUpdate(context)
                return
            }

            // A time, timezone or locale change makes the drawn clock stale at once, and after
            // boot no alarm is pending, so each of these redraws and restarts the minute chain.
            ACTION_REFRESH_TIME,
            Intent.ACTION_TIME_CHANGED,
            Intent.ACTION_TIMEZONE_CHANGED,
            Intent.ACTION_LOCALE_CHANGED,
            Intent.ACTION_BOOT_COMPLETED,
                -> {
                refreshAllWidgets(context)
                scheduleNextUpdate(context)
                return
            }
        }

        // Reached only for actions not matched above.
        super.onReceive(context, intent)
    }

    /**
     * Fallback layout for any skin_code other than pixel, cyber or paper. It colors plain views
     * from stored ARGB ints instead of drawable resources, draws the clock with renderTimeBitmap
     * and hides all three progress bars.
     */
    private fun buildLegacyViews(context: Context, preferences: SharedPreferences): RemoteViews {
        // Each color falls back to a fixed dark or light default when its key was never written.
        val background = preferences.getInt("color_canvas", Color.rgb(20, 20, 28))
        val deck = preferences.getInt("color_surface", Color.rgb(32, 32, 44))
        val accent = preferences.getInt("color_primary", Color.rgb(120, 180, 255))
        val onAccent = preferences.getInt("color_on_primary", Color.WHITE)
        val textPrimary = preferences.getInt("color_text", Color.WHITE)
        val textMuted = preferences.getInt("color_text_muted", Color.rgb(150, 150, 160))

        // A missing string reads as empty after trim and orEmpty, so a null or blank title or
        // artist takes the placeholder branches below.
        val hasTrack = preferences.getBoolean("has_track", false)
        val isPlaying = preferences.getBoolean("is_playing", false)
        val isLoading = preferences.getBoolean("is_loading", false)
        val trackTitle = preferences.getString("track_title", "")?.trim().orEmpty()
        val artistName = preferences.getString("artist_name", "")?.trim().orEmpty()

        // The status dot and label share one color: the accent while playing, muted otherwise.
        val statusLabel = if (isPlaying) "PLAY" else "STANDBY"
        val statusColor = if (isPlaying) accent else textMuted

        return RemoteViews(context.packageName, R.layout.semitone_clock_player_widget).apply {
            setInt(R.id.widget_root, "setBackgroundColor", background)
            setInt(R.id.widget_player_deck, "setBackgroundColor", deck)
            setInt(R.id.widget_album_placeholder, "setBackgroundColor", accent)
            setInt(R.id.widget_play_pause, "setBackgroundColor", accent)

            // The clock is an image rather than text, so the minute refresh must rebuild it; the
            // colon is drawn in the accent color.
            setImageViewBitmap(
                R.id.widget_time,
                ClockBitmapRenderer.renderTimeBitmap(
                    textColor = textPrimary,
                    accentColor = accent,
                ),
            )
            setTextColor(R.id.widget_date, textMuted)
            setTextColor(R.id.widget_status_dot, statusColor)
            setTextColor(R.id.widget_status, statusColor)
            setTextViewText(R.id.widget_status, statusLabel)
            setTextColor(R.id.widget_track_title, textPrimary)
            setTextColor(R.id.widget_artist_name, textMuted)
            // The title placeholder shows when there is no track or the title is blank, even if
            // has_track is true.
            setTextViewText(
                R.id.widget_track_title,
                if (!hasTrack || trackTitle.isEmpty()) context.getString(R.string.widget_no_track) else trackTitle
            )
            // Loading wins over every other state, so a loading flag shows the loading text even
            // while a track is set.
            setTextViewText(
                R.id.widget_artist_name,
                when {
                    isLoading -> context.getString(R.string.widget_loading)
                    !hasTrack || artistName.isEmpty() -> context.getString(R.string.widget_tap_to_play)
                    else -> artistName
                },
            )
            setInt(R.id.widget_album_icon, "setColorFilter", onAccent)
            setInt(R.id.widget_previous, "setColorFilter", textPrimary)
            setInt(R.id.widget_play_pause, "setColorFilter", onAccent)
            setInt(R.id.widget_next, "setColorFilter", textPrimary)

            // Play shows while not playing and pause while playing, taken from the same is_playing
            // flag that ACTION_TOGGLE flips.
            setImageViewResource(
                R.id.widget_play_pause,
                if (isPlaying) {
                    android.R.drawable.ic_media_pause
                } else {
                    android.R.drawable.ic_media_play
                }
            )
            // The layout carries one progress bar per skin; the legacy path hides all of them.
            setViewVisibility(R.id.widget_progress_pixel, View.GONE)
            setViewVisibility(R.id.widget_progress_cyber, View.GONE)
            setViewVisibility(R.id.widget_progress_paper, View.GONE)

            // The root and the album art open the app; the buttons set below take over taps on
            // their own views.
            setOnClickPendingIntent(R.id.widget_root, createOpenAppIntent(context))
            setOnClickPendingIntent(R.id.widget_album_placeholder, createOpenAppIntent(context))
            setOnClickPendingIntent(
                R.id.widget_previous,
                createActionPendingIntent(context, ACTION_PREVIOUS, 1),
            )
            // Without a track a toggle has nothing to act on, so the play button opens the app
            // instead of sending a broadcast.
            setOnClickPendingIntent(
                R.id.widget_play_pause,
                if (hasTrack) {
                    createActionPendingIntent(context, ACTION_TOGGLE, 2)
                } else {
                    createOpenAppIntent(context)
                },
            )
            setOnClickPendingIntent(
                R.id.widget_next,
                createActionPendingIntent(context, ACTION_NEXT, 3),
            )
        }
    }

    /**
     * Builds the views for every instance: reads skin_code, sends unknown codes to
     * buildLegacyViews, then resolves the colors, labels and drawables of the chosen skin and
     * draws the clock bitmap. Every branch falls to the pixel look unless the code is cyber or
     * paper.
     */
    private fun buildSkinViews(context: Context, preferences: SharedPreferences): RemoteViews {
        // A missing key and a stored null both resolve to pixel.
        val skinCode = preferences.getString("skin_code", "pixel") ?: "pixel"
        // Only these three codes have drawables and clock renderers; anything else takes the
        // color-driven legacy layout.
        if (skinCode != "pixel" && skinCode != "cyber" && skinCode != "paper") {
            return buildLegacyViews(context, preferences)
        }

        val isCyber = skinCode == "cyber"
        val isPaper = skinCode == "paper"
        val hasTrack = preferences.getBoolean("has_track", false)
        val isPlaying = preferences.getBoolean("is_playing", false)
        val isLoading = preferences.getBoolean("is_loading", false)
        val trackTitle = preferences.getString("track_title", "")?.trim().orEmpty()
        val artistName = preferences.getString("artist_name", "")?.trim().orEmpty()
        // Clamped to the 0..1000 range passed as the bars' max below, so a stored 1500 draws full
        // and -5 draws empty.
        val progress = preferences.getInt("progress", 0).coerceIn(0, 1000)

        val primaryText = when {
            isCyber -> CYBER_LIGHT_COLOR
            isPaper -> PAPER_INK_COLOR
            else -> PIXEL_LIGHT_COLOR
        }
        val mutedText = when {
            isCyber -> CYBER_MUTED_COLOR
            isPaper -> PAPER_MUTED_COLOR
            else -> PIXEL_MUTED_COLOR
        }
        val buttonText = when {
            isCyber -> CYBER_BUTTON_COLOR
            isPaper -> PAPER_BUTTON_COLOR
            else -> PIXEL_BUTTON_COLOR
        }
        // Drawn over the play button background and the album icon, so it must contrast with each
        // skin's play drawable.
        val onAccent = when {
            isCyber -> CYBER_LIGHT_COLOR
            isPaper -> PAPER_DARK_COLOR
            else -> PIXEL_DARK_COLOR
        }
        // Only the playing state gets a skin-specific color; paused or idle reuses the muted text
        // color.
        val statusColor = if (isPlaying) {
            when {
                isCyber -> CYBER_LIVE_COLOR
                isPaper -> PAPER_ACCENT_COLOR
                else -> PIXEL_LIVE_COLOR
            }
        } else {
            mutedText
        }
        // Cyber has its own LIVE and IDLE words; paper shares PLAY and STANDBY with pixel.
        val statusLabel = when {
            isCyber && isPlaying -> "LIVE"
            isCyber -> "IDLE"
            isPlaying -> "PLAY"
            else -> "STANDBY"
        }

        // Backgrounds switch to drawable resources per skin, unlike the solid colors of the legacy
        // layout.
        return RemoteViews(context.packageName, R.layout.semitone_clock_player_widget).apply {
            setInt(
                R.id.widget_root,
                "setBackgroundResource",
                when {
                    isCyber -> R.drawable.widget_cyber_background
                    isPaper -> R.drawable.widget_paper_background
                    else -> R.drawable.widget_pixel_background
                },
            )
            setInt(
                R.id.widget_player_deck,
                "setBackgroundResource",
                when {
                    isCyber -> R.drawable.widget_cyber_deck
                    isPaper -> R.drawable.widget_paper_deck
                    else -> R.drawable.widget_pixel_deck
                },
            )
            setInt(
                R.id.widget_album_placeholder,
                "setBackgroundResource",
                when {
                    isCyber -> R.drawable.widget_cyber_album_placeholder
                    isPaper -> R.drawable.widget_paper_album_placeholder
                    else -> R.drawable.widget_pixel_album_placeholder
                },
            )
            setInt(
                R.id.widget_play_pause,
                "setBackgroundResource",
                when {
                    isCyber -> R.drawable.widget_cyber_play_background
                    isPaper -> R.drawable.widget_paper_play_background
                    else -> R.drawable.widget_pixel_play_background
                },
            )

            // renderSkinBitmap chooses its drawing routine from the same skin code, so the clock
            // style and the drawables always match.
            setImageViewBitmap(
                R.id.widget_time,
                ClockBitmapRenderer.renderSkinBitmap(skinCode),
            )
            setTextColor(R.id.widget_date, mutedText)
            setTextColor(R.id.widget_status_dot, statusColor)
            setTextColor(R.id.widget_status, statusColor)
            setTextViewText(R.id.widget_status, statusLabel)
            setTextColor(R.id.widget_track_title, primaryText)
            setTextColor(R.id.widget_artist_name, mutedText)
            setTextViewText(
                R.id.widget_track_title,
                if (!hasTrack || trackTitle.isEmpty()) context.getString(R.string.widget_no_track) else trackTitle
            )
            // Pixel uppercases the artist with the default locale, while cyber and paper keep the
            // stored casing; the placeholder strings are never uppercased.
            setTextViewText(
                R.id.widget_artist_name,
                when {
                    isLoading -> context.getString(R.string.widget_loading)
                    !hasTrack || artistName.isEmpty() -> context.getString(R.string.widget_tap_to_play)
                    isCyber || isPaper -> artistName
                    else -> artistName.uppercase(Locale.getDefault())
                },
            )
            setInt(R.id.widget_album_icon, "setColorFilter", onAccent)
            setInt(R.id.widget_previous, "setColorFilter", buttonText)
            setInt(R.id.widget_play_pause, "setColorFilter", onAccent)
            setInt(R.id.widget_next, "setColorFilter", buttonText)
            setImageViewResource(
                R.id.widget_play_pause,
                if (isPlaying) {
                    android.R.drawable.ic_media_pause
                } else {
                    android.R.drawable.ic_media_play
                },
            )
            // Exactly one progress bar is visible per skin; all three still get the same value, so
            // switching skins needs no other change.
            setViewVisibility(R.id.widget_progress_pixel, if (isCyber || isPaper) View.GONE else View.VISIBLE)
            setViewVisibility(R.id.widget_progress_cyber, if (isCyber) View.VISIBLE else View.GONE)
            setViewVisibility(R.id.widget_progress_paper, if (isPaper) View.VISIBLE else View.GONE)
            // The 1000 max matches the clamp on progress; false keeps the bar determinate.
            setProgressBar(R.id.widget_progress_pixel, 1000, progress, false)
            setProgressBar(R.id.widget_progress_cyber, 1000, progress, false)
            setProgressBar(R.id.widget_progress_paper, 1000, progress, false)

            setOnClickPendingIntent(R.id.widget_root, createOpenAppIntent(context))
            setOnClickPendingIntent(R.id.widget_album_placeholder, createOpenAppIntent(context))
            setOnClickPendingIntent(
                R.id.widget_previous,
                createActionPendingIntent(context, ACTION_PREVIOUS, 1),
            )
            setOnClickPendingIntent(
                R.id.widget_play_pause,
                if (hasTrack) {
                    createActionPendingIntent(context, ACTION_TOGGLE, 2)
                } else {
                    createOpenAppIntent(context)
                },
            )
            setOnClickPendingIntent(
                R.id.widget_next,
                createActionPendingIntent(context, ACTION_NEXT, 3),
            )
        }
    }

    /**
     * Every tap target that opens the app shares this PendingIntent with request code 0; CLEAR_TOP
     * with NEW_TASK brings an existing MainActivity forward instead of stacking another.
     */
    private fun createOpenAppIntent(context: Context): PendingIntent {
        val intent = Intent(context, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        }
        // FLAG_IMMUTABLE is required for PendingIntents on recent Android releases; UPDATE_CURRENT
        // refreshes the extras of an existing equal PendingIntent instead of creating another.
        return PendingIntent.getActivity(
            context,
            0,
            intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
    }

    /**
     * Builds an explicit broadcast back to this provider carrying one of the custom actions;
     * request codes 1, 2 and 3 keep the previous, toggle and next intents distinct.
     */
    private fun createActionPendingIntent(
        context: Context,
        action: String,
        requestCode: Int,
    ): PendingIntent {
        val intent = Intent(context, SemitoneClockPlayerWidget::class.java).apply {
            this.action = action
            // Foreground priority keeps the tap from waiting behind queued background broadcasts.
            addFlags(Intent.FLAG_RECEIVER_FOREGROUND)
        }
        return PendingIntent.getBroadcast(
            context,
            requestCode,
            intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
    }

    /**
     * Must build an equal intent each time, with the same class, action and request code, so that
     * cancel and rescheduling find the pending alarm.
     */
    private fun createRefreshPendingIntent(context: Context): PendingIntent {
        val intent = Intent(context, SemitoneClockPlayerWidget::class.java).apply {
            action = ACTION_REFRESH_TIME
        }
        return PendingIntent.getBroadcast(
            context,
            REFRESH_REQUEST_CODE,
            intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
    }

    /**
     * Arms a one-shot alarm just after the next minute boundary; the refresh it triggers calls
     * this again, forming a chain. If no instances exist it cancels any pending alarm and the
     * chain ends.
     */
    private fun scheduleNextUpdate(context: Context) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // Checks the live instance list rather than trusting onDisabled alone, so a stray refresh
        // after removal stops the chain instead of re-arming it.
        if (!hasActiveWidgets(context)) {
            alarmManager.cancel(createRefreshPendingIntent(context))
            return
        }

        val now = System.currentTimeMillis()
        // Fire shortly after the next full minute.
        val nextMinute = ((now / MINUTE_MILLIS) + 1L) * MINUTE_MILLIS + 250L
        val pendingIntent = createRefreshPendingIntent(context)

        // On Android 12 and later exact alarms need permission; without it the inexact call is
        // used and the redraw may land later than the minute boundary.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
            !alarmManager.canScheduleExactAlarms()
        ) {
            // RTC does not wake the device, so while it sleeps the alarm is held until it wakes;
            // AllowWhileIdle lets it fire during Doze.
            alarmManager.setAndAllowWhileIdle(
                AlarmManager.RTC,
                nextMinute,
                pendingIntent,
            )
        } else {
            // Exact delivery on older releases or when permission is granted keeps the minute
            // digits in step with the real time.
            alarmManager.setExactAndAllowWhileIdle(
                AlarmManager.RTC,
                nextMinute,
                pendingIntent,
            )
        }
    }

    /**
     * Cancels by building an equal PendingIntent; there is no separate handle to the pending
     * alarm.
     */
    private fun cancelAlarm(context: Context) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarmManager.cancel(createRefreshPendingIntent(context))
    }

    /**
     * Counts placed instances of this provider; an empty array means none remain.
     */
    private fun hasActiveWidgets(context: Context): Boolean {
        val appWidgetManager = AppWidgetManager.getInstance(context)
        val componentName = ComponentName(context, SemitoneClockPlayerWidget::class.java)
        return appWidgetManager.getAppWidgetIds(componentName).isNotEmpty()
    }

    /**
     * Gives every instance a fresh RemoteViews from the shared file; buildSkinViews runs once per
     * instance, so each receives its own newly drawn clock bitmap.
     */
    private fun refreshAllWidgets(context: Context) {
        val appWidgetManager = AppWidgetManager.getInstance(context)
        val componentName = ComponentName(context, SemitoneClockPlayerWidget::class.java)
        val preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
        appWidgetManager.getAppWidgetIds(componentName).forEach { widgetId ->
            appWidgetManager.updateAppWidget(widgetId, buildSkinViews(context, preferences))
        }
    }

    /**
     * Forwards a media key to the player as an explicit service intent and falls back to a
     * broadcast to MediaButtonReceiver when the start is refused.
     */
    private fun sendMediaButton(context: Context, keyCode: Int) {
        val intent = createMediaButtonIntent(context, AudioService::class.java, keyCode)
        try {
            // Android 8 and later restrict background service starts, so startForegroundService is
            // used there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent)
            } else {
                context.startService(intent)
            }
        } catch (e: IllegalStateException) {
            // Both exceptions come from the system refusing the service start, and both take the
            // same fallback to the broadcast receiver.
            context.sendBroadcast(createMediaButtonIntent(context, MediaButtonReceiver::class.java, keyCode))
        } catch (e: SecurityException) {
            context.sendBroadcast(createMediaButtonIntent(context, MediaButtonReceiver::class.java, keyCode))
        }
    }

    /**
     * Builds an explicit ACTION_MEDIA_BUTTON intent aimed at the given class, so the same key
     * event can reach either the service or the receiver.
     */
    private fun createMediaButtonIntent(
        context: Context,
        target: Class<*>,
        keyCode: Int,
    ): Intent {
        return Intent(context, target).apply {
            action = Intent.ACTION_MEDIA_BUTTON
            // Only a key-down event is attached; no matching key-up is sent.
            putExtra(Intent.EXTRA_KEY_EVENT, KeyEvent(KeyEvent.ACTION_DOWN, keyCode))
        }
    }

    /**
     * Draws the clock into a 720 by 180 bitmap for the time ImageView. Every call reads the
     * current time itself and allocates a new bitmap, so callers pass only colors or a skin code.
     */
    private object ClockBitmapRenderer {
        /**
         * All three skin renderers center their drawing within these fixed dimensions.
         */
        private const val BITMAP_WIDTH = 720
        private const val BITMAP_HEIGHT = 180

        /**
         * Draws HH:mm in bold with the colon in the accent color, shrinking the text to fit and
         * centering it both ways.
         */
        fun renderTimeBitmap(
            textColor: Int,
            accentColor: Int,
        ): Bitmap {
            val bitmap = Bitmap.createBitmap(BITMAP_WIDTH, BITMAP_HEIGHT, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            // Uses 24-hour format no matter the device's 12 or 24 hour setting.
            val timeText = SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date())
            val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = textColor
                typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
                textAlign = Paint.Align.LEFT
                textSize = 126f
            }

            // At 126 px a text wider than 576 px is scaled by 576 / measured, so a 640 px
            // measurement gives a new size of 126 × 0.9 = 113.4.
            val maxWidth = BITMAP_WIDTH * 0.80f
            var measuredWidth = textPaint.measureText(timeText)
            if (measuredWidth > maxWidth) {
                textPaint.textSize *= maxWidth / measuredWidth
                measuredWidth = textPaint.measureText(timeText)
            }

            // Copies the sized text paint so the colon matches the digits and differs only in
            // color.
            val colonPaint = Paint(textPaint).apply {
                color = accentColor
            }

            // ascent is negative, so subtracting half of ascent + descent from the vertical
            // midpoint centers the glyphs' visual height rather than their baseline.
            val baseline = BITMAP_HEIGHT / 2f - (textPaint.fontMetrics.ascent + textPaint.fontMetrics.descent) / 2f
            // Centers using the full string width; drawing part by part below advances by the same
            // measured widths, so the pieces end where the whole string would.
            var x = (BITMAP_WIDTH - measuredWidth) / 2f
            val parts = timeText.split(":")

            // Splitting on the colon leaves the hour and minute parts; a colon is drawn before
            // every part except the first.
            parts.forEachIndexed { index, part ->
                if (index > 0) {
                    canvas.drawText(":", x, baseline, colonPaint)
                    x += textPaint.measureText(":")
                }
                canvas.drawText(part, x, baseline, textPaint)
                x += textPaint.measureText(part)
            }

            return bitmap
        }

        /**
         * Draws the clock for one skin; any code other than cyber or paper falls to the pixel
         * renderer.
         */
        fun renderSkinBitmap(
            skinCode: String,
        ): Bitmap {
            val bitmap = Bitmap.createBitmap(BITMAP_WIDTH, BITMAP_HEIGHT, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            // Cyber and pixel look digits up in ASCII-keyed tables, so only paper, which draws
            // text, takes the locale's own digits.
            val timeText = SimpleDateFormat("HH:mm", if (skinCode == "paper") Locale.getDefault() else Locale.US)
                .format(Date())

            when (skinCode) {
                "cyber" -> drawCyberClock(canvas, timeText)
                "paper" -> drawPaperClock(canvas, timeText)
                else -> drawPixelClock(canvas, timeText)
            }

            return bitmap
        }

        /**
         * Draws the time as slanted seven-segment digits with a glow, unlit segments faintly
         * visible and a thin line across the middle. The layout is computed first so the whole row
         * fills 92 % of the width, then each character is drawn while the x position advances.
         */
        private fun drawCyberClock(
            canvas: Canvas,
            timeText: String,
        ) {
            // Counts digits and colons separately because they take different widths in the
            // layout.
            val characters = timeText.toCharArray()
            val digitCount = characters.count { it != ':' }
            val colonCount = characters.size - digitCount
            // Base sizes for one digit: 140.4 px tall in a 180 px bitmap, with the gap and colon
            // widths derived from the digit width.
            val segmentHeight = 140.4f
            val segmentThickness = 7.02f
            val defaultDigitWidth = 87.048f
            val defaultColonWidth = defaultDigitWidth * 0.26f
            val gap = defaultDigitWidth * 0.18f
            // For 12:34: 4 × 87.048 + 22.632 + 4 × 15.669 ≈ 433.5 px.
            val totalWidth = digitCount * defaultDigitWidth +
                colonCount * defaultColonWidth +
                (characters.size - 1) * gap
            // The row is stretched or squeezed to this 662.4 px target.
            val maxWidth = BITMAP_WIDTH * 0.92f
            var digitWidth = defaultDigitWidth
            var clockGap = gap
            var clockColonWidth = defaultColonWidth
            // Too wide scales digits, gaps and colon by the same ratio; narrower keeps the digits
            // and widens only the gaps. For 12:34 the spare 228.9 px over 4 gaps makes each gap
            // about 72.9 px.
            if (totalWidth > maxWidth) {
                val scale = maxWidth / totalWidth
                digitWidth = defaultDigitWidth * scale
                clockGap = gap * scale
                clockColonWidth = defaultColonWidth * scale
            } else if (characters.size > 1) {
                // Spread the spare width over the gaps.
                clockGap = gap + (maxWidth - totalWidth) / (characters.size - 1)
            }
            // After either branch this equals maxWidth, so for 12:34 startX is (720 − 662.4) / 2 =
            // 28.8 and startY is (180 − 140.4) / 2 = 19.8.
            val laidOutTotalWidth = digitCount * digitWidth +
                colonCount * clockColonWidth +
                (characters.size - 1) * clockGap
            val startX = (BITMAP_WIDTH - laidOutTotalWidth) / 2f
            val startY = (BITMAP_HEIGHT - segmentHeight) / 2f
            // 87.048 × 0.08 ≈ 6.96 stays under the 7.02 cap; the cap only bites when digits are
            // wider than the default.
            val glowStroke = (digitWidth * 0.08f).coerceAtMost(segmentThickness)

            // The shadow layer produces the glow around lit segments, at 60 % alpha (153).
            val activePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = CYBER_NEON_COLOR
                style = Paint.Style.STROKE
                strokeCap = Paint.Cap.ROUND
                strokeWidth = glowStroke
                setShadowLayer(16f, 0f, 0f, withAlpha(CYBER_NEON_COLOR, 0.6f))
            }
            // Unlit segments use the same stroke at 5 % alpha (12), so the full digit outline
            // stays faintly visible.
            val dimPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = withAlpha(CYBER_NEON_COLOR, 0.05f)
                style = Paint.Style.STROKE
                strokeCap = Paint.Cap.ROUND
                strokeWidth = glowStroke
            }
            val dotPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = CYBER_NEON_COLOR
            }

            // save and restore confine the skew to the digits, so the line drawn after restore
            // stays level.
            canvas.save()
            // Shifts each point's x by −0.1 times its y, slanting the digits; points lower on the
            // canvas move further left.
            canvas.skew(-0.1f, 0f)
            var currentX = startX

            characters.forEach { character ->
                if (character == ':') {
                    // Colon dots sit at 30 % and 70 % of the digit height, centered in the colon
                    // slot, with a radius of half the stroke.
                    val centerX = currentX + clockColonWidth / 2f
                    val radius = glowStroke / 2f
                    canvas.drawCircle(centerX, startY + segmentHeight * 0.3f, radius, dotPaint)
                    canvas.drawCircle(centerX, startY + segmentHeight * 0.7f, radius, dotPaint)
                    currentX += clockColonWidth + clockGap
                    return@forEach
                }

                // A character missing from SEGMENT_MASKS gets mask 0, so all seven segments draw
                // dim.
                val segmentMask = SEGMENT_MASKS[character] ?: 0
                val segmentPaths = createSegmentPaths(
                    x = currentX,
                    y = startY,
                    digitWidth = digitWidth,
                    digitHeight = segmentHeight,
                    strokeWidth = glowStroke,
                )

                // Bit i of the mask lights the path at index i of the list from
                // createSegmentPaths, so the mask bits and the path order must stay in the same
                // sequence.
                segmentPaths.forEachIndexed { index, path ->
                    val filled = (segmentMask and (1 shl index)) != 0
                    canvas.drawPath(path, if (filled) activePaint else dimPaint)
                }

                currentX += digitWidth + clockGap
            }

            canvas.restore()

            val orbitPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = withAlpha(CYBER_NEON_COLOR, 0.15f)
                strokeWidth = 2f
            }
            // Drawn across the full width at 52 % height after restore, so the line is not skewed;
            // its alpha is 15 % (38).
            canvas.drawLine(0f, BITMAP_HEIGHT * 0.52f, BITMAP_WIDTH.toFloat(), BITMAP_HEIGHT * 0.52f, orbitPaint)
        }

        /**
         * Draws four flip-card digits with a two-dot colon between the second and third. It needs
         * at least four digit characters, uses only the first four, and places cards, gaps and
         * colon in a fixed left-to-right sequence.
         */
        private fun drawPaperClock(
            canvas: Canvas,
            timeText: String,
        ) {
            val digits = timeText.filter { it.isDigit() }
            // With fewer than four digits nothing is drawn and the bitmap stays transparent.
            if (digits.length < 4) return

            // Fixed at four because the cards below are drawn by explicit index 0 to 3.
            val digitCount = 4
            val digitHeight = BITMAP_HEIGHT * 0.82f
            val digitWidth = digitHeight * 0.66f

            val gap = digitWidth * 0.16f
            val colonWidth = digitWidth * 0.5f
            // With height 147.6 and width 97.416, the gap is 15.587 and the colon 48.708, giving
            // 389.664 + 62.347 + 48.708 ≈ 500.7 px; this matches the four gaps actually placed.
            val totalWidth = digitCount * digitWidth +
                digitCount * gap +
                colonWidth
            // (720 − 500.7) / 2 ≈ 109.6 px from the left and (180 − 147.6) / 2 = 16.2 px from the
            // top.
            val startX = (BITMAP_WIDTH - totalWidth) / 2f
            val startY = (BITMAP_HEIGHT - digitHeight) / 2f
            val cornerRadius = digitHeight * 0.14f
            val centerY = startY + digitHeight / 2f

            // The gradient runs top to bottom over the card height, highlight to base, and is
            // clamped outside that range.
            val cardPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                shader = LinearGradient(
                    0f,
                    startY,
                    0f,
                    startY + digitHeight,
                    PAPER_HIGHLIGHT_COLOR,
                    PAPER_BASE_COLOR,
                    Shader.TileMode.CLAMP,
                )
                // A 20 % alpha (51) shadow offset 5 px down makes each card appear lifted.
                setShadowLayer(9f, 0f, 5f, withAlpha(PAPER_SHADOW_COLOR, 0.2f))
            }
            val cardStrokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                style = Paint.Style.STROKE
                strokeWidth = 1.5f
                color = withAlpha(PAPER_BORDER_COLOR, 0.6f)
            }
            val perforationPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = withAlpha(PAPER_SHADOW_COLOR, 0.18f)
                strokeWidth = 1.6f
            }
            val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = PAPER_INK_COLOR
                typeface = Typeface.DEFAULT_BOLD
                textAlign = Paint.Align.CENTER
                textSize = digitHeight * 0.58f
            }
            // One baseline is shared by all cards; with centered alignment each digit sits in the
            // middle of its card both ways.
            val textBaseline = centerY - (textPaint.fontMetrics.ascent + textPaint.fontMetrics.descent) / 2f

            var currentX = startX
            val colonAccentPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = PAPER_ACCENT_COLOR
            }

            // Cards and colon advance by the same gap, so their order here must match the widths
            // counted in totalWidth.
            drawDigitCell(
                canvas = canvas,
                left = currentX,
                top = startY,
                width = digitWidth,
                height = digitHeight,
                cornerRadius = cornerRadius,
                cardPaint = cardPaint,
                cardStrokePaint = cardStrokePaint,
                perforationPaint = perforationPaint,
                textPaint = textPaint,
                textBaseline = textBaseline,
                digit = digits[0],
            )
            currentX += digitWidth + gap

            drawDigitCell(
                canvas = canvas,
                left = currentX,
                top = startY,
                width = digitWidth,
                height = digitHeight,
                cornerRadius = cornerRadius,
                cardPaint = cardPaint,
                cardStrokePaint = cardStrokePaint,
                perforationPaint = perforationPaint,
                textPaint = textPaint,
                textBaseline = textBaseline,
                digit = digits[1],
            )
            currentX += digitWidth + gap

            // Colon dots sit at 36 % and 64 % of the card height in the accent color, with a
            // radius of 14 % of the colon width.
            val colonCenterX = currentX + colonWidth / 2f
            canvas.drawCircle(colonCenterX, startY + digitHeight * 0.36f, colonWidth * 0.14f, colonAccentPaint)
            canvas.drawCircle(colonCenterX, startY + digitHeight * 0.64f, colonWidth * 0.14f, colonAccentPaint)
            // The gap after the colon is the third of the four gaps counted in totalWidth.
            currentX += colonWidth + gap

            drawDigitCell(
                canvas = canvas,
                left = currentX,
                top = startY,
                width = digitWidth,
                height = digitHeight,
                cornerRadius = cornerRadius,
                cardPaint = cardPaint,
                cardStrokePaint = cardStrokePaint,
                perforationPaint = perforationPaint,
                textPaint = textPaint,
                textBaseline = textBaseline,
                digit = digits[2],
            )
            currentX += digitWidth + gap

            drawDigitCell(
                canvas = canvas,
                left = currentX,
                top = startY,
                width = digitWidth,
                height = digitHeight,
                cornerRadius = cornerRadius,
                cardPaint = cardPaint,
                cardStrokePaint = cardStrokePaint,
                perforationPaint = perforationPaint,
                textPaint = textPaint,
                textBaseline = textBaseline,
                digit = digits[3],
            )
        }

        /**
         * Draws one card: gradient fill, thin border, a perforation line across the middle, then
         * the digit. The paints and baseline come from drawPaperClock so every card matches.
         */
        private fun drawDigitCell(
            canvas: Canvas,
            left: Float,
            top: Float,
            width: Float,
            height: Float,
            cornerRadius: Float,
            cardPaint: Paint,
            cardStrokePaint: Paint,
            perforationPaint: Paint,
            textPaint: Paint,
            textBaseline: Float,
            digit: Char,
        ) {
            val rect = RectF(left, top, left + width, top + height)
            // The fill goes first so the border stroke sits on top of the card edge.
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, cardPaint)
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, cardStrokePaint)

            // The line is inset by half the corner radius, so it stops inside the rounded corners
            // instead of crossing them.
            val perforationY = top + height / 2f
            val perforationInset = cornerRadius * 0.5f
            canvas.drawLine(
                left + perforationInset,
                perforationY,
                left + width - perforationInset,
                perforationY,
                perforationPaint,
            )
            // Relies on the text paint's centered alignment, so x is the card's horizontal middle.
            canvas.drawText(digit.toString(), left + width / 2f, textBaseline, textPaint)
        }

        /**
         * Draws the time as a 5×5 dot-matrix font: a large dot for each lit cell and a small faint
         * dot for each unlit one. Every character, colon included, takes a five-column cell plus
         * one column of spacing.
         */
        private fun drawPixelClock(
            canvas: Canvas,
            timeText: String,
        ) {
            val characters = timeText.toCharArray()
            val digitPixelWidth = 5
            val digitSpacing = 1
            // For a five-character time: 5 × 5 + 4 × 1 = 29 columns.
            val totalPixelWidth = characters.size * digitPixelWidth +
                (characters.size - 1) * digitSpacing
            val totalPixelHeight = 5
            // 720 / 29 ≈ 24.83 is below the 36 cap, so the row fills the full width; the cap only
            // applies to shorter strings.
            val pixelSize = min(
                BITMAP_WIDTH.toFloat() / totalPixelWidth,
                36f,
            )
            val totalWidth = totalPixelWidth * pixelSize
            val totalHeight = totalPixelHeight * pixelSize
            // With 24.83 per cell the row is 720 wide and 124.1 tall, so it starts at x 0 and y ≈
            // 27.9.
            val startX = (BITMAP_WIDTH - totalWidth) / 2f
            val startY = (BITMAP_HEIGHT - totalHeight) / 2f

            val activePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = PIXEL_LIGHT_COLOR
            }
            val inactivePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = withAlpha(PIXEL_ACCENT_COLOR, 0.08f)
            }

            // The offset counts the colon as a full five-column cell, unlike the narrower colon
            // slots in the cyber and paper layouts.
            characters.forEachIndexed { characterIndex, character ->
                val offsetX = startX + characterIndex * (digitPixelWidth + digitSpacing) * pixelSize
                // The dots sit at the middle column, at rows 1.7 and 3.3, with a radius of 0.36
                // cells.
                if (character == ':') {
                    canvas.drawCircle(
                        offsetX + 2.5f * pixelSize,
                        startY + 1.7f * pixelSize,
                        pixelSize * 0.36f,
                        activePaint,
                    )
                    canvas.drawCircle(
                        offsetX + 2.5f * pixelSize,
                        startY + 3.3f * pixelSize,
                        pixelSize * 0.36f,
                        activePaint,
                    )
                    return@forEachIndexed
                }

                // A character missing from the font gets five empty columns, so its whole cell
                // draws as faint dots.
                val digitPattern = PIXEL_FONT[character] ?: IntArray(digitPixelWidth)
                repeat(digitPixelWidth) { column ->
                    repeat(totalPixelHeight) { row ->
                        val filled = ((digitPattern[column] shr row) and 0x1) == 1
                        val centerX = offsetX + (column + 0.5f) * pixelSize
                        val centerY = startY + (row + 0.5f) * pixelSize
                        canvas.drawCircle(
                            centerX,
                            centerY,
                            pixelSize * if (filled) 0.38f else 0.10f,
                            if (filled) activePaint else inactivePaint,
                        )
                    }
                }
            }
        }

        /**
         * Replaces the alpha of an opaque color with a 0..1 fraction: 0.6 gives 153, 0.08 gives
         * 20, and values outside the range are clamped to 0 or 255.
         */
        private fun withAlpha(color: Int, alpha: Float): Int {
            val scaledAlpha = (alpha * 255f).toInt().coerceIn(0, 255)
            return Color.argb(scaledAlpha, Color.red(color), Color.green(color), Color.blue(color))
        }

        /**
         * Builds the seven segment strokes of one digit as straight line paths in a fixed order
         * that SEGMENT_MASKS bits index into.
         */
        private fun createSegmentPaths(
            x: Float,
            y: Float,
            digitWidth: Float,
            digitHeight: Float,
            strokeWidth: Float,
        ): List<Path> {
            val midY = y + digitHeight / 2f
            val bottomY = y + digitHeight
            val rightX = x + digitWidth
            // Half the stroke width is trimmed from each segment end, so rounded caps of meeting
            // segments do not overlap at the corners or at the middle.
            val endInset = strokeWidth / 2f
            val left = x + endInset
            val right = rightX - endInset
            val topEdge = y + endInset
            val upperMidEdge = midY - endInset
            val lowerMidEdge = midY + endInset
            val bottomEdge = bottomY - endInset

            fun createLinePath(startX: Float, startY: Float, endX: Float, endY: Float): Path {
                return Path().apply {
                    moveTo(startX, startY)
                    lineTo(endX, endY)
                }
            }

            // The index of each path in this list is the bit position that drawCyberClock tests in
            // the segment mask.
            return listOf(
                // Seven-segment order: top, right-top, right-bottom, bottom, left-bottom, left-top, middle.
                createLinePath(left, y, right, y),
                createLinePath(rightX, topEdge, rightX, upperMidEdge),
                createLinePath(rightX, lowerMidEdge, rightX, bottomEdge),
                createLinePath(left, bottomY, right, bottomY),
                createLinePath(x, lowerMidEdge, x, bottomEdge),
                createLinePath(x, topEdge, x, upperMidEdge),
                createLinePath(left, midY, right, midY),
            )
        }

        /**
         * Seven-bit masks per digit; bit i lights the segment at index i of createSegmentPaths.
         * Characters not in the map draw fully dim.
         */
        private val SEGMENT_MASKS = mapOf(
            '0' to 0b0111111,
            '1' to 0b0000110,
            '2' to 0b1011011,
            '3' to 0b1001111,
            '4' to 0b1100110,
            '5' to 0b1101101,
            '6' to 0b1111101,
            '7' to 0b0000111,
            '8' to 0b1111111,
            '9' to 0b1101111,
        )

        /**
         * Five ints per digit read by drawPixelClock, one per column, with the low five bits
         * giving that column's rows.
         */
        private val PIXEL_FONT = mapOf(
            // Column-major 5x5 bitmap font.
            '0' to intArrayOf(0b11111, 0b10001, 0b10001, 0b10001, 0b11111),
            '1' to intArrayOf(0b00000, 0b10010, 0b11111, 0b10000, 0b00000),
            '2' to intArrayOf(0b11101, 0b10101, 0b10101, 0b10101, 0b10111),
            '3' to intArrayOf(0b10001, 0b10101, 0b10101, 0b10101, 0b11111),
            '4' to intArrayOf(0b00111, 0b00100, 0b00100, 0b00100, 0b11111),
            '5' to intArrayOf(0b10111, 0b10101, 0b10101, 0b10101, 0b11101),
            '6' to intArrayOf(0b11111, 0b10101, 0b10101, 0b10101, 0b11101),
            '7' to intArrayOf(0b00001, 0b00001, 0b00001, 0b00001, 0b11111),
            '8' to intArrayOf(0b11111, 0b10101, 0b10101, 0b10101, 0b11111),
            '9' to intArrayOf(0b10111, 0b10101, 0b10101, 0b10101, 0b11111),
        )
    }
}
