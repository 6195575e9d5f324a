/*
 * Turns a segment index into a call that plays the captured sequence from that index, always
 * passing true.
 */
package com.example.ui.components

private class PlaySavedSequenceFromSegment(
    private val onPlaySavedSequence: (com.example.data.model.AbSequence, Int, Boolean) -> Unit,
    private val sequence: com.example.data.model.AbSequence
) : Function1<Int, Unit> {
    override fun invoke(segIdx: Int) {
        onPlaySavedSequence(sequence, segIdx, true)
    }
}
