/*
 * Binds one playlist to a selection callback as a no-argument function that forwards it when
 * invoked.
 */
package com.example.ui.screens

import com.example.data.model.Playlist

internal class PlaylistsScreenSelectPlaylistAction(
    private val onSelectPlaylist: (Playlist) -> Unit,
    private val playlist: Playlist,
) : () -> Unit {
    override fun invoke() {
        onSelectPlaylist(playlist)
    }
}
