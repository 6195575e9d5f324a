/*
 * Wraps one playlist choice as a no-argument callback that reports the playlist and track ids,
 * then closes the add-to-playlist dialog.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState

import com.example.data.model.Playlist
import com.example.data.model.Track

internal class AddTrackToPlaylistAction(
    private val onAddToPlaylist: (Long, Long) -> Unit,
    private val pl: Playlist,
    private val track: Track,
    private val showAddToPlaylistDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        onAddToPlaylist(pl.id, track.id)
        showAddToPlaylistDialog.value = false
    }
}
