/*
 * Asks to move the segment at index to index - 1, e.g. 2 to 1.
 */
package com.example.ui.components

internal class MoveSegmentUpAction(
    private val onMoveSegment: (Int, Int) -> Unit,
    private val index: Int
) : Function0<Unit> {
    override fun invoke(): Unit = onMoveSegment(index, index - 1)
}
