/*
 * Plays the queue entry at the stored index when invoked.
 */
package com.example.ui.components

class PlayQueueIndexAction(
    private val onPlayQueueIndex: (Int) -> Unit,
    private val index: Int,
) : () -> Unit {
    override fun invoke() {
        onPlayQueueIndex(index)
    }
}
