/*
 * Opens the track menu by setting its shared visibility flag to true.
 */
package com.example.ui.components

import androidx.compose.runtime.MutableState

class ShowTrackMenuAction(
    private val showTrackMenu: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showTrackMenu.value = true
    }
}
