/*
 * Binds a track and the list it plays from to a play callback, as a no-argument function that
 * forwards both unchanged.
 */
package com.example.ui.screens

import com.example.data.model.Track

internal class PlaylistsScreenPlayTrackAction(
    private val onPlayTrack: (Track, List<Track>) -> Unit,
    private val track: Track,
    private val playlistTracks: List<Track>,
) : () -> Unit {
    override fun invoke() {
        onPlayTrack(track, playlistTracks)
    }
}
