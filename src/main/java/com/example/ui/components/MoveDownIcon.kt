/*
 * Draws a small downward arrow whose tint shows whether the item at this queue position can move
 * down.
 */
package com.example.ui.components

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDownward
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.example.data.model.Track
import com.example.ui.theme.textPrimary
import com.example.ui.theme.textSecondary

class MoveDownIcon(
    private val index: Int,
    private val queue: List<Track>,
) {
    @Composable
    operator fun invoke() {
        // The tint is the primary colour while index is below queue.lastIndex and faded secondary
        // at 35% alpha otherwise; for example, index 4 in a five-track queue is last, so it fades.
        Icon(
            imageVector = Icons.Default.ArrowDownward,
            contentDescription = "Move Down",
            modifier = Modifier.size(16.dp),
            tint = if (index < queue.lastIndex) MaterialTheme.colorScheme.textPrimary else MaterialTheme.colorScheme.textSecondary.copy(alpha = 0.35f),
        )
    }
}
