/*
 * Owns the single MediaPlayer and all playback state, published as one PlaybackState StateFlow
 * that every change goes through with update and copy. load is the only way a track starts: it
 * releases the old player and its effects, builds a new one and prepares it asynchronously.
 * onPrepared attaches the effects, seeks, starts playback and begins the progress loop, while fail
 * and handleCompletion end or advance playback. Equalizer settings are kept in the state even with
 * no player and are pushed to the effects whenever those exist.
 */
package com.example.playback

import android.content.Context
import android.media.MediaPlayer
import android.media.audiofx.BassBoost
import android.media.audiofx.Equalizer
import android.media.audiofx.Virtualizer
import android.net.Uri
import com.example.data.model.EqualizerPreset
import com.example.data.model.EqualizerState
import com.example.data.model.Track
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Plays a queue of tracks through one MediaPlayer at a time, with the equalizer, bass boost and
 * virtualizer on its audio session. All calls are made on the main thread.
 */
class PlayerEngine(private val context: Context) {
    private val _playbackState = MutableStateFlow(PlaybackState())
    val playbackState: StateFlow<PlaybackState> = _playbackState.asStateFlow()

    /** Told of each track that starts playing. */
    var onTrackStarted: ((Track) -> Unit)? = null

    /**
     * The progress and sleep loops touch the player and the state on the same main thread as every
     * other call.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private var player: MediaPlayer? = null
    /**
     * True only from onPrepared until the next releasePlayer. Seek, pause and tick check it
     * because a player that is still preparing rejects those calls.
     */
    private var prepared = false
    private var progressJob: Job? = null
    private var sleepJob: Job? = null
    private var equalizer: Equalizer? = null
    private var bassBoost: BassBoost? = null
    private var virtualizer: Virtualizer? = null

    private val state get() = _playbackState.value

    private fun updateEq(block: (EqualizerState) -> EqualizerState) =
        _playbackState.update { it.copy(equalizerState = block(it.equalizerState)) }

    /** Replaces the queue and plays the track at [index] from [startMs]. */
    fun playQueue(tracks: List<Track>, index: Int, startMs: Long = 0L) {
        // An empty list is ignored and the current queue kept. The index is clamped, so index 7 on
        // a 3-track queue plays the last track.
        if (tracks.isEmpty()) return
        _playbackState.update { it.copy(queue = tracks) }
        load(index.coerceIn(0, tracks.lastIndex), startMs)
    }

    fun playQueueIndex(index: Int) {
        if (index in state.queue.indices) load(index)
    }

    fun addToQueue(tracks: List<Track>) = _playbackState.update { it.copy(queue = it.queue + tracks) }

    /** Moves a queue entry; the current track keeps playing and its index follows it. */
    fun moveQueueItem(from: Int, to: Int) {
        val queue = state.queue.toMutableList()
        if (from !in queue.indices || to !in queue.indices) return
        queue.add(to, queue.removeAt(from))
        val current = state.currentIndex
        // Example: in queue A B C D playing C at index 2, moving 0 to 3 gives B C D A with C at 1.
        // Moving 3 to 0 gives D A B C with C at 3. Moving C itself to 0 makes 0 current.
        val newIndex = when {
            current == from -> to
            from < current && to >= current -> current - 1
            from > current && to <= current -> current + 1
            else -> current
        }
        _playbackState.update { it.copy(queue = queue, currentIndex = newIndex) }
    }

    /** Removes a queue entry; removing the current one plays the entry that takes its place. */
    fun removeFromQueue(index: Int) {
        val queue = state.queue.toMutableList()
        if (index !in queue.indices) return
        queue.removeAt(index)
        val current = state.currentIndex
        when {
            index < current -> _playbackState.update { it.copy(queue = queue, currentIndex = current - 1) }
            index > current -> _playbackState.update { it.copy(queue = queue) }
            // Reached only when the current entry was the only one left. Playback stops and the
            // state returns to IDLE with nothing selected.
            queue.isEmpty() -> {
                releasePlayer()
                _playbackState.update { it.copy(queue = queue, currentIndex = -1, currentTrack = null, status = PlayerStatus.IDLE, progressMs = 0, durationMs = 0) }
            }
            else -> {
                _playbackState.update { it.copy(queue = queue) }
                // The entry that slid into the removed slot plays. If the current one was last,
                // the new last entry plays instead: removing index 2 of A B C while C plays leaves
                // A B and plays B.
                load(index.coerceAtMost(queue.lastIndex))
            }
        }
    }

