/*
 * Holds the contents that SleepTimerDialog passes to AlertDialog, IconButton and TextButton, as
 * top-level composable lambdas. The Turn Off content has a RowScope receiver to fit TextButton's
 * content slot. The icons are plain composables for IconButton and the dialog's icon slot. Theme
 * colors are read when a lambda is drawn, so they follow the MaterialTheme that surrounds the
 * dialog.
 */
package com.example.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material.icons.filled.TimerOff
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.ui.theme.textPrimary
import com.example.ui.theme.textSecondary

/**
 * The RowScope receiver lays these out side by side. The icon has no contentDescription because
 * the "Turn Off" text next to it already names the action.
 */
internal val turnOffTimerButtonContent: @Composable RowScope.() -> Unit = {
    Icon(Icons.Default.TimerOff, contentDescription = null, modifier = Modifier.size(16.dp))
    Spacer(modifier = Modifier.width(4.dp))
    Text("Turn Off", fontSize = 12.sp, fontWeight = FontWeight.Bold)
}

/**
 * Empty content; drawing it puts nothing on screen.
 */
internal val noDialogIcon: @Composable () -> Unit = {}

/**
 * Top-level vals are created once and shared by every caller.
 */
internal val closeDialogIcon: @Composable () -> Unit = { Icon(Icons.Default.Close, contentDescription = "Close", tint =
    MaterialTheme.colorScheme.textSecondary) }

/**
 * Only the content description gives screen readers the step size; the icon shows none.
 */
internal val minusMinuteIcon: @Composable () -> Unit = { Icon(Icons.Default.Remove, contentDescription = "Minus 1 min", tint = MaterialTheme.colorScheme.textPrimary) }

/**
 * Pairs with minusMinuteIcon in the dialog's minute row and shares its tint. The button it sits in
 * adds one minute per tap.
 */
internal val plusMinuteIcon: @Composable () -> Unit = { Icon(Icons.Default.Add, contentDescription = "Plus 1 min", tint =
    MaterialTheme.colorScheme.textPrimary) }
