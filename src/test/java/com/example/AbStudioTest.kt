package com.example

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.example.data.model.Track
import com.example.playback.RepeatMode
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AbStudioTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()
    private lateinit var tracks: List<Track>
    private val state get() = rule.app.playerEngine.playbackState.value

    @Before
    fun openStudio() {
        forgetFileProviderRoots()
        givenTracksLast(60_000)
        rule.eventually { rule.storedTracks().size == 4 }
        tracks = rule.storedTracks().sortedBy { it.title }
        rule.inList("A-B Studio").performClick()
    }

    /** Adds the whole track as a segment, then cuts it to end at [endSeconds], if given. */
    private fun addSegment(track: Track, endSeconds: String?) {
        rule.onNodeWithText("Add Track").performClick()
        rule.waitForText(track.title)
        rule.onNodeWithText(track.title).performClick()
        if (endSeconds == null) return
        rule.onAllNodesWithContentDescription("Edit Segment").let { it[it.fetchSemanticsNodes().size - 1] }.performClick()
        rule.onNode(hasSetTextAction() and hasText("End (s)")).apply { performTextClearance(); performTextInput(endSeconds) }
        rule.onNodeWithText("Apply").performClick()
    }

    @Test
    fun segmentsPlayInOrderEvenPastTheirTracksEnd() {
        // The files hold one second each, less than the whole-track segments say.
        givenTracksLast(1_000)
        addSegment(tracks[0], null)
        addSegment(tracks[1], null)
        rule.onNodeWithText("${tracks[1].title} [Full Clip]").assertExists()
        rule.onNodeWithText("Play All").performClick()
        advance(100)
        assertEquals(tracks[0].id, state.currentTrack?.id)
        advance(1_000)
        assertEquals(tracks[1].id, state.currentTrack?.id)
        advance(1_000)
        assertFalse(state.isPlaying)
        assertEquals(RepeatMode.ALL, state.repeatMode)
        rule.onNodeWithText("Play All").assertExists()
    }

    @Test
    fun savedSequenceLoadsBackIntoTheEditor() {
        addSegment(tracks[2], "2")
        addSegment(tracks[3], "3")
        rule.onNodeWithText("Save").performClick()
        rule.onNode(hasSetTextAction() and hasText("Sequence Name")).performTextInput("Drill")
        rule.onNodeWithText("Save Sequence").performClick()
        rule.eventually { runBlocking { rule.app.repository.dao.getAllAbSequences().first() }.size == 1 }
        repeat(2) { rule.onAllNodesWithContentDescription("Remove Segment")[0].performClick() }
        rule.onNodeWithText("No segments yet", substring = true).assertExists()

        rule.onNodeWithText("Saved").performClick()
        rule.waitForText("Drill")
        rule.onNodeWithContentDescription("Load Into Editor").performClick()
        rule.waitForText("${tracks[2].title} [Full Clip]")
        rule.onNodeWithText("${tracks[3].title} [Full Clip]").assertExists()
        rule.onNodeWithText("00:00 - 00:03 (00:03)").assertExists()
    }

    @Test
    fun exportWritesTheSegmentsAsOneWavAndSharesIt() {
        addSegment(tracks[0], "1")
        addSegment(tracks[1], "0.5")
        rule.onNodeWithText("Export & Share").performClick()
        rule.eventually { shadowOf(rule.app).peekNextStartedActivity() != null }
        val shared = rule.sharedIntent()
        @Suppress("DEPRECATION")
        val uri = shared.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("com.example.fileprovider", uri.authority)
        val wav = File(rule.app.cacheDir, "exports/Studio Sequence.wav")
        // 44,100 frames of 4 bytes a second: one second and half a second, after the 44-byte header.
        assertEquals(44L + 176_400 + 88_200, wav.length())
        assertFalse(rule.app.playerEngine.playbackState.value.isPlaying)
    }
}