    private fun load(index: Int, startMs: Long = 0L) {
        // An index outside the queue does nothing and leaves the current player in place.
        val track = state.queue.getOrNull(index) ?: return
        releasePlayer()
        _playbackState.update {
            // The track's stored duration is shown until preparation reports the real one.
            it.copy(currentTrack = track, currentIndex = index, status = PlayerStatus.BUFFERING, progressMs = startMs,
                durationMs = track.duration, errorMessage = null)
        }
        val mp = MediaPlayer()
        player = mp
        try {
            if (track.path.isNotBlank()) mp.setDataSource(track.path) else mp.setDataSource(context, Uri.parse(track.uriString))
            // Each listener checks that its player is still the current one, so callbacks from a
            // player that has been released or replaced are dropped.
            mp.setOnPreparedListener { if (it === player) onPrepared(it, startMs) }
            mp.setOnCompletionListener { if (it === player) handleCompletion() }
            mp.setOnErrorListener { p, what, extra ->
                if (p === player) fail("Playback error ($what, $extra) in ${track.title}")
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                true
            }
            mp.prepareAsync()
        } catch (e: Exception) {
            fail("Cannot play ${track.title}: ${e.message}")
        }
    }

    private fun onPrepared(mp: MediaPlayer, startMs: Long) {
        prepared = true
        // Effects attach to the new audio session before start. Balance is set before start, but
        // speed and pitch only after it, because applyParams skips a player that is not playing.
        attachEffects(mp.audioSessionId)
        applyBalance()
        if (startMs > 0) mp.seekTo(startMs.toInt())
        mp.start()
        applyParams()
        _playbackState.update { s ->
            s.copy(status = PlayerStatus.PLAYING, durationMs = mp.duration.toLong().takeIf { it > 0 } ?: s.durationMs)
        }
        // Fires on every successful preparation, including replays of the same track, but not when
        // a paused player resumes.
        state.currentTrack?.let { onTrackStarted?.invoke(it) }
        startProgress()
    }

    private fun fail(message: String) {
        releasePlayer()
        _playbackState.update { it.copy(status = PlayerStatus.ERROR, errorMessage = message) }
    }

    private fun handleCompletion() {
        val s = state
        // RepeatMode.ONE replays the same index, and ALL wraps from the last entry to 0. Otherwise
        // the last entry ends in COMPLETED with progress at full duration; the player is kept, but
        // resume reloads because the status is COMPLETED.
        val next = if (s.repeatMode == RepeatMode.ONE) s.currentIndex else nextIndex(s, wrap = s.repeatMode == RepeatMode.ALL)
        if (next != null) {
            load(next)
        } else {
            stopProgress()
            _playbackState.update { it.copy(status = PlayerStatus.COMPLETED, progressMs = it.durationMs) }
        }
    }

    private fun nextIndex(s: PlaybackState, wrap: Boolean): Int? = when {
        s.queue.isEmpty() -> null
        // Shuffle picks any entry except the current one, so a two-track queue always alternates.
        // A single track falls through to the ordered rules.
        s.isShuffle && s.queue.size > 1 -> (s.queue.indices - s.currentIndex).random()
        s.currentIndex < s.queue.lastIndex -> s.currentIndex + 1
        wrap -> 0
        else -> null
    }

    fun skipToNext() {
        // Always wraps, whatever the repeat mode, so skipping past the last entry plays entry 0.
        nextIndex(state, wrap = true)?.let { load(it) }
    }

    fun skipToPrevious() {
        val s = state
        if (s.queue.isEmpty()) return
        load(
            when {
                s.isShuffle && s.queue.size > 1 -> (s.queue.indices - s.currentIndex).random()
                // Without shuffle, stepping back from the first entry goes to the last; the
                // position within the track plays no part.
                s.currentIndex > 0 -> s.currentIndex - 1
                else -> s.queue.lastIndex
            }
        )
    }

    fun pause() {
        val mp = player
        // The player is paused only when it is prepared and playing. The state moves to PAUSED
        // only from PLAYING or BUFFERING, so ERROR, COMPLETED and IDLE are kept.
        if (mp != null && prepared && mp.isPlaying) mp.pause()
        stopProgress()
        if (state.status == PlayerStatus.PLAYING || state.status == PlayerStatus.BUFFERING) {
            _playbackState.update { it.copy(status = PlayerStatus.PAUSED) }
        }
    }

