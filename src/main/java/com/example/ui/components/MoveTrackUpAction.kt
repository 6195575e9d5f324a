/*
 * Asks to move a queue item up one place unless it is first.
 */
package com.example.ui.components

class MoveTrackUpAction(
    private val index: Int,
    private val onMoveTrack: (Int, Int) -> Unit,
) : () -> Unit {
    override fun invoke() {
        if (index > 0) onMoveTrack(index, index - 1)
    }
}
