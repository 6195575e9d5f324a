/*
 * Holds the UI's state over MusicRepository and turns taps into repository, DAO, player engine and
 * FTP calls. Repository flows become StateFlows that start collecting when the view model is built
 * and hold empty or default values until their first emission. Actions run as coroutines in
 * viewModelScope and report back through the messages list. The view model also keeps UI-only
 * state: the open playlist's tracks, the FTP browser and download progress, and the A-B studio's
 * editable segments with flags for what is playing. Segment playback saves the repeat mode, turns
 * repeat off, runs playSegmentsList and restores the mode when it returns.
 */
package com.example.ui

import android.app.Application
import android.content.Context
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.MusicApplication
import com.example.data.model.AbSegment
import com.example.data.model.AbSequence
import com.example.data.model.FtpServer
import com.example.data.model.Playlist
import com.example.data.model.Track
import com.example.data.model.UserSettings
import com.example.data.repository.MusicRepository
import com.example.data.repository.addCustomAudioUri
import com.example.data.repository.addTracksToPlaylist
import com.example.data.repository.insertTracks
import com.example.data.repository.saveFtpServer
import com.example.ftp.FtpClient
import com.example.ftp.FtpRemoteFile
import com.example.ftp.FtpResult
import com.example.playback.PlaybackState
import com.example.playback.RepeatMode
import com.example.util.SampleAudioHelper
import java.io.File
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/** The UI's state holder over MusicApplication's repository. */
class MusicViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * The cast requires the app's Application class to be MusicApplication; any other class raises
     * ClassCastException when the view model is built.
     */
    val repository: MusicRepository = (application as MusicApplication).repository

    /**
     * Used as it is because it is already a StateFlow; the flows below are converted with stateIn.
     */
    val playbackState: StateFlow<PlaybackState> = repository.playbackState
    /**
     * Eagerly starts collecting at construction and keeps going until viewModelScope is cancelled,
     * so a screen opened later sees the latest list rather than the empty default.
     */
    val allTracks: StateFlow<List<Track>> = repository.allTracks.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    val settings: StateFlow<UserSettings> = repository.settings.stateIn(viewModelScope, SharingStarted.Eagerly, UserSettings())

    val favoriteTracks: StateFlow<List<Track>> = repository.favoriteTracks.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    val recentTracks: StateFlow<List<Track>> = repository.recentTracks.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    val playlists: StateFlow<List<Playlist>> = repository.playlists.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /**
     * These are mutable and internal so the screens can read them and write the studio list
     * directly, as loading a saved sequence does. _currentPlayingSegmentIndex starts at -1, which
     * matches no row. _currentPlayingSequenceId is null both when nothing plays and when the
     * studio list or a single segment plays, so screens read it together with _isSequencePlaying.
     */
    internal val _playlistTracks = MutableStateFlow<List<Track>>(emptyList())
    internal val _studioSegments = MutableStateFlow<List<AbSegment>>(emptyList())
    internal val _isSequencePlaying = MutableStateFlow(false)
    internal val _currentPlayingSegmentIndex = MutableStateFlow(-1)
    internal val _currentPlayingSequenceId = MutableStateFlow<Long?>(null)

    /** The playlist opened in the Playlists tab; its tracks are collected into [_playlistTracks]. */
    val selectedPlaylist = MutableStateFlow<Playlist?>(null)
    /**
     * Holds the coroutine that collects the open playlist's tracks. openPlaylist cancels it before
     * starting another, so only one playlist feeds _playlistTracks.
     */
    private var playlistJob: Job? = null

    val ftpServers: StateFlow<List<FtpServer>> = repository.ftpServers.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /** A server's folder being listed or shown in the FTP tab. */
    data class FtpBrowserState(val server: FtpServer, val path: String, val files: List<FtpRemoteFile> = emptyList(), val isLoading: Boolean = true)

    /**
     * Null while the browser is closed; openFtpBrowser replaces it on each listing.
     */
    val ftpBrowser = MutableStateFlow<FtpBrowserState?>(null)

    /** The running download's fraction done, or null. */
    val ftpDownloadProgress = MutableStateFlow<Float?>(null)

    val abSequences: StateFlow<List<AbSequence>> = repository.abSequences.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    /**
     * sequenceJob is the running segment playback. repeatBeforeSequence is the repeat mode to
     * restore when that playback finishes.
     */
    private var sequenceJob: Job? = null
    private var repeatBeforeSequence = RepeatMode.ALL

    /** Messages not yet shown, oldest first; the activity shows each as a toast. */
    val messages = MutableStateFlow<List<UiMessage>>(emptyList())

    /**
     * update applies the change atomically, so a toast added from another coroutine at the same
     * moment is not lost.
     */
    fun showToast(text: String, isError: Boolean = false) = messages.update { it + UiMessage(text = text, isError = isError) }

    /**
     * Removes the first entry equal to message and stores the remainder as a new list.
     */
    fun messageShown(message: UiMessage) = messages.update { it - message }

    /** On a first start, with no tracks stored, fills the library with the generated samples. */
    fun ensureSampleLibrary(context: Context) = viewModelScope.launch {
        // Reads the DAO flow's first value instead of allTracks. The empty default of allTracks
        // would make a filled library look empty before its first load.
        if (repository.dao.getAllTracks().first().isEmpty()) {
            repository.insertTracks(SampleAudioHelper.ensureSampleTracks(context))
        }
    }

    /** Plays [track] with [queue] as the playing queue. */
    fun playTracks(track: Track, queue: List<Track>) = repository.playTrack(track, 0L, queue)

    /**
     * The toast counts the tracks passed in, whatever the engine does with them.
     */
    fun addToQueue(tracks: List<Track>) {
        repository.playerEngine.addToQueue(tracks)
        showToast("Added ${tracks.size} to queue")
    }

    fun toggleFavorite(track: Track) = viewModelScope.launch { repository.toggleFavorite(track) }

    fun addTracksToPlaylist(trackIds: List<Long>, playlistId: Long) =
        viewModelScope.launch { repository.addTracksToPlaylist(trackIds, playlistId) }

    /**
     * A blank name does nothing and shows no toast. Otherwise the trimmed name creates the
     * playlist, its returned id receives the tracks, and only then does the toast show. For
     * example, "  Rock " becomes "Rock".
     */
    fun createPlaylistWithTracks(name: String, trackIds: List<Long>) = viewModelScope.launch {
        if (name.isBlank()) return@launch
        repository.addTracksToPlaylist(trackIds, repository.createPlaylist(name.trim(), ""))
        showToast("Playlist '${name.trim()}' created")
    }

    /**
     * The toast shows only when addCustomAudioUri returns a track; a null result is silent.
     */
    fun importAudio(fileName: String, uri: Uri) = viewModelScope.launch {
        repository.addCustomAudioUri(fileName, uri)?.let { showToast("Imported ${it.title}") }
    }

    /**
     * Cancels the old collector before clearing the list, so a late emission from the previous
     * playlist cannot refill it. A null playlist closes the tab and leaves the list empty.
     */
    fun openPlaylist(playlist: Playlist?) {
        selectedPlaylist.value = playlist
        playlistJob?.cancel()
        _playlistTracks.value = emptyList()
        if (playlist != null) {
            playlistJob = viewModelScope.launch { repository.playlistTracks(playlist.id).collect(PlaylistTracksCollector(this@MusicViewModel)) }
        }
    }

    /**
     * Removes the link first and then recounts, so the stored track count reflects the removal.
     */
    fun removeTrackFromPlaylist(playlistId: Long, trackId: Long) = viewModelScope.launch {
        repository.dao.removeTrackFromPlaylist(playlistId, trackId)
        repository.dao.updatePlaylistTrackCount(playlistId)
    }

    /** Deletes the playlist and its track references. */
    fun deletePlaylist(playlist: Playlist) = viewModelScope.launch {
        // Track references are cleared before the playlist row is deleted. If this playlist was
        // open, openPlaylist(null) stops its collector and empties the shown tracks.
        repository.dao.clearPlaylistTracks(playlist.id)
        repository.dao.deletePlaylist(playlist)
        if (selectedPlaylist.value?.id == playlist.id) openPlaylist(null)
    }

    fun saveFtpServer(server: FtpServer) = viewModelScope.launch { repository.saveFtpServer(server) }

    fun deleteFtpServer(server: FtpServer) = viewModelScope.launch { repository.dao.deleteFtpServer(server) }

    /**
     * Each test builds a fresh FtpClient. On success the client's message shows as a plain toast;
     * on failure it shows as an error.
     */
    fun testFtpServer(server: FtpServer) = viewModelScope.launch {
        when (val result = FtpClient(server).testConnection()) {
            is FtpResult.Success -> showToast(result.value)
            is FtpResult.Error -> showToast(result.message, true)
        }
    }

    /** Lists [path]; a listing that succeeds is stored as the server's last connection and song count. */
    fun openFtpBrowser(server: FtpServer, path: String) = viewModelScope.launch {
        // While loading, the previous folder's files stay visible (isLoading defaults to true), so
        // the list does not go blank between folders.
        ftpBrowser.value = FtpBrowserState(server, path, ftpBrowser.value?.files.orEmpty())
        when (val result = FtpClient(server).listFiles(path)) {
            is FtpResult.Success -> {
                ftpBrowser.value = FtpBrowserState(server, path, result.value, isLoading = false)
                // lastKnownSongCount counts only the audio entries in the folder just listed. For
                // example, 3 audio files and 2 subfolders store 3.
                repository.saveFtpServer(server.copy(lastConnected = System.currentTimeMillis(), lastKnownSongCount = result.value.count { it.isAudio }))
            }
            is FtpResult.Error -> {
                // On failure the current state keeps its files and only stops loading.
                ftpBrowser.value = ftpBrowser.value?.copy(isLoading = false)
                showToast(result.message, true)
            }
        }
    }

    fun closeFtpBrowser() {
        ftpBrowser.value = null
    }

    /** Downloads an audio file into the app's storage, adds it to the library and plays it. */
    fun downloadFtpFile(server: FtpServer, file: FtpRemoteFile) = viewModelScope.launch {
        // Each server gets its own folder, named by its id, under the app's private files dir, so
        // equal file names from different servers don't collide. mkdirs does nothing when the
        // folder already exists.
        val dir = File(getApplication<Application>().filesDir, "ftp_downloads/${server.id}").apply { mkdirs() }
        val destination = File(dir, file.name)
        // Progress is 0 before the transfer, updated by the callback during it, and null
        // afterwards whether the transfer succeeded or failed.
        ftpDownloadProgress.value = 0f
        val result = FtpClient(server).downloadFile(file.path, destination) { ftpDownloadProgress.value = it }
        ftpDownloadProgress.value = null
        when (result) {
            is FtpResult.Error -> showToast(result.message, true)
            is FtpResult.Success -> {
                // The id is that of a track already stored at this path, or 0 when there is none,
                // so downloading the same file again gives insertTrack the existing row's id.
                // Title and format come from the file name: "song.mp3" gives title "song" and
                // format "MP3".
                val track = Track(
                    id = repository.dao.getTrackByPath(destination.absolutePath)?.id ?: 0,
                    title = file.name.substringBeforeLast('.'),
                    artist = server.name,
                    album = "FTP Downloads",
                    path = destination.absolutePath,
                    uriString = Uri.fromFile(destination).toString(),
                    format = file.name.substringAfterLast('.', "").uppercase(),
                    size = destination.length(),
                    dateAdded = System.currentTimeMillis(),
                    folderPath = dir.absolutePath,
                    isFtp = true,
                    ftpServerId = server.id
                )
                // The copy carries the id that insertTrack returns, so playTrack gets the stored
                // row's id.
                val stored = track.copy(id = repository.dao.insertTrack(track))
                showToast("Downloaded ${file.name}")
                repository.playTrack(stored)
            }
        }
    }

    /**
     * Copies the track's id, title, artist, path, uri and duration into the segment, so the
     * segment keeps everything it needs to play once saved or shared.
     */
    fun addStudioSegment(track: Track, startMs: Long, endMs: Long, label: String) = _studioSegments.update {
        it + AbSegment(trackId = track.id, trackTitle = track.title, trackArtist = track.artist, trackPath = track.path,
            trackUriString = track.uriString, trackDuration = track.duration, startMs = startMs, endMs = endMs, label = label)
    }

    /**
     * Replaces the element at index; an index outside the list changes nothing.
     */
    fun updateStudioSegment(index: Int, segment: AbSegment) = _studioSegments.update { list ->
        list.mapIndexed { i, s -> if (i == index) segment else s }
    }

    /**
     * Example: [A, B, C] with from 0 and to 2. removeAt gives A and leaves [B, C], then add puts A
     * at 2, giving [B, C, A]. Both indices are checked against the original list, and either one
     * out of range leaves the list unchanged.
     */
    fun moveStudioSegment(from: Int, to: Int) = _studioSegments.update { list ->
        if (from !in list.indices || to !in list.indices) list else list.toMutableList().apply { add(to, removeAt(from)) }
    }

    /**
     * Drops only the element at index; an index outside the list keeps every element.
     */
    fun removeStudioSegment(index: Int) = _studioSegments.update { list -> list.filterIndexed { i, _ -> i != index } }

    /** Plays [segments] in order from [startIndex] through playSegmentsList, replacing what played before. */
    private fun playSegments(sequenceId: Long?, startIndex: Int, segments: List<AbSegment>, loopAll: Boolean) {
        // An empty list returns before any state or repeat mode changes.
        if (segments.isEmpty()) return
        val engine = repository.playerEngine
        // The mode is captured only when no playback is running. Starting a sequence over another
        // therefore does not record the OFF mode that was set for the first one.
        if (sequenceJob?.isActive != true) repeatBeforeSequence = engine.playbackState.value.repeatMode
        // Cancelling the previous playback before launching the new one keeps a single job driving
        // the engine.
        sequenceJob?.cancel()
        // A segment's one-track queue must complete rather than wrap, so that a segment ending past
        // its track's real end ends too; the repeat mode comes back when the sequence ends.
        engine.setRepeatMode(RepeatMode.OFF)
        // The flags are set before launching, so screens show Stop at once. sequenceId is null for
        // the studio list and for single segments.
        _isSequencePlaying.value = true
        _currentPlayingSequenceId.value = sequenceId
        sequenceJob = viewModelScope.launch {
            playSegmentsList(this, startIndex, segments, loopAll)
            // Runs once playSegmentsList returns normally and puts back the mode saved above.
            engine.setRepeatMode(repeatBeforeSequence)
        }
    }

    /**
     * Plays the studio list from its first segment; the null id marks the playback as the
     * studio's.
     */
    fun playStudio(loopAll: Boolean) = playSegments(null, 0, _studioSegments.value, loopAll)

    /**
     * Plays a one-element list without looping; it also reports a null sequence id.
     */
    fun playSingleSegment(segment: AbSegment) = playSegments(null, 0, listOf(segment), false)

    /**
     * Parses the saved segments on every call and starts at startIndex.
     */
    fun playSavedSequence(sequence: AbSequence, startIndex: Int, loopAll: Boolean) =
        playSegments(sequence.id, startIndex, sequence.parseSegments(), loopAll)

    /** Ends the playing sequence; playSegmentsList sees it at its next poll and pauses. */
    fun stopSequence() {
        // Only clears the flag. The repeat mode comes back when playSegmentsList returns.
        _isSequencePlaying.value = false
    }

    /**
     * The toast shows after saveStudioSequence returns, with the name trimmed.
     */
    fun saveStudio(name: String, description: String) = viewModelScope.launch {
        saveStudioSequence(name, description)
        showToast("Sequence '${name.trim()}' saved")
    }

    fun deleteSequence(sequence: AbSequence) = viewModelScope.launch { repository.dao.deleteAbSequence(sequence) }

    /**
     * Shares the studio list as it stands at the moment of the call.
     */
    fun shareStudio(ctx: Context, name: String) = viewModelScope.launch { shareStudioSequence(ctx, name, _studioSegments.value) }

    fun shareSavedSequence(ctx: Context, sequence: AbSequence) = viewModelScope.launch { shareSequence(ctx, sequence, sequence.parseSegments()) }

    fun saveQueue(name: String) = viewModelScope.launch { saveQueueAsPlaylist(name) }

    /**
     * Serializes updateSettings so each change reads the settings after the previous change is
     * saved. Without it, two quick changes could read the same old settings and one of them would
     * be lost.
     */
    private val settingsLock = Mutex()

    /** Stores a changed copy of the current settings, each change applied to what the one before it stored. */
    fun updateSettings(change: (UserSettings) -> UserSettings) = viewModelScope.launch {
        settingsLock.withLock { repository.saveSettings(change(repository.settings.first())) }
    }
}
