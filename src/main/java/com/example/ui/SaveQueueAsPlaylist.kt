/*
 * Creates a playlist from the trimmed name and adds the current queue's tracks to it. A blank name
 * does nothing.
 */
package com.example.ui

import com.example.data.repository.addTracksToPlaylist

internal suspend fun MusicViewModel.saveQueueAsPlaylist(playlistName: String) {
    if (playlistName.isBlank()) return
    val queueTracks = playbackState.value.queue
    if (queueTracks.isEmpty()) {
        showToast("Queue is empty")
        return
    }
    val plId = repository.createPlaylist(playlistName.trim(), "Saved from current queue (${queueTracks.size} tracks)")
    // Entries with id 0 are looked up by path in allTracks. Unmatched entries are dropped, so the
    // playlist can hold fewer tracks than its description counts.
    val trackIds = queueTracks.mapNotNull { t ->
        if (t.id != 0L) t.id else allTracks.value.find { it.path == t.path }?.id
    }
    if (trackIds.isNotEmpty()) {
        repository.addTracksToPlaylist(trackIds, plId)
    }
    showToast("Queue saved as playlist '$playlistName'!")
}
