/*
 * Compose tests of the Playlists tab around one playlist, Road Trip. Before each test,
 * storeAPlaylist creates it through the repository with the first two sample tracks by title. The
 * tests open it, play from it, remove a track and delete it, checking the playback state and the
 * DAO.
 */
package com.example

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.example.data.model.Track
import com.example.data.repository.addTracksToPlaylist
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PlaylistsScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()
    private val dao get() = rule.app.repository.dao
    private lateinit var tracks: List<Track>

    @Before
    fun storeAPlaylist() {
        givenTracksLast(60_000)
        rule.eventually { rule.storedTracks().size == 4 }
        // Sorting by title gives fixed indexes: Ambient Sunset, Cosmic Drift, Electric Horizon,
        // Midnight Groove. The playlist therefore holds the first two.
        tracks = rule.storedTracks().sortedBy { it.title }
        runBlocking {
            val id = rule.app.repository.createPlaylist("Road Trip", "")
            rule.app.repository.addTracksToPlaylist(listOf(tracks[0].id, tracks[1].id), id)
        }
        rule.openTab("Playlists")
        // Waiting for the "2 tracks" text makes sure the list shows the stored playlist before a
        // test starts.
        rule.waitForText("2 tracks")
    }

    private fun openRoadTrip() {
        rule.onNodeWithText("Road Trip").performClick()
        // Waiting on the second track's title shows that the playlist's tracks are loaded.
        rule.waitForText(tracks[1].title)
    }

    @Test
    fun openingShowsTheTracksAndBackReturns() {
        openRoadTrip()
        rule.onNodeWithText(tracks[0].title).assertExists()
        rule.onNodeWithText(tracks[2].title).assertDoesNotExist()
        rule.onNodeWithContentDescription("Back").performClick()
        rule.onNodeWithText("2 tracks").assertExists()
    }

    @Test
    fun tapPlaysWithThePlaylistAsQueue() {
        openRoadTrip()
        rule.onNodeWithText(tracks[1].title).performClick()
        val state = rule.app.playerEngine.playbackState.value
        assertEquals(tracks[1].id, state.currentTrack?.id)
        // The queue is compared as a set, so its order is not checked.
        assertEquals(listOf(tracks[0].id, tracks[1].id).toSet(), state.queue.map { it.id }.toSet())
    }

    @Test
    fun removingATrackUpdatesTheCount() {
        openRoadTrip()
        rule.onAllNodesWithContentDescription("Remove")[0].performClick()
        rule.eventually { runBlocking { dao.getAllPlaylists().first() }.single().trackCount == 1 }
        // The count is checked both on the list flow and on the single-playlist lookup.
        rule.eventually { runBlocking { dao.getPlaylistById(dao.getAllPlaylists().first().single().id) }!!.trackCount == 1 }
    }

    @Test
    fun deletingRemovesThePlaylistAndItsReferences() {
        // The id is read before deletion, since the playlist cannot be looked up afterwards.
        val id = runBlocking { dao.getAllPlaylists().first().single().id }
        rule.onNodeWithContentDescription("Delete Playlist").performClick()
        rule.eventually { runBlocking { dao.getAllPlaylists().first() }.isEmpty() }
        // No tracks remain linked to the deleted playlist's id.
        assertEquals(emptyList<Track>(), runBlocking { dao.getTracksForPlaylistSync(id) })
        rule.waitForText("No playlists yet")
    }
}
