/*
 * Asks to move a queue item down to the next position, but never moves the last item.
 */
package com.example.ui.components

import com.example.data.model.Track

class MoveTrackDownAction(
    private val index: Int,
    private val queue: List<Track>,
    private val onMoveTrack: (Int, Int) -> Unit,
) : () -> Unit {
    override fun invoke() {
        if (index < queue.lastIndex) onMoveTrack(index, index + 1)
    }
}
