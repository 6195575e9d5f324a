/*
 * Engine and service tests without UI. They drive MusicApplication's playerEngine and repository
 * directly over the first two sample tracks, with Robolectric's ShadowMediaPlayer supplying the
 * media info. State is read after advance moves time on. The tests cover the repeat modes at track
 * completion, the A-B loop, an unplayable source, and the foreground notification of
 * MusicPlaybackService.
 */
package com.example

import android.content.Intent
import android.os.Looper
import android.widget.FrameLayout
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.example.data.model.Track
import com.example.playback.MusicPlaybackService
import com.example.playback.PlayerStatus
import com.example.playback.RepeatMode
import com.example.util.SampleAudioHelper
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer

@RunWith(RobolectricTestRunner::class)
class PlaybackTest {
    private val app = ApplicationProvider.getApplicationContext<MusicApplication>()
    private val engine get() = app.playerEngine
    /**
     * Read anew on every access, so assertions see the state after the latest advance.
     */
    private val state get() = engine.playbackState.value
    private lateinit var tracks: List<Track>

    @Before
    fun setUp() {
        // take(2) keeps the queue to two tracks, so the end of the queue and the wrap-around are
        // reached quickly.
        tracks = runBlocking { SampleAudioHelper.ensureSampleTracks(app) }.take(2)
        // As a device reads it from the file: every track lasts two seconds here.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(2000, 0) }
    }



    @Test
    fun queueMovesOnAtCompletionAsRepeatModeSays() {
        engine.setRepeatMode(RepeatMode.OFF)
        engine.playQueue(tracks, 0)
        advance(100)
        assertEquals(PlayerStatus.PLAYING, state.status)
        assertEquals(2000L, state.durationMs)
        advance(2000)
        assertEquals(1, state.currentIndex)
        // With repeat OFF, the second track ends at about 4000 ms and the queue stops as COMPLETED
        // instead of wrapping.
        advance(2100)
        assertEquals(PlayerStatus.COMPLETED, state.status)

        engine.setRepeatMode(RepeatMode.ALL)
        engine.playQueueIndex(1)
        // With ALL, the end of the last track, index 1, wraps to index 0 and play goes on.
        advance(2100)
        assertEquals(0, state.currentIndex)
        assertEquals(PlayerStatus.PLAYING, state.status)

        engine.setRepeatMode(RepeatMode.ONE)
        // With ONE, the same track, index 0, starts again at its end.
        advance(2100)
        assertEquals(0, state.currentIndex)
        assertEquals(PlayerStatus.PLAYING, state.status)
    }

    @Test
    fun enabledAbRangeSeeksBackToAAtB() {
        engine.playQueue(tracks, 0)
        engine.setAbLoopRange(300, 800, true)
        // At about 800 ms playback hits B and jumps back to 300. The remaining 200 ms leave it
        // near 500, so exactly one loop is counted.
        advance(1000)
        assertEquals(1L, state.abLoopCount)
        assertTrue(state.progressMs in 300L..800L)
        assertEquals(PlayerStatus.PLAYING, state.status)
    }

    @Test
    fun unplayableSourceGivesError() {
        // A null provider leaves the shadow player with no media info for the path.
        ShadowMediaPlayer.setMediaInfoProvider { null }
        engine.playQueue(listOf(Track(title = "Gone", path = "/nowhere/gone.mp3")), 0)
        advance(100)
        assertEquals(PlayerStatus.ERROR, state.status)
        // The error message names the track that failed.
        assertTrue(state.errorMessage!!.contains("Gone"))
    }

    @Test
    fun serviceNotificationShowsTrackAndNextIntentSkips() {
        app.repository.playTrack(tracks[0], 0L, tracks)
        advance(100)
        // The service is created after playback has begun, so its first notification already has a
        // current track.
        val controller = Robolectric.buildService(MusicPlaybackService::class.java).create()
        advance(100)
        val notification = shadowOf(controller.get()).lastForegroundNotification
        val shown = notification.contentView.apply(app, FrameLayout(app))
        assertEquals(tracks[0].title, shown.findViewById<TextView>(R.id.notif_title)!!.text.toString())

        // Delivered through onStartCommand, ACTION_NEXT moves the queue to index 1, and the
        // notification is posted again for that track.
        controller.withIntent(Intent(app, MusicPlaybackService::class.java).setAction(MusicPlaybackService.ACTION_NEXT)).startCommand(0, 1)
        advance(100)
        assertEquals(1, state.currentIndex)
        val next = shadowOf(controller.get()).lastForegroundNotification.contentView.apply(app, FrameLayout(app))
        assertEquals(tracks[1].title, next.findViewById<TextView>(R.id.notif_title)!!.text.toString())

        // A destroyed service posts nothing more when the track changes.
        controller.destroy()
        app.repository.skipToPrevious()
        advance(100)
        assertNull(shadowOf(controller.get()).lastForegroundNotification)
    }
}
