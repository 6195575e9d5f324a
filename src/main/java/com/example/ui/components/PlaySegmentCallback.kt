/*
 * Wraps the single-segment play callback as a function object, forwarding each segment it receives
 * unchanged.
 */
package com.example.ui.components

private class PlaySegmentCallback(
    private val onPlaySingleSegment: (com.example.data.model.AbSegment) -> Unit
) : Function1<com.example.data.model.AbSegment, Unit> {
    override fun invoke(seg: com.example.data.model.AbSegment) {
        onPlaySingleSegment(seg)
    }
}
