/*
 * Invoking stores the segment with its list index as a pair in shared Compose state, marking it as
 * being edited.
 */
package com.example.ui.components

internal class EditSegmentAction(
    private val index: Int,
    private val segment: com.example.data.model.AbSegment,
    private val segmentBeingEdited: androidx.compose.runtime.MutableState<Pair<Int, com.example.data.model.AbSegment>?>
) : Function0<Unit> {
    override fun invoke(): Unit {
        segmentBeingEdited.value = Pair(index, segment)
    }
}
