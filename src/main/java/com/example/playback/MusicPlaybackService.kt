/*
 * Keeps a platform MediaSession and a foreground media notification in step with the player
 * engine's playback state. onCreate builds the session, whose callbacks forward transport commands
 * to the application's repository. It then starts a main-thread collector that, for each state,
 * records the track, pushes metadata and position to the session, and posts the notification in
 * the foreground, or detaches it when no track is current. Notification buttons send intents back
 * to this service, and onStartCommand maps each action string to a repository call. onDestroy
 * cancels the collector and releases the session.
 */
package com.example.playback

import android.app.Notification
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.media.session.MediaSession
import android.os.Binder
import android.os.IBinder
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.widget.RemoteViews

import androidx.core.app.NotificationCompat

import com.example.MainActivity
import com.example.R

import java.io.File

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.collectLatest

class MusicPlaybackService : Service() {
    /**
     * Returned from onBind, so a client bound in the same process can get this service instance
     * directly through LocalBinder.getService.
     */
    private val binder = LocalBinder()

    inner class LocalBinder : Binder() {
        fun getService(): MusicPlaybackService = this@MusicPlaybackService
    }

    private var mediaSession: MediaSession? = null
    /**
     * The shared Job lets one cancel in onDestroy stop every coroutine launched here, and the Main
     * dispatcher means session and notification updates run on the main thread.
     */
    private val serviceScope = CoroutineScope(Dispatchers.Main + Job())
    /**
     * Mirrors the latest emitted state and is written only by the collector in observePlayback.
     */
    private var isPlaying = false
    private var currentTrack: com.example.data.model.Track? = null

    /**
     * These strings are set as the actions of the notification's PendingIntents and matched in
     * onStartCommand, so both sides always use the same values.
     */
    companion object {
        const val ACTION_PLAY = "com.example.musicfavorit.ACTION_PLAY"
        const val ACTION_PAUSE = "com.example.musicfavorit.ACTION_PAUSE"
        const val ACTION_NEXT = "com.example.musicfavorit.ACTION_NEXT"
        const val ACTION_PREV = "com.example.musicfavorit.ACTION_PREV"
        const val ACTION_TOGGLE = "com.example.musicfavorit.ACTION_TOGGLE"
        const val ACTION_STOP = "com.example.musicfavorit.ACTION_STOP"
        const val ACTION_REWIND = "com.example.musicfavorit.ACTION_REWIND"
        const val ACTION_FORWARD = "com.example.musicfavorit.ACTION_FORWARD"
    }

    override fun onBind(intent: Intent?): IBinder? {
        return binder
    }

    override fun onCreate() {
        super.onCreate()
        setupMediaSession()
        observePlayback()
    }

    /**
     * Each callback casts the application again on every call, so a command is silently dropped if
     * the cast or repository yields null. Setting isActive makes the session eligible to receive
     * commands from media controllers.
     */
    private fun setupMediaSession() {
        mediaSession = MediaSession(this, "MusicFavoritMediaSession").apply {
            setCallback(object : MediaSession.Callback() {
                override fun onPlay() {
                    (application as? com.example.MusicApplication)?.repository?.resume()
                }

                override fun onPause() {
                    (application as? com.example.MusicApplication)?.repository?.pause()
                }

                override fun onSkipToNext() {
                    (application as? com.example.MusicApplication)?.repository?.skipToNext()
                }

                override fun onSkipToPrevious() {
                    (application as? com.example.MusicApplication)?.repository?.skipToPrevious()
                }

                override fun onSeekTo(pos: Long) {
                    (application as? com.example.MusicApplication)?.repository?.seekTo(pos)
                }

                // Pauses and removes the notification but leaves the service running, unlike
                // ACTION_STOP in onStartCommand, which also calls stopSelf.
                override fun onStop() {
                    (application as? com.example.MusicApplication)?.repository?.pause()
                    stopForeground(STOP_FOREGROUND_REMOVE)
                }
            })
            isActive = true
        }
    }

    private fun observePlayback() {
        // If the application is not MusicApplication, no collector starts and no notification is
        // ever posted.
        val app = application as? com.example.MusicApplication ?: return
        serviceScope.launch {
            // The block has no suspending call, so each emission is handled in full, including the
            // synchronous album art extraction in buildNotification.
            app.playerEngine.playbackState.collectLatest { state ->
                val track = state.currentTrack
                val playing = state.isPlaying
                
                currentTrack = track
                isPlaying = playing

                if (track != null) {
                    updateMediaSessionMetadata(track, state)
                    val notification = buildNotification(track, playing)
                    // Reusing id 101 replaces the same notification on every emission instead of
                    // stacking new ones.
                    startForeground(101, notification)
                } else {
                    // DETACH leaves the last notification visible but no longer ties the service
                    // to the foreground.
                    stopForeground(STOP_FOREGROUND_DETACH)
                }
            }
        }
    }

