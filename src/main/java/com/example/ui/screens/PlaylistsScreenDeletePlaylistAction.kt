/*
 * Binds one playlist to a delete callback as a no-argument function that forwards it when invoked.
 */
package com.example.ui.screens

import com.example.data.model.Playlist

internal class PlaylistsScreenDeletePlaylistAction(
    private val onDeletePlaylist: (Playlist) -> Unit,
    private val playlist: Playlist,
) : () -> Unit {
    override fun invoke() {
        onDeletePlaylist(playlist)
    }
}
