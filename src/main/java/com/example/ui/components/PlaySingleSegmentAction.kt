/*
 * Binds one segment when built, so invoking plays exactly that segment through the callback.
 */
package com.example.ui.components

internal class PlaySingleSegmentAction(
    private val onPlaySingleSegment: (com.example.data.model.AbSegment) -> Unit,
    private val segment: com.example.data.model.AbSegment
) : Function0<Unit> {
    override fun invoke(): Unit = onPlaySingleSegment(segment)
}