    /**
     * Pushes track metadata and a position snapshot so controllers can show progress. For example,
     * with progressMs 30000 and playbackSpeed 1.5, a controller reading the state 2 s later can
     * estimate 30000 + 2000 × 1.5 = 33000 ms.
     */
    private fun updateMediaSessionMetadata(track: com.example.data.model.Track, state: com.example.playback.PlaybackState) {
        val metadata = android.media.MediaMetadata.Builder()
            .putString(android.media.MediaMetadata.METADATA_KEY_TITLE, track.title)
            .putString(android.media.MediaMetadata.METADATA_KEY_ARTIST, track.artist)
            .putString(android.media.MediaMetadata.METADATA_KEY_ALBUM, track.album)
            .putLong(android.media.MediaMetadata.METADATA_KEY_DURATION, state.durationMs)
            .build()
        mediaSession?.setMetadata(metadata)

        // The advertised actions match the callbacks overridden in setupMediaSession.
        val pbState = android.media.session.PlaybackState.Builder()
            .setActions(
                android.media.session.PlaybackState.ACTION_PLAY or
                android.media.session.PlaybackState.ACTION_PAUSE or
                android.media.session.PlaybackState.ACTION_PLAY_PAUSE or
                android.media.session.PlaybackState.ACTION_SKIP_TO_NEXT or
                android.media.session.PlaybackState.ACTION_SKIP_TO_PREVIOUS or
                android.media.session.PlaybackState.ACTION_SEEK_TO
            )
            .setState(
                if (state.isPlaying) android.media.session.PlaybackState.STATE_PLAYING else android.media.session.PlaybackState.STATE_PAUSED,
                state.progressMs,
                state.equalizerState.playbackSpeed
            )
        mediaSession?.setPlaybackState(pbState.build())
    }

