package com.example

import androidx.test.core.app.ApplicationProvider
import com.example.data.model.AbSegment
import com.example.data.model.FtpServer
import com.example.data.model.Track
import com.example.data.model.UserSettings
import com.example.data.repository.addTracksToPlaylist
import com.example.data.repository.recordTrackPlayed
import com.example.data.repository.saveAbSequence
import com.example.data.repository.saveFtpServer
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DataLayerTest {
    private val app = ApplicationProvider.getApplicationContext<MusicApplication>()
    private val repository get() = app.repository
    private val dao get() = app.repository.dao

    @Test
    fun tracksRoundTrip() = runBlocking {
        val id = dao.insertTrack(Track(title = "Song", path = "/music/song.wav", dateAdded = 1))
        dao.setTrackFavorite(id, true)
        assertEquals(listOf(id), dao.getFavoriteTracks().first().map { it.id })
        repository.recordTrackPlayed(dao.getTrackById(id)!!)
        val played = dao.getRecentlyPlayedTracks().first().single()
        assertEquals(1, played.playCount)
        assertTrue(played.lastPlayedTimestamp > 0)
        dao.updateTrack(played.copy(title = "Renamed"))
        assertEquals("Renamed", dao.getTrackByPath("/music/song.wav")!!.title)
        dao.deleteTrackById(id)
        assertTrue(dao.getAllTracks().first().isEmpty())
    }

    @Test
    fun playlistCountsLiveStoredAndWithoutDeletedTracks() = runBlocking {
        val first = dao.insertTrack(Track(title = "One"))
        val second = dao.insertTrack(Track(title = "Two"))
        val playlist = repository.createPlaylist("Mix", "")
        repository.addTracksToPlaylist(listOf(first, second), playlist)
        assertEquals(2, dao.getPlaylistById(playlist)!!.trackCount)
        assertEquals(setOf(first, second), dao.getTracksForPlaylist(playlist).first().map { it.id }.toSet())

        dao.deleteTrackById(first)
        assertEquals(1, dao.getAllPlaylists().first().single().trackCount)
        assertEquals(2, dao.getPlaylistById(playlist)!!.trackCount)
        dao.updatePlaylistTrackCount(playlist)
        assertEquals(1, dao.getPlaylistById(playlist)!!.trackCount)

        dao.clearPlaylistTracks(playlist)
        dao.deletePlaylistById(playlist)
        assertTrue(dao.getAllPlaylists().first().isEmpty())
    }

    @Test
    fun ftpServersSettingsAndSequencesRoundTrip() = runBlocking {
        assertEquals(UserSettings(), repository.settings.first())
        dao.saveUserSettings(UserSettings(themeMode = "LIGHT", playbackSpeed = 1.25f))
        assertEquals(UserSettings(themeMode = "LIGHT", playbackSpeed = 1.25f), repository.settings.first())

        val serverId = repository.saveFtpServer(FtpServer(name = "nas", host = "localhost"))
        repository.saveFtpServer(dao.getFtpServerById(serverId)!!.copy(lastKnownSongCount = 3))
        assertEquals(3, dao.getAllFtpServers().first().single().lastKnownSongCount)
        dao.deleteFtpServer(dao.getFtpServerById(serverId)!!)
        assertTrue(dao.getAllFtpServers().first().isEmpty())

        val segment = AbSegment(trackTitle = "Song", startMs = 1000, endMs = 2500, label = "Intro")
        val sequenceId = repository.saveAbSequence("Drill", "", listOf(segment))
        assertEquals(listOf(segment), dao.getAllAbSequences().first().single().parseSegments())
        dao.deleteAbSequenceById(sequenceId)
        assertTrue(dao.getAllAbSequences().first().isEmpty())
    }
}
