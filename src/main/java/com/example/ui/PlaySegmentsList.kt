/*
 * Plays a list of A-B segments in order. For each segment it builds a track from the segment's
 * fields, sets the loop range, starts playback at the segment start, and polls progress until the
 * segment end or completion. Clearing _isSequencePlaying stops the loop. On exit it pauses and
 * resets the sequence state.
 */
package com.example.ui

import com.example.data.model.AbSegment
import com.example.data.model.Track
import com.example.playback.PlayerStatus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

internal suspend fun MusicViewModel.playSegmentsList(scope: CoroutineScope, startIndex: Int, segments: List<AbSegment>, loopAll: Boolean) {
    // Segments must be non-empty. For example, startIndex 7 with three segments clamps to 2.
    var currentIndex = startIndex.coerceIn(0, segments.lastIndex)
    
    while (scope.isActive && _isSequencePlaying.value) {
        _currentPlayingSegmentIndex.value = currentIndex
        val seg = segments[currentIndex]
        val dummyTrack = Track(
            id = seg.trackId,
            title = seg.trackTitle,
            artist = seg.trackArtist,
            duration = seg.trackDuration,
            path = seg.trackPath,
            uriString = seg.trackUriString
        )
        repository.playerEngine.setAbLoopRange(seg.startMs, seg.endMs, false)
        repository.playTrack(dummyTrack, seg.startMs)
        
        // Poll until the segment end is reached or the track completes
        while (scope.isActive && _isSequencePlaying.value) {
            val progress = repository.playbackState.value.progressMs
            val status = repository.playbackState.value.status
            if (progress >= seg.endMs || status == PlayerStatus.COMPLETED) {
                break
            }
            delay(25)
        }
        
        if (!scope.isActive || !_isSequencePlaying.value) break
        
        // After the last segment, playback wraps to index 0 if loopAll is set; otherwise the
        // sequence ends.
        if (currentIndex < segments.lastIndex) {
            currentIndex++
        } else if (loopAll) {
            currentIndex = 0
        } else {
            break
        }
    }
    repository.pause()
    _isSequencePlaying.value = false
    // -1 and null mark that no sequence is playing.
    _currentPlayingSegmentIndex.value = -1
    _currentPlayingSequenceId.value = null
}
