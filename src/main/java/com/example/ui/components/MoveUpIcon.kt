/*
 * Draws a small upward arrow whose tint shows whether the item at this position can move up.
 */
package com.example.ui.components

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowUpward
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.example.ui.theme.textPrimary
import com.example.ui.theme.textSecondary

class MoveUpIcon(private val index: Int) {
    @Composable
    operator fun invoke() {
        // Index 0 cannot move up, so it gets the faded secondary tint at 35% alpha, and any other
        // index uses the primary colour.
        Icon(
            imageVector = Icons.Default.ArrowUpward,
            contentDescription = "Move Up",
            modifier = Modifier.size(16.dp),
            tint = if (index > 0) MaterialTheme.colorScheme.textPrimary else MaterialTheme.colorScheme.textSecondary.copy(alpha = 0.35f),
        )
    }
}
