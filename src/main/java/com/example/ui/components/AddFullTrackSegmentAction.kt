package com.example.ui.components

/**
 * Adds the whole track as one segment starting at zero, then closes the picker.
 */
internal class AddFullTrackSegmentAction(
    private val trk: com.example.data.model.Track,
    private val onAddTrackSegment: (com.example.data.model.Track, Long, Long, String) -> Unit,
    private val showTrackPicker: androidx.compose.runtime.MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() {
        val startMs = 0L
        // Fall back to a 30 second clip when the track has no positive duration
        val endMs = if (trk.duration > 0) trk.duration else 30000L
        onAddTrackSegment(trk, startMs, endMs, "${trk.title} [Full Clip]")
        // Picker closes only after the segment has been handed over.
        showTrackPicker.value = false
    }
}
