package com.example.ui

import android.app.Application
import android.content.Context
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.MusicApplication
import com.example.data.model.AbSegment
import com.example.data.model.Playlist
import com.example.data.model.Track
import com.example.data.model.UserSettings
import com.example.data.repository.MusicRepository
import com.example.data.repository.addCustomAudioUri
import com.example.data.repository.addTracksToPlaylist
import com.example.data.repository.insertTracks
import com.example.playback.PlaybackState
import com.example.util.SampleAudioHelper
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** The UI's state holder over MusicApplication's repository. */
class MusicViewModel(application: Application) : AndroidViewModel(application) {
    val repository: MusicRepository = (application as MusicApplication).repository

    val playbackState: StateFlow<PlaybackState> = repository.playbackState
    val allTracks: StateFlow<List<Track>> = repository.allTracks.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    val settings: StateFlow<UserSettings> = repository.settings.stateIn(viewModelScope, SharingStarted.Eagerly, UserSettings())

    val favoriteTracks: StateFlow<List<Track>> = repository.favoriteTracks.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    val recentTracks: StateFlow<List<Track>> = repository.recentTracks.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    val playlists: StateFlow<List<Playlist>> = repository.playlists.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    internal val _playlistTracks = MutableStateFlow<List<Track>>(emptyList())
    internal val _studioSegments = MutableStateFlow<List<AbSegment>>(emptyList())
    internal val _isSequencePlaying = MutableStateFlow(false)
    internal val _currentPlayingSegmentIndex = MutableStateFlow(-1)
    internal val _currentPlayingSequenceId = MutableStateFlow<Long?>(null)

    /** The playlist opened in the Playlists tab; its tracks are collected into [_playlistTracks]. */
    val selectedPlaylist = MutableStateFlow<Playlist?>(null)
    private var playlistJob: Job? = null

    /** Messages not yet shown, oldest first; the activity shows each as a toast. */
    val messages = MutableStateFlow<List<UiMessage>>(emptyList())

    fun showToast(text: String, isError: Boolean = false) = messages.update { it + UiMessage(text = text, isError = isError) }

    fun messageShown(message: UiMessage) = messages.update { it - message }

    /** On a first start, with no tracks stored, fills the library with the generated samples. */
    fun ensureSampleLibrary(context: Context) = viewModelScope.launch {
        if (repository.dao.getAllTracks().first().isEmpty()) {
            repository.insertTracks(SampleAudioHelper.ensureSampleTracks(context))
        }
    }

    /** Plays [track] with [queue] as the playing queue. */
    fun playTracks(track: Track, queue: List<Track>) = repository.playTrack(track, 0L, queue)

    fun addToQueue(tracks: List<Track>) {
        repository.playerEngine.addToQueue(tracks)
        showToast("Added ${tracks.size} to queue")
    }

    fun toggleFavorite(track: Track) = viewModelScope.launch { repository.toggleFavorite(track) }

    fun addTracksToPlaylist(trackIds: List<Long>, playlistId: Long) =
        viewModelScope.launch { repository.addTracksToPlaylist(trackIds, playlistId) }

    fun createPlaylistWithTracks(name: String, trackIds: List<Long>) = viewModelScope.launch {
        if (name.isBlank()) return@launch
        repository.addTracksToPlaylist(trackIds, repository.createPlaylist(name.trim(), ""))
        showToast("Playlist '${name.trim()}' created")
    }

    fun importAudio(fileName: String, uri: Uri) = viewModelScope.launch {
        repository.addCustomAudioUri(fileName, uri)?.let { showToast("Imported ${it.title}") }
    }

    fun openPlaylist(playlist: Playlist?) {
        selectedPlaylist.value = playlist
        playlistJob?.cancel()
        _playlistTracks.value = emptyList()
        if (playlist != null) {
            playlistJob = viewModelScope.launch { repository.playlistTracks(playlist.id).collect(PlaylistTracksCollector(this@MusicViewModel)) }
        }
    }

    fun removeTrackFromPlaylist(playlistId: Long, trackId: Long) = viewModelScope.launch {
        repository.dao.removeTrackFromPlaylist(playlistId, trackId)
        repository.dao.updatePlaylistTrackCount(playlistId)
    }

    /** Deletes the playlist and its track references. */
    fun deletePlaylist(playlist: Playlist) = viewModelScope.launch {
        repository.dao.clearPlaylistTracks(playlist.id)
        repository.dao.deletePlaylist(playlist)
        if (selectedPlaylist.value?.id == playlist.id) openPlaylist(null)
    }

    fun saveQueue(name: String) = viewModelScope.launch { saveQueueAsPlaylist(name) }

    /** Stores a changed copy of the current settings. */
    fun updateSettings(change: (UserSettings) -> UserSettings) = viewModelScope.launch {
        repository.saveSettings(change(repository.settings.first()))
    }
}
