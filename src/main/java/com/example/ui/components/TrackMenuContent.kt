/*
 * Fills an open dropdown column with a track's menu entries: view details, share, and, below a
 * divider, remove from queue. Each entry's click handler is one of the action objects, which hides
 * the menu through the shared showTrackMenu flag before doing its own work.
 */
package com.example.ui.components

import android.content.Context

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.PlaylistRemove
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.example.data.model.Track

class TrackMenuContent(
    private val itemTrack: Track,
    private val context: Context,
    private val onRemoveFromQueue: (Int) -> Unit,
    private val index: Int,
    private val showTrackMenu: MutableState<Boolean>,
    private val selectedTrackForDetails: MutableState<Track?>,
) {
    /**
     * Declared as a ColumnScope extension, so it can only be called inside a column-scoped body
     * such as a dropdown menu's content.
     */
    @Composable
    operator fun ColumnScope.invoke() {
        // remember keyed on itemTrack keeps one action object across recompositions and builds a
        // new one only when the track changes.
        DropdownMenuItem(
            text = { Text("View Details") },
            onClick = remember(itemTrack) { ShowTrackDetailsAction(itemTrack, showTrackMenu, selectedTrackForDetails) },
            leadingIcon = { Icon(Icons.Default.Info, contentDescription = "View Details", modifier = Modifier.size(20.dp)) },
        )
        DropdownMenuItem(
            text = { Text("Share Track") },
            onClick = remember(context, itemTrack) { ShareTrackAction(context, itemTrack, showTrackMenu) },
            leadingIcon = { Icon(Icons.Default.Share, contentDescription = "Share Track", modifier = Modifier.size(20.dp)) },
        )
        HorizontalDivider()
        // Keyed on the callback and index, so the action is rebuilt when this row's position
        // changes and removal targets the current index.
        DropdownMenuItem(
            text = { Text("Remove From Queue") },
            onClick = remember(onRemoveFromQueue, index) { RemoveFromQueueAction(onRemoveFromQueue, index, showTrackMenu) },
            leadingIcon = { Icon(Icons.Default.PlaylistRemove, contentDescription = "Remove From Queue", modifier = Modifier.size(20.dp)) },
        )
    }
}
