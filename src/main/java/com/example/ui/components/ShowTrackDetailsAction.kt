/*
 * Closes the track menu and stores this track in shared state as the one whose details should be
 * shown.
 */
package com.example.ui.components

import androidx.compose.runtime.MutableState

import com.example.data.model.Track

class ShowTrackDetailsAction(
    private val itemTrack: Track,
    private val showTrackMenu: MutableState<Boolean>,
    private val selectedTrackForDetails: MutableState<Track?>,
) : () -> Unit {
    override fun invoke() {
        showTrackMenu.value = false
        selectedTrackForDetails.value = itemTrack
    }
}
