/*
 * Compose tests of the Player tab. They cover the transport controls, seeking, shuffle and repeat,
 * hold-for-2x, the A-B loop, the sleep timer, queue rows with move, remove and share, track
 * details, and saving the queue as a playlist. Most tests set a track length with givenTracksLast
 * and start the samples through playSamples. Results are read from the engine's playback state,
 * from the DAO and from Robolectric's toast shadow.
 */
package com.example

import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import com.example.playback.PlayerStatus
import com.example.playback.RepeatMode
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class PlayerScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()
    /**
     * Reads the current state value each time, never a saved copy.
     */
    private val state get() = rule.app.playerEngine.playbackState.value

    private fun click(description: String) = rule.inList(hasContentDescription(description)).performClick()

    @Test
    fun nowPlayingControlsDriveThePlayer() {
        givenTracksLast(60_000)
        rule.onNodeWithText("Nothing playing").assertExists()
        val tracks = rule.playSamples()
        rule.onNodeWithText(tracks[0].artist).assertExists()
        click("Pause")
        assertEquals(PlayerStatus.PAUSED, state.status)
        click("Play")
        assertEquals(PlayerStatus.PLAYING, state.status)
        click("Next")
        assertEquals(1, state.currentIndex)
        click("Previous")
        assertEquals(0, state.currentIndex)
        rule.inList(hasContentDescription("Seek")).performSemanticsAction(SemanticsActions.SetProgress) { it(0.5f) }
        // Half of a 60 000 ms track is 30 000 ms, and the upper bound allows up to 500 ms past
        // that target.
        assertTrue(state.progressMs in 30_000L..30_500L)
        click("Forward")
        // From about 30 s, Forward must reach at least 35 s, and Rewind must then drop below 31 s.
        assertTrue(state.progressMs >= 35_000L)
        click("Rewind")
        assertTrue(state.progressMs < 31_000L)
        click("Shuffle")
        assertTrue(state.isShuffle)
        click("Repeat ALL")
        // The button is labelled with the mode in force, ALL, and one click moves it on to ONE.
        assertEquals(RepeatMode.ONE, state.repeatMode)
        click("Add to Favorites")
        rule.eventually { rule.storedTracks().single { it.id == tracks[0].id }.isFavorite }
        rule.openTab("Library")
        rule.onNodeWithText("Favorites").performClick()
        // The favorite set here shows under the Library's Favorites filter.
        rule.waitForText(tracks[0].title)
    }

    @Test
    fun holdingTheCoverPlaysAtDoubleSpeed() {
        givenTracksLast(60_000)
        rule.playSamples()
        // A down with no up keeps the press held, and speed stays at 2.0 only until the up below.
        rule.inList(hasContentDescription("Hold for 2x")).performTouchInput { down(center) }
        assertEquals(2.0f, state.equalizerState.playbackSpeed)
        rule.onNodeWithText("2x").assertExists()
        rule.onNodeWithContentDescription("Hold for 2x").performTouchInput { up() }
        assertEquals(1.0f, state.equalizerState.playbackSpeed)
    }

    @Test
    fun abLoopMarksRepeatsAndClears() {
        givenTracksLast(60_000)
        rule.playSamples()
        advance(1_000)
        rule.inList("Set A").performClick()
        advance(2_000)
        rule.inList("Set B").performClick()
        rule.inList("Loop On").performClick()
        // A was marked at 1 s and B 2 s later at 3 s, shown as 00:01 and 00:03.
        rule.onNodeWithText("A 00:01 - B 00:03", substring = true).assertExists()
        advance(2_100)
        assertTrue(state.abLoopCount >= 1)
        // Playback must be back within the A to B range, with 200 ms past B allowed.
        assertTrue(state.progressMs in 1_000L..3_200L)
        // The loop count shown on screen matches the count in the state.
        rule.onNodeWithText("${state.abLoopCount} loops", substring = true).assertExists()
        rule.inList("Clear").performClick()
        assertNull(state.abLoopStartMs)
    }

    @Test
    fun sleepTimerPausesPlaybackWhenItRunsOut() {
        // The track lasts 600 000 ms, ten minutes, so it cannot end before the one-minute timer
        // does.
        givenTracksLast(600_000)
        rule.playSamples()
        click("Sleep Timer")
        rule.onNodeWithContentDescription("Plus 1 min").performClick()
        rule.onNodeWithContentDescription("Plus 1 min").performClick()
        rule.onNodeWithContentDescription("Minus 1 min").performClick()
        // Two pluses and one minus leave the timer at 1 min.
        rule.onNodeWithText("1 min").assertExists()
        rule.onNodeWithContentDescription("Close").performClick()
        rule.onNodeWithText("Sleep in 01:00").assertExists()
        // 61 000 ms passes the 60 s shown, after which playback is paused and the countdown text
        // is gone.
        advance(61_000)
        assertEquals(PlayerStatus.PAUSED, state.status)
        rule.onNodeWithText("Sleep in", substring = true).assertDoesNotExist()
    }

    @Test
    fun queueRowsPlayMoveAndRemove() {
        forgetFileProviderRoots()
        givenTracksLast(60_000)
        val tracks = rule.playSamples()
        rule.inList("Save Queue")
        // The first node showing tracks[2]'s title is clicked, and this makes that track current
        // at index 2.
        rule.onAllNodesWithText(tracks[2].title)[0].performClick()
        assertEquals(2, state.currentIndex)
        rule.onAllNodesWithContentDescription("Move Up")[2].performClick()
        // Moving row 2 up swaps it with row 1, and the current index follows the playing track
        // from 2 to 1.
        assertEquals(listOf(0, 2, 1, 3).map { tracks[it].id }, state.queue.map { it.id })
        assertEquals(1, state.currentIndex)
        rule.onAllNodesWithContentDescription("Move Down")[0].performClick()
        // Moving row 0 down swaps it with row 1, so the playing track is now first, at index 0.
        assertEquals(listOf(2, 0, 1, 3).map { tracks[it].id }, state.queue.map { it.id })
        assertEquals(0, state.currentIndex)
        // Row 1 now holds tracks[0]. Removing it leaves the playing track current and still
        // PLAYING.
        rule.onAllNodesWithContentDescription("Track Options")[1].performClick()
        rule.onNodeWithText("Remove From Queue").performClick()
        assertEquals(listOf(2, 1, 3).map { tracks[it].id }, state.queue.map { it.id })
        assertEquals(tracks[2].id, state.currentTrack?.id)
        assertEquals(PlayerStatus.PLAYING, state.status)
        rule.onAllNodesWithContentDescription("Track Options")[0].performClick()
        rule.onNodeWithText("Share Track").performClick()
        // The share intent carries the track title as its subject.
        assertEquals(tracks[2].title, rule.sharedIntent().getStringExtra(android.content.Intent.EXTRA_SUBJECT))
    }

    @Test
    fun trackDetailsShowTheSummaryAndSaveTheCover() {
        givenTracksLast(60_000)
        val tracks = rule.playSamples()
        // As a device reads the stereo WAV: one track in the file, holding two channels.
        ShadowMediaMetadataRetriever.addMetadata(tracks[1].path, MediaMetadataRetriever.METADATA_KEY_NUM_TRACKS, "1")
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(tracks[1].path), MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_RAW, 44100, 2), ByteArray(0))
        rule.inList("Save Queue")
        rule.onAllNodesWithContentDescription("Track Options")[1].performClick()
        rule.onNodeWithText("View Details").performClick()
        rule.waitForText("Track Title: ${tracks[1].title}", substring = true)
        // The 2 comes from the channel count of the audio format added above.
        rule.onNodeWithText("Channels: 2 Channels", substring = true).assertExists()
        rule.onNodeWithText("Save Cover").performClick()
        // The test expects saving the cover of this sample to fail with this toast.
        assertEquals("Failed to save cover", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun queueIsSavedAsAPlaylist() {
        givenTracksLast(60_000)
        // Local helper used twice, once before anything is playing and once after.
        fun saveQueue(name: String) {
            rule.inList("Save Queue").performClick()
            rule.onNode(hasSetTextAction()).performTextInput(name)
            rule.onNodeWithText("Save").performClick()
        }
        saveQueue("Empty")
        // With nothing queued, saving only shows a toast.
        rule.eventually { ShadowToast.getTextOfLatestToast() == "Queue is empty" }
        rule.playSamples()
        saveQueue("Evening")
        val dao = rule.app.repository.dao
        // singleOrNull also shows that the empty save made no playlist, and the saved playlist
        // holds all four queued samples.
        rule.eventually { runBlocking { dao.getAllPlaylists().first() }.singleOrNull()?.trackCount == 4 }
    }
}
