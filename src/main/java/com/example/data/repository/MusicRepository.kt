/*
 * Forwards playback commands to PlayerEngine and reads and writes through MusicDao, so callers
 * need only this object. The list properties are getters that ask the DAO for a Flow on every
 * read, and playbackState is the engine's own StateFlow. Each track start is counted through the
 * engine's single onTrackStarted callback.
 */
package com.example.data.repository

import com.example.data.local.MusicDao
import com.example.data.model.AbSequence
import com.example.data.model.FtpServer
import com.example.data.model.Playlist
import com.example.data.model.Track
import com.example.data.model.UserSettings
import com.example.playback.PlaybackState
import com.example.playback.PlayerEngine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/** The app's one way to the database and the player; the files beside this one add its other members. */
class MusicRepository(val dao: MusicDao, val playerEngine: PlayerEngine) {
    /**
     * SupervisorJob keeps one failed play-count write from cancelling later ones, and IO moves
     * that work off the main thread the engine calls back on.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Replaces any callback already set on the engine, so only the last repository built on it
     * records plays.
     */
    init {
        // Every track that starts playing counts as played.
        playerEngine.onTrackStarted = { track -> scope.launch { recordTrackPlayed(track) } }
    }

    val playbackState: StateFlow<PlaybackState> get() = playerEngine.playbackState

    val allTracks: Flow<List<Track>> get() = dao.getAllTracks()
    val favoriteTracks: Flow<List<Track>> get() = dao.getFavoriteTracks()
    val recentTracks: Flow<List<Track>> get() = dao.getRecentlyPlayedTracks()
    val playlists: Flow<List<Playlist>> get() = dao.getAllPlaylists()
    val ftpServers: Flow<List<FtpServer>> get() = dao.getAllFtpServers()
    val abSequences: Flow<List<AbSequence>> get() = dao.getAllAbSequences()
    /**
     * The DAO flow can emit null, while this property is a non-null Flow<UserSettings>.
     */
    val settings: Flow<UserSettings> get() = MusicRepositoryMappedFlow(dao.getUserSettings())

    fun playlistTracks(playlistId: Long): Flow<List<Track>> = dao.getTracksForPlaylist(playlistId)

    /** Plays [track] from [startMs] with [queue] as the playing queue (the track alone by default). */
    fun playTrack(track: Track, startMs: Long = 0L, queue: List<Track> = listOf(track)) {
        // A queue entry must match on both id and path. If none does, the track plays alone
        // instead of the queue starting at the wrong entry. With the default queue the index is 0.
        val index = queue.indexOfFirst { it.id == track.id && it.path == track.path }
        if (index >= 0) playerEngine.playQueue(queue, index, startMs) else playerEngine.playQueue(listOf(track), 0, startMs)
    }

    fun resume() = playerEngine.resume()
    fun pause() = playerEngine.pause()
    fun togglePlayPause() = playerEngine.togglePlayPause()
    fun skipToNext() = playerEngine.skipToNext()
    fun skipToPrevious() = playerEngine.skipToPrevious()
    fun seekTo(positionMs: Long) = playerEngine.seekTo(positionMs)
    fun seekBy(deltaMs: Long) = playerEngine.seekBy(deltaMs)

    suspend fun createPlaylist(name: String, description: String): Long =
        dao.insertPlaylist(Playlist(name = name, description = description))

    suspend fun toggleFavorite(track: Track) = toggleFavoriteBody(track)

    suspend fun saveSettings(settings: UserSettings) = dao.saveUserSettings(settings)
}
