package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.MusicViewModel
import com.example.ui.theme.textPrimary
import com.example.ui.theme.textSecondary
import kotlin.math.roundToInt

/** The Settings tab: theme, seek step and shake-to-skip, each stored at once. */
@Composable
fun SettingsScreen(viewModel: MusicViewModel) {
    val settings by viewModel.settings.collectAsState()
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text("Settings", color = MaterialTheme.colorScheme.textPrimary, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        Text("Theme", color = MaterialTheme.colorScheme.textPrimary, fontWeight = FontWeight.Bold)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            listOf("DARK" to "Dark", "LIGHT" to "Light").forEach { (mode, label) ->
                FilterChip(
                    selected = settings.themeMode == mode,
                    onClick = { viewModel.updateSettings { it.copy(themeMode = mode) } },
                    label = { Text(label) }
                )
            }
        }
        Text("Seek Step: ${settings.seekStepSeconds} s", color = MaterialTheme.colorScheme.textPrimary, fontWeight = FontWeight.Bold)
        Slider(
            value = settings.seekStepSeconds.toFloat(),
            onValueChange = { v -> viewModel.updateSettings { it.copy(seekStepSeconds = v.roundToInt()) } },
            valueRange = 1f..60f,
            steps = 58,
            modifier = Modifier.semantics { contentDescription = "Seek Step" }
        )
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text("Shake to Skip", color = MaterialTheme.colorScheme.textPrimary, fontWeight = FontWeight.Bold)
                Text("Shake the phone to play the next track", color = MaterialTheme.colorScheme.textSecondary, fontSize = 12.sp)
            }
            Switch(
                checked = settings.isShakeToSkipEnabled,
                onCheckedChange = { on -> viewModel.updateSettings { it.copy(isShakeToSkipEnabled = on) } },
                modifier = Modifier.semantics { contentDescription = "Shake to Skip" }
            )
        }
        if (settings.isShakeToSkipEnabled) {
            Text("Shake Sensitivity: %.1f g".format(settings.shakeSensitivity), color = MaterialTheme.colorScheme.textSecondary)
            Slider(
                value = settings.shakeSensitivity,
                onValueChange = { v -> viewModel.updateSettings { it.copy(shakeSensitivity = v) } },
                valueRange = 1.1f..3f,
                modifier = Modifier.semantics { contentDescription = "Shake Sensitivity" }
            )
        }
    }
}
