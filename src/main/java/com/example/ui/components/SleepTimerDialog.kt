/*
 * Shows the sleep timer's minutes and remaining time from EqualizerState and sends every change
 * through onSetMinutes. The dialog keeps no state of its own, so the numbers change only when the
 * caller passes a new state.
 */
package com.example.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.model.EqualizerState

/** Sets the sleep timer a minute at a time; it runs from the first minute set. */
@Composable
fun SleepTimerDialog(
    equalizerState: EqualizerState,
    onSetMinutes: (Int) -> Unit,
    onDismiss: () -> Unit
) {
    val minutes = equalizerState.sleepTimerMinutes
    // The confirm button only closes the dialog; the dismiss button sends 0, which turns the timer
    // off.
    AlertDialog(
        onDismissRequest = onDismiss,
        icon = noDialogIcon,
        title = { Text("Sleep Timer") },
        text = {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    // Clamped at 0, so pressing minus at 0 sends 0 again. Plus has no upper bound.
                    IconButton(onClick = { onSetMinutes((minutes - 1).coerceAtLeast(0)) }, content = minusMinuteIcon)
                    Text("$minutes min", fontSize = 20.sp, fontWeight = FontWeight.Bold)
                    IconButton(onClick = { onSetMinutes(minutes + 1) }, content = plusMinuteIcon)
                }
                if (minutes > 0) {
                    val remaining = equalizerState.sleepTimerRemainingSeconds
                    // Shown only while minutes is above 0. For example, 125 remaining seconds show
                    // "Pauses in 02:05".
                    Text("Pauses in %02d:%02d".format(remaining / 60, remaining % 60))
                }
            }
        },
        confirmButton = { IconButton(onClick = onDismiss, content = closeDialogIcon) },
        dismissButton = { TextButton(onClick = { onSetMinutes(0) }, content = turnOffTimerButtonContent) }
    )
}
