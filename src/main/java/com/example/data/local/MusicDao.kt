/*
 * Declares every database operation the app uses, in two styles. Members returning Flow are
 * observed queries, which MusicRepository exposes as its list and settings properties. Suspend
 * members are one-shot reads and writes called from coroutines. The Sync variants return a single
 * value instead of a stream, for code that needs the data once.
 */
package com.example.data.local

import com.example.data.model.AbSequence
import com.example.data.model.FtpServer
import com.example.data.model.Playlist
import com.example.data.model.PlaylistTrackCrossRef
import com.example.data.model.Track
import com.example.data.model.UserSettings
import kotlinx.coroutines.flow.Flow

/** The DAO that Room's generated MusicDao_Impl implements; the SQL lives in the implementation. */
interface MusicDao {
    /**
     * Writes of whole entities. The update and delete members take the full object, not an id.
     */
    suspend fun insertTrack(track: Track): Long
    suspend fun insertTracks(tracks: List<Track>)
    suspend fun insertPlaylist(playlist: Playlist): Long
    suspend fun insertPlaylistTrackRef(ref: PlaylistTrackCrossRef)
    suspend fun insertFtpServer(server: FtpServer): Long
    suspend fun saveUserSettings(settings: UserSettings)
    suspend fun insertAbSequence(sequence: AbSequence): Long
    suspend fun deleteTrack(track: Track)
    suspend fun deletePlaylist(playlist: Playlist)
    suspend fun deleteFtpServer(server: FtpServer)
    suspend fun deleteAbSequence(sequence: AbSequence)
    suspend fun updateTrack(track: Track)
    suspend fun updatePlaylist(playlist: Playlist)
    suspend fun updateFtpServer(server: FtpServer)
    suspend fun updateAbSequence(sequence: AbSequence)
    fun getAllTracks(): Flow<List<Track>>
    fun getFavoriteTracks(): Flow<List<Track>>
    suspend fun getTrackByPath(path: String): Track?
    suspend fun getTrackByMediaStoreId(mediaStoreId: Long): Track?
    suspend fun getTrackById(id: Long): Track?
    fun getRecentlyPlayedTracks(): Flow<List<Track>>
    fun getAllPlaylists(): Flow<List<Playlist>>
    suspend fun getPlaylistById(id: Long): Playlist?
    suspend fun getPlaylistByName(name: String): Playlist?
    fun getTracksForPlaylist(playlistId: Long): Flow<List<Track>>
    suspend fun getTracksForPlaylistSync(playlistId: Long): List<Track>
    fun getAllFtpServers(): Flow<List<FtpServer>>
    suspend fun getFtpServerById(id: Long): FtpServer?
    fun getUserSettings(): Flow<UserSettings?>
    /**
     * MusicApplication reads this once at start-up; null there means no settings row exists yet,
     * and the defaults are applied.
     */
    suspend fun getUserSettingsSync(): UserSettings?
    fun getAllAbSequences(): Flow<List<AbSequence>>
    suspend fun getAbSequenceById(id: Long): AbSequence?
    suspend fun deleteTrackById(id: Long)
    suspend fun setTrackFavorite(id: Long, isFavorite: Boolean)
    suspend fun recordTrackPlayed(id: Long, timestamp: Long)
    suspend fun deletePlaylistById(id: Long)
    suspend fun removeTrackFromPlaylist(playlistId: Long, trackId: Long)
    suspend fun clearPlaylistTracks(playlistId: Long)
    suspend fun updatePlaylistTrackCount(playlistId: Long)
    suspend fun reconcileAllPlaylistTrackCounts()
    suspend fun deleteAbSequenceById(id: Long)
}
