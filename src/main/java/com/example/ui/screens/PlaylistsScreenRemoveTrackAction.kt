/*
 * Binds a playlist and a track to a removal callback as a no-argument function; invoking it passes
 * only their ids, playlist id first, then track id.
 */
package com.example.ui.screens

import com.example.data.model.Playlist
import com.example.data.model.Track

internal class PlaylistsScreenRemoveTrackAction(
    private val onRemoveTrack: (Long, Long) -> Unit,
    private val selectedPlaylist: Playlist,
    private val track: Track,
) : () -> Unit {
    override fun invoke() {
        onRemoveTrack(selectedPlaylist.id, track.id)
    }
}
