/*
 * Compose tests of the Library tab over the four sample tracks. They cover search, the Favorites,
 * Recent and Folders filters, tap-to-play, the per-track and per-folder menus, multi-selection
 * with share, queue and playlist actions, and import through the system picker. openLibrary runs
 * first, so every test starts on the Library tab. Results are read from the engine's playback
 * state through state, from the shared intents and from the DAO.
 */
package com.example

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import com.example.data.model.Track
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LibraryScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()
    /**
     * A getter, so each read returns the current playback state.
     */
    private val state get() = rule.app.playerEngine.playbackState.value

    @Before
    fun openLibrary() {
        forgetFileProviderRoots()
        givenTracksLast(60_000)
        rule.openTab("Library")
    }

    /**
     * A long press starts selection mode. More rows are then added by plain taps or by further
     * long presses.
     */
    private fun longPress(title: String) = rule.inList(title).performTouchInput { longClick() }

    @Test
    fun searchAndFiltersNarrowTheList() {
        rule.onNode(hasSetTextAction()).performTextInput("Midnight")
        rule.onNodeWithText("Cosmic Drift").assertDoesNotExist()
        // Only Midnight Groove is left in the filtered list, so this is the single Add to
        // Favorites node, and the Favorites filter later shows just that track.
        rule.onNodeWithContentDescription("Add to Favorites").performClick()
        rule.onNodeWithContentDescription("Clear").performClick()
        rule.onNodeWithText("Favorites").performClick()
        rule.waitForText("Midnight Groove")
        rule.onNodeWithText("Cosmic Drift").assertDoesNotExist()
        rule.onNodeWithText("Folders").performClick()
        rule.onNodeWithText("sample_audio").assertExists()
        // All four samples sit in the sample_audio folder, so its row counts 4 tracks.
        rule.onNodeWithText("4 tracks", substring = true).assertExists()
    }

    @Test
    fun tapPlaysWithTheShownListAsQueue() {
        rule.inList("Electric Horizon").performClick()
        assertEquals("Electric Horizon", state.currentTrack?.title)
        // The queue is the whole list shown, four tracks. Only Electric Horizon has been played,
        // so the Recent filter keeps it alone.
        assertEquals(4, state.queue.size)
        rule.onNodeWithText("Recent").performClick()
        rule.waitForText("Electric Horizon")
        rule.onNodeWithText("Cosmic Drift").assertDoesNotExist()
    }

    @Test
    fun moreOptionsQueuesAndSharesOneTrack() {
        rule.onAllNodesWithContentDescription("More Options")[0].performClick()
        rule.onNodeWithText("Add to Playing Queue").performClick()
        // Nothing was playing before, so adding one track gives a queue of exactly one.
        assertEquals(1, state.queue.size)
        rule.onAllNodesWithContentDescription("More Options")[0].performClick()
        rule.onNodeWithText("Share Track").performClick()
        val shared = rule.sharedIntent()
        assertEquals(Intent.ACTION_SEND, shared.action)
        // The test checks that the stream uri comes from the app's FileProvider authority and not
        // from a raw file path.
        @Suppress("DEPRECATION")
        assertEquals("com.example.fileprovider", shared.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.authority)
    }

    @Test
    fun selectionPlaysQueuesAndShares() {
        longPress("Cosmic Drift")
        rule.inList("Midnight Groove").performClick()
        rule.onNodeWithText("2 selected").assertExists()
        rule.onNodeWithContentDescription("Share Selected Tracks").performClick()
        assertEquals(Intent.ACTION_SEND_MULTIPLE, rule.sharedIntent().action)
        rule.onNodeWithText("+ Queue").performClick()
        assertEquals(2, state.queue.size)
        longPress("Ambient Sunset")
        rule.onNodeWithText("Play").performClick()
        // Play replaces the queue with the selection instead of adding to it.
        assertEquals(listOf("Ambient Sunset"), state.queue.map { it.title })
    }

    @Test
    fun fileOutsideTheSharedFoldersIsLeftOutOfTheShare() {
        // The file lies in the app's external files dir, outside the folders the share can reach.
        val outside = File(rule.app.getExternalFilesDir(null), "outside.wav").apply { writeBytes(ByteArray(44)) }
        runBlocking { rule.app.repository.dao.insertTrack(Track(title = "Outside Track", path = outside.path, format = "WAV")) }
        longPress("Outside Track")
        rule.inList("Midnight Groove").performClick()
        rule.onNodeWithContentDescription("Share Selected Tracks").performClick()
        @Suppress("DEPRECATION")
        val streams = rule.sharedIntent().getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)!!
        // Of the two selected tracks, only Midnight Groove makes it into the share, as a single
        // content uri.
        assertEquals(listOf("content"), streams.map { it.scheme })
    }

    @Test
    fun addToPlaylistCreatesOneThenAddsToIt() {
        val dao = rule.app.repository.dao
        longPress("Cosmic Drift")
        longPress("Midnight Groove")
        rule.onNodeWithContentDescription("Add to Playlist").performClick()
        rule.onNodeWithText("No playlists created yet").assertExists()
        rule.onNodeWithText("Create New Playlist").performClick()
        rule.onNode(hasSetTextAction() and hasText("New Playlist Name")).performTextInput("Road Trip")
        rule.onNodeWithText("Create & Add").performClick()
        // singleOrNull also proves that exactly one playlist was created.
        rule.eventually { runBlocking { dao.getAllPlaylists().first() }.singleOrNull()?.trackCount == 2 }

        longPress("Ambient Sunset")
        rule.onNodeWithContentDescription("Add to Playlist").performClick()
        // The dialog lists the playlist with its track count in brackets.
        rule.waitForText("Road Trip (2)")
        rule.onNodeWithText("Road Trip (2)").performClick()
        rule.eventually { runBlocking { dao.getAllPlaylists().first() }.single().trackCount == 3 }
    }

    @Test
    fun folderRowPlaysAndQueuesTheFolder() {
        rule.onNodeWithText("Folders").performClick()
        rule.onNodeWithContentDescription("Folder Options").performClick()
        rule.onNodeWithText("Add Folder to Playing Queue").performClick()
        assertEquals(4, state.queue.size)
        rule.onNodeWithContentDescription("Play Folder").performClick()
        // Playing the folder replaces the queue instead of appending to it, which would give 8,
        // and starts at the folder's first track.
        assertEquals(4, state.queue.size)
        assertEquals(0, state.currentIndex)
    }

    @Test
    fun importAddsThePickedFile() {
        rule.onNodeWithContentDescription("Import Audio File").performClick()
        val activity = shadowOf(rule.activity)
        val request = activity.peekNextStartedActivityForResult().intent
        assertEquals("audio/*", request.type)
        // Delivered as if the picker had returned this content uri.
        activity.receiveResult(request, Activity.RESULT_OK, Intent().setData(Uri.parse("content://media.test/audio/new_song.mp3")))
        rule.inList("new_song").assertExists()
        // The title comes from the last path segment without its extension, and the format is that
        // extension upper-cased, so new_song.mp3 gives new_song and MP3.
        assertEquals("MP3", rule.storedTracks().single { it.title == "new_song" }.format)
    }
}