    fun resume() {
        val mp = player
        when {
            // A prepared, unfinished player continues where it stopped and gets speed and pitch
            // again. After an error or completion, or before preparation, the current track is
            // reloaded from 0.
            mp != null && prepared && state.status != PlayerStatus.COMPLETED -> {
                mp.start()
                applyParams()
                _playbackState.update { it.copy(status = PlayerStatus.PLAYING) }
                startProgress()
            }
            state.currentIndex in state.queue.indices -> load(state.currentIndex)
        }
    }

    fun togglePlayPause() = if (state.isPlaying) pause() else resume()

    fun seekTo(positionMs: Long) {
        val mp = player ?: return
        if (!prepared) return
        // Clamped from 0 to the known duration: with durationMs 180,000, a target of 200,000 lands
        // on 180,000 and -5,000 lands on 0.
        val target = positionMs.coerceIn(0L, state.durationMs.coerceAtLeast(0L))
        mp.seekTo(target.toInt())
        _playbackState.update { it.copy(progressMs = target) }
    }

    /**
     * Counts from the last published progress, which can trail the player by up to one tick.
     */
    fun seekBy(deltaMs: Long) = seekTo(state.progressMs + deltaMs)

    fun setRepeatMode(mode: RepeatMode) = _playbackState.update { it.copy(repeatMode = mode) }

    fun toggleShuffle() = _playbackState.update { it.copy(isShuffle = !it.isShuffle) }

    /** While enabled, reaching [endMs] seeks back to [startMs] and counts one loop. */
    fun setAbLoopRange(startMs: Long?, endMs: Long?, enabled: Boolean) = _playbackState.update {
        it.copy(abLoopStartMs = startMs, abLoopEndMs = endMs, isAbLoopEnabled = enabled, abLoopCount = 0)
    }

    /**
     * Keeps the current track and the queue copies in step with a favourite change; tracks are
     * matched by id only.
     */
    fun updateTrackFavorite(trackId: Long, isFavorite: Boolean) = _playbackState.update { s ->
        fun Track.mark() = if (id == trackId) copy(isFavorite = isFavorite) else this
        s.copy(currentTrack = s.currentTrack?.mark(), queue = s.queue.map { it.mark() })
    }

    private fun startProgress() {
        // Cancelling first keeps a single progress loop running.
        progressJob?.cancel()
        progressJob = scope.launch {
            while (isActive) {
                tick()
                delay(PROGRESS_INTERVAL_MS)
            }
        }
    }

    private fun stopProgress() {
        progressJob?.cancel()
        progressJob = null
        val mp = player
        // Publishes the position at the moment of stopping, since no further tick will come.
        if (mp != null && prepared) _playbackState.update { it.copy(progressMs = mp.currentPosition.toLong()) }
    }

    private fun tick() {
        val mp = player ?: return
        if (!prepared) return
        val position = mp.currentPosition.toLong()
        val s = state
        val end = s.abLoopEndMs
        // The check runs once per tick, so playback can pass the end by about one interval.
        // Example: with start 10,000 and end 15,000, position 15,012 seeks to 10,000 and counts
        // one loop. A null start means 0.
        if (s.isAbLoopEnabled && end != null && position >= end) {
            val start = s.abLoopStartMs ?: 0L
            mp.seekTo(start.toInt())
            _playbackState.update { it.copy(progressMs = start, abLoopCount = it.abLoopCount + 1) }
        } else {
            _playbackState.update { it.copy(progressMs = position) }
        }
    }

    // Effects

    fun setEqualizerEnabled(enabled: Boolean) {
        updateEq { it.copy(isEnabled = enabled) }
        runCatching { equalizer?.enabled = enabled }
    }

    fun setBandLevel(band: Int, gainMb: Short) {
        updateEq { eq ->
            eq.copy(currentPreset = "Custom", bands = eq.bands.map { if (it.bandIndex.toInt() == band) it.copy(currentGainMb = gainMb) else it })
        }
        applyBands()
    }

    fun applyPreset(preset: EqualizerPreset) {
        updateEq { eq ->
            eq.copy(currentPreset = preset.name, bands = eq.bands.mapIndexed { i, b -> b.copy(currentGainMb = preset.gainsMb.getOrElse(i) { b.currentGainMb }) })
        }
        applyBands()
    }

    /** Strength from 0 to 1000. */
    fun setBassBoost(strength: Int) {
        updateEq { it.copy(bassBoost = strength) }
        // Applies at once when the effect exists; otherwise attachEffects uses the stored value at
        // the next preparation.
        runCatching { bassBoost?.setStrength(strength.toShort()) }
    }

