/*
 * Invoking removes the segment at the captured index through the callback.
 */
package com.example.ui.components

internal class RemoveSegmentAction(
    private val onRemoveSegment: (Int) -> Unit,
    private val index: Int
) : Function0<Unit> {
    override fun invoke(): Unit = onRemoveSegment(index)
}
