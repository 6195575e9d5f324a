/*
 * Hides the track menu first, then asks the caller to remove the track at this index.
 */
package com.example.ui.components

import androidx.compose.runtime.MutableState

class RemoveFromQueueAction(
    private val onRemoveFromQueue: (Int) -> Unit,
    private val index: Int,
    private val showTrackMenu: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showTrackMenu.value = false
        onRemoveFromQueue(index)
    }
}
