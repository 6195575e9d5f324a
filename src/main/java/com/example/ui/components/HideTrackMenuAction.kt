/*
 * Closes the track menu by setting its shared visibility flag to false.
 */
package com.example.ui.components

import androidx.compose.runtime.MutableState

class HideTrackMenuAction(
    private val showTrackMenu: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showTrackMenu.value = false
    }
}
