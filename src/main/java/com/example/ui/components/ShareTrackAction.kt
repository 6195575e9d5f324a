/*
 * Closes the track menu, then passes the stored track and context to ShareUtils.shareTrack so the
 * track can be shared.
 */
package com.example.ui.components

import android.content.Context

import androidx.compose.runtime.MutableState

import com.example.data.model.Track
import com.example.util.ShareUtils

class ShareTrackAction(
    private val context: Context,
    private val itemTrack: Track,
    private val showTrackMenu: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showTrackMenu.value = false
        ShareUtils.shareTrack(context, itemTrack)
    }
}
