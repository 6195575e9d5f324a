/*
 * Toggles one sequence: stops when the flag says it is playing, else plays it from segment 0 with
 * true; the flag is fixed when the object is built.
 */
package com.example.ui.components

private class PlaySequenceAction(
    private val isThisSeqPlaying: Boolean,
    private val onStopSequence: () -> Unit,
    private val onPlaySavedSequence: (com.example.data.model.AbSequence, Int, Boolean) -> Unit,
    private val sequence: com.example.data.model.AbSequence
) : Function0<Unit> {
    override fun invoke() {
        if (isThisSeqPlaying) {
            onStopSequence()
        } else {
            onPlaySavedSequence(sequence, 0, true)
        }
    }
}
