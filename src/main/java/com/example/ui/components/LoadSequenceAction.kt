/*
 * Passes the captured sequence to the load callback, then sets the shared selected tab index to 0.
 */
package com.example.ui.components

private class LoadSequenceAction(
    private val onLoadSequence: (com.example.data.model.AbSequence) -> Unit,
    private val sequence: com.example.data.model.AbSequence,
    private val selectedTab: androidx.compose.runtime.MutableIntState
) : Function0<Unit> {
    override fun invoke() {
        onLoadSequence(sequence)
        selectedTab.intValue = 0
    }
}