    /** Strength from 0 to 1000. */
    fun setVirtualizer(strength: Int) {
        updateEq { it.copy(virtualizer = strength) }
        runCatching { virtualizer?.setStrength(strength.toShort()) }
    }

    fun setPlaybackSpeed(speed: Float) {
        updateEq { it.copy(playbackSpeed = speed) }
        // Takes effect at once only while playing; otherwise resume or the next onPrepared applies
        // it.
        applyParams()
    }

    fun setPlaybackPitch(pitch: Float) {
        updateEq { it.copy(playbackPitch = pitch) }
        applyParams()
    }

    /** -1 is all left, 0 centred, 1 all right. */
    fun setAudioBalance(balance: Float) {
        updateEq { it.copy(audioBalance = balance.coerceIn(-1f, 1f)) }
        applyBalance()
    }

    /** Pauses playback when [minutes] have run out; 0 turns the timer off. */
    fun setSleepTimer(minutes: Int) {
        // A new timer always replaces the running one.
        sleepJob?.cancel()
        // Negative values count as 0. For 5 minutes, 300 seconds count down once a second, then
        // playback pauses and sleepTimerMinutes returns to 0.
        val m = minutes.coerceAtLeast(0)
        updateEq { it.copy(sleepTimerMinutes = m, sleepTimerRemainingSeconds = m * 60) }
        if (m == 0) return
        sleepJob = scope.launch {
            while (state.equalizerState.sleepTimerRemainingSeconds > 0) {
                delay(1000)
                updateEq { it.copy(sleepTimerRemainingSeconds = it.sleepTimerRemainingSeconds - 1) }
            }
            pause()
            updateEq { it.copy(sleepTimerMinutes = 0) }
        }
    }

    private fun attachEffects(sessionId: Int) {
        val eq = state.equalizerState
        // Each effect is created separately, so an unsupported one leaves only its own field null.
        // Bass boost and the virtualizer are always enabled and rely on their strength, while the
        // equalizer follows isEnabled.
        equalizer = runCatching { Equalizer(0, sessionId).apply { enabled = eq.isEnabled } }.getOrNull()
        bassBoost = runCatching { BassBoost(0, sessionId).apply { enabled = true; setStrength(eq.bassBoost.toShort()) } }.getOrNull()
        virtualizer = runCatching { Virtualizer(0, sessionId).apply { enabled = true; setStrength(eq.virtualizer.toShort()) } }.getOrNull()
        applyBands()
    }

    private fun applyBands() {
        // Only as many bands as the device reports are set, by list position, and each gain is
        // clamped to the device's range: with -1500 to 1500 mB, a stored 2000 becomes 1500.
        val eq = equalizer ?: return
        runCatching {
            val range = eq.bandLevelRange
            val count = eq.numberOfBands.toInt()
            state.equalizerState.bands.take(count).forEachIndexed { i, band ->
                eq.setBandLevel(i.toShort(), band.currentGainMb.coerceIn(range[0], range[1]))
            }
        }
    }

    private fun applyParams() {
        val mp = player ?: return
        // Skipped unless playing, because on a prepared MediaPlayer a non-zero speed also starts
        // playback, which would undo a pause.
        if (!prepared || !mp.isPlaying) return
        val eq = state.equalizerState
        runCatching { mp.playbackParams = mp.playbackParams.setSpeed(eq.playbackSpeed).setPitch(eq.playbackPitch) }
    }

    private fun applyBalance() {
        val mp = player ?: return
        val balance = state.equalizerState.audioBalance
        // Lowers only the opposite channel: balance 0.3 gives left 0.7 and right 1.0, and -0.5
        // gives left 1.0 and right 0.5.
        runCatching { mp.setVolume(if (balance > 0) 1f - balance else 1f, if (balance < 0) 1f + balance else 1f) }
    }

    private fun releasePlayer() {
        progressJob?.cancel()
        progressJob = null
        prepared = false
        // The effects are released before the player that owns their session. Each release is
        // wrapped, so one failure does not stop the rest.
        listOf(equalizer, bassBoost, virtualizer).forEach { runCatching { it?.release() } }
        equalizer = null
        bassBoost = null
        virtualizer = null
        player?.let { runCatching { it.release() } }
        player = null
    }

    /**
     * Also cancels the sleep timer. The scope stays active, so later calls still work.
     */
    fun release() {
        releasePlayer()
        sleepJob?.cancel()
    }

    private companion object {
        /** Often enough that a segment player polling every 25 ms stops close to its end. */
        const val PROGRESS_INTERVAL_MS = 20L
    }
}