    /**
     * Builds both custom layouts and the standard fields from the same track and playing flag, so
     * rebuilding on every state keeps the play/pause icon and label current.
     */
    private fun buildNotification(track: com.example.data.model.Track, isPlaying: Boolean): Notification {
        val openAppIntent = Intent(this, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        }
        // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity to the front instead of
        // stacking a new one.
        val openAppPendingIntent = PendingIntent.getActivity(
            this,
            0,
            openAppIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // Each action gets its own request code; with FLAG_UPDATE_CURRENT an existing matching
        // PendingIntent is reused and updated rather than duplicated.
        fun getServicePendingIntent(actionId: Int, actionName: String): PendingIntent {
            val intent = Intent(this, MusicPlaybackService::class.java).apply {
                action = actionName
            }
            return PendingIntent.getService(
                this,
                actionId,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
        }

        val prevPI = getServicePendingIntent(1, ACTION_PREV)
        val togglePI = getServicePendingIntent(2, ACTION_TOGGLE)
        val nextPI = getServicePendingIntent(3, ACTION_NEXT)
        val rewindPI = getServicePendingIntent(4, ACTION_REWIND)
        val forwardPI = getServicePendingIntent(5, ACTION_FORWARD)

        // Decoded once and shared by both layouts and the large icon. When it is null, the layouts
        // fall back to the launcher drawable.
        val albumArtBitmap = extractAlbumArt(track)

        // These ARGB literals are Long values above Int.MAX_VALUE, and toInt keeps their bit
        // pattern as the negative Int that colour APIs expect.
        val orangePrimary = 0xFFFF7A00.toInt()
        val orangeGlow = 0xFFFF9E40.toInt()

        // Collapsed player card RemoteViews
        val remoteViewCollapsed = RemoteViews(packageName, R.layout.notification_media_collapsed).apply {
            setTextViewText(R.id.notif_title, track.title)
            setTextViewText(R.id.notif_artist, track.artist)
            if (albumArtBitmap != null) {
                setImageViewBitmap(R.id.notif_album_art, albumArtBitmap)
            } else {
                setImageViewResource(R.id.notif_album_art, R.drawable.ic_launcher_foreground)
            }
            setImageViewResource(
                R.id.notif_btn_play_pause,
                if (isPlaying) android.R.drawable.ic_media_pause else android.R.drawable.ic_media_play
            )

            setOnClickPendingIntent(R.id.notif_btn_prev, prevPI)
            setOnClickPendingIntent(R.id.notif_btn_play_pause, togglePI)
            setOnClickPendingIntent(R.id.notif_btn_next, nextPI)
        }

        // Expanded player card RemoteViews
        val remoteViewExpanded = RemoteViews(packageName, R.layout.notification_media_expanded).apply {
            setTextViewText(R.id.notif_title_large, track.title)
            setTextViewText(R.id.notif_artist_large, track.artist)
            // Shows album and format joined by a bullet, for example "Blue • FLAC".
            setTextViewText(R.id.notif_album_large, "${track.album} • ${track.format}")

            if (albumArtBitmap != null) {
                setImageViewBitmap(R.id.notif_album_art_large, albumArtBitmap)
            } else {
                setImageViewResource(R.id.notif_album_art_large, R.drawable.ic_launcher_foreground)
            }

            setImageViewResource(
                R.id.notif_btn_play_pause_large,
                if (isPlaying) android.R.drawable.ic_media_pause else android.R.drawable.ic_media_play
            )

            // Only the expanded layout has rewind and forward, which onStartCommand turns into
            // 5000 ms seeks.
            setOnClickPendingIntent(R.id.notif_btn_rewind_large, rewindPI)
            setOnClickPendingIntent(R.id.notif_btn_prev_large, prevPI)
            setOnClickPendingIntent(R.id.notif_btn_play_pause_large, togglePI)
            setOnClickPendingIntent(R.id.notif_btn_next_large, nextPI)
            setOnClickPendingIntent(R.id.notif_btn_forward_large, forwardPI)
        }

        // Colored texts for the standard notification fields
        val titleStyled = SpannableString(track.title).apply {
            // Skips adding a span when the title is empty.
            if (length > 0) setSpan(ForegroundColorSpan(orangePrimary), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        val textStyled = SpannableString("${track.artist} • ${track.album}").apply {
            if (length > 0) setSpan(ForegroundColorSpan(orangeGlow), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        val subTextStyled = SpannableString("${track.format} • Music Favorit").apply {
            if (length > 0) setSpan(ForegroundColorSpan(orangePrimary), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        // DecoratedCustomViewStyle wraps the custom views in system chrome. setOngoing(isPlaying)
        // lets the user dismiss the card only while paused, and setOnlyAlertOnce keeps repeated
        // posts with id 101 from alerting again.
        return NotificationCompat.Builder(this, com.example.MusicApplication.PLAYBACK_CHANNEL_ID)
            .setCustomContentView(remoteViewCollapsed)
            .setCustomBigContentView(remoteViewExpanded)
            .setStyle(NotificationCompat.DecoratedCustomViewStyle())
            .setContentTitle(titleStyled)
            .setContentText(textStyled)
            .setSubText(subTextStyled)
            .setSmallIcon(R.drawable.ic_launcher_foreground)
            .setLargeIcon(albumArtBitmap)
            .setColor(android.graphics.Color.BLACK)
            .setColorized(true)
            .setContentIntent(openAppPendingIntent)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .setOnlyAlertOnce(true)
            .setOngoing(isPlaying)
            .addAction(android.R.drawable.ic_media_previous, "Previous", prevPI)
            .addAction(if (isPlaying) android.R.drawable.ic_media_pause else android.R.drawable.ic_media_play, if (isPlaying) "Pause" else "Play", togglePI)
            .addAction(android.R.drawable.ic_media_next, "Next", nextPI)
            .build()
    }

    private fun extractAlbumArt(track: com.example.data.model.Track): Bitmap? {
        val retriever = MediaMetadataRetriever()
        return try {
            
            if (track.uriString.isNotBlank() && (track.uriString.startsWith("content://") || track.uriString.startsWith("android.resource://"))) {
                retriever.setDataSource(this, android.net.Uri.parse(track.uriString))
            } else if (track.path.isNotBlank() && File(track.path).exists()) {
                retriever.setDataSource(track.path)
            } else if (track.uriString.isNotBlank()) {
                retriever.setDataSource(this, android.net.Uri.parse(track.uriString))
            } else if (track.path.isNotBlank()) {
                retriever.setDataSource(track.path)
            }

            val art = retriever.embeddedPicture
            if (art != null) {
                BitmapFactory.decodeByteArray(art, 0, art.size)
            } else {
                null
            }
        } catch (e: Exception) {
            null
        } finally {
            try { retriever.release() } catch (ignored: Exception) {}
        }
    }

    /**
     * A null or unknown action does nothing. START_NOT_STICKY means the system does not recreate
     * the service after killing it.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val app = application as? com.example.MusicApplication
        when (intent?.action) {
            ACTION_PLAY -> app?.repository?.resume()
            ACTION_PAUSE -> app?.repository?.pause()
            ACTION_TOGGLE -> app?.repository?.togglePlayPause()
            ACTION_NEXT -> app?.repository?.skipToNext()
            ACTION_PREV -> app?.repository?.skipToPrevious()
            // Rewind and forward shift the position by 5000 ms in either direction through the
            // repository.
            ACTION_REWIND -> app?.repository?.seekBy(-5000L)
            ACTION_FORWARD -> app?.repository?.seekBy(5000L)
            ACTION_STOP -> {
                app?.repository?.pause()
                stopForeground(STOP_FOREGROUND_REMOVE)
                stopSelf()
            }
        }
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the state collector, so no notification is posted for a destroyed service.
        serviceScope.cancel()
        // Setting the field to null turns any later safe-call update on the session into a no-op.
        mediaSession?.release()
        mediaSession = null
    }
}
