package com.example.ui

// Stores the collected playlist tracks in the view model's state
internal class PlaylistTracksCollector(
    private val viewModel: MusicViewModel
) : kotlinx.coroutines.flow.FlowCollector<List<com.example.data.model.Track>> {
    /**
     * Each emission replaces the whole list rather than merging.
     */
    override suspend fun emit(value: List<com.example.data.model.Track>) {
        viewModel._playlistTracks.value = value
    }
}
