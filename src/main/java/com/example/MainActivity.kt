/*
 * Hosts the app's single Compose screen, where a bottom bar of MainTab entries switches between
 * one screen per tab, each given the shared MusicViewModel. onCreate starts MusicPlaybackService
 * and asks the view model for its sample library. It then ties shake-to-skip to the settings flow
 * for as long as the activity is resumed. The theme and the shake detector both follow
 * viewModel.settings, so a saved change reaches them without a restart, and MainScreen turns
 * viewModel.messages into toasts.
 */
package com.example

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Cloud
import androidx.compose.material.icons.filled.Equalizer
import androidx.compose.material.icons.filled.LibraryMusic
import androidx.compose.material.icons.filled.PlayCircle
import androidx.compose.material.icons.filled.QueueMusic
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.example.playback.MusicPlaybackService
import com.example.ui.MainTab
import com.example.ui.MusicViewModel
import com.example.ui.screens.AbStudioScreen
import com.example.ui.screens.EqualizerScreen
import com.example.ui.screens.FtpScreen
import com.example.ui.screens.LibraryScreen
import com.example.ui.screens.PlayerScreen
import com.example.ui.screens.PlaylistsScreen
import com.example.ui.screens.SettingsScreen
import com.example.ui.theme.MyApplicationTheme
import com.example.util.ShakeDetector
import kotlinx.coroutines.launch

class MainActivity : ComponentActivity() {
    // A factory of this activity's own application, not the process-wide one that keeps the first.
    private val viewModel: MusicViewModel by viewModels { ViewModelProvider.AndroidViewModelFactory(application) }

    /**
     * Created the first time shake-to-skip is on and then reused, so turning the setting off and
     * on stops and restarts one detector instead of building new ones.
     */
    private var shakeDetector: ShakeDetector? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Starting a service that is already running only delivers another start request to it, so
        // calling this on every onCreate, rotation included, still leaves one service.
        startService(Intent(this, MusicPlaybackService::class.java))
        viewModel.ensureSampleLibrary(applicationContext)
        // While shake-to-skip is on and the activity is in the foreground, each shake skips a track.
        lifecycleScope.launch {
            // The block starts on each resume and is cancelled on pause. The collect below never
            // returns by itself, so cancellation is what reaches the finally.
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                try {
                    viewModel.settings.collect { settings ->
                        if (settings.isShakeToSkipEnabled) {
                            val detector = shakeDetector ?: ShakeDetector(this@MainActivity) { viewModel.repository.skipToNext() }
                            shakeDetector = detector
                            // Runs on every emission while the setting is on, including emissions
                            // for unrelated fields, so the detector always has the latest
                            // shakeSensitivity.
                            detector.start(settings.shakeSensitivity)
                        } else {
                            // Only stops the detector; the object is kept for a later re-enable.
                            shakeDetector?.stop()
                        }
                    }
                } finally {
                    // Leaving RESUMED stops the sensor even when the setting is still on.
                    shakeDetector?.stop()
                }
            }
        }
        setContent {
            val settings by viewModel.settings.collectAsState()
            // Only the exact string LIGHT gives the light theme; every other themeMode value is
            // dark.
            MyApplicationTheme(darkTheme = settings.themeMode != "LIGHT") {
                MainScreen(viewModel)
            }
        }
    }
}

/**
 * The when has no else branch, so a new MainTab entry will not compile until it gets a label here
 * and an icon below.
 */
private val MainTab.label: String
    get() = when (this) {
        MainTab.PLAYER -> "Player"
        MainTab.LIBRARY -> "Library"
        MainTab.PLAYLISTS -> "Playlists"
        MainTab.EQUALIZER -> "Equalizer"
        MainTab.FTP_CLOUD -> "FTP Cloud"
        MainTab.SETTINGS -> "Settings"
    }

private val MainTab.icon
    get() = when (this) {
        MainTab.PLAYER -> Icons.Default.PlayCircle
        MainTab.LIBRARY -> Icons.Default.LibraryMusic
        MainTab.PLAYLISTS -> Icons.Default.QueueMusic
        MainTab.EQUALIZER -> Icons.Default.Equalizer
        MainTab.FTP_CLOUD -> Icons.Default.Cloud
        MainTab.SETTINGS -> Icons.Default.Settings
    }

@Composable
private fun MainScreen(viewModel: MusicViewModel) {
    val context = LocalContext.current
    val messages by viewModel.messages.collectAsState()
    // Keyed on the whole list, so the effect reruns whenever the list changes and shows only its
    // first message, which is then passed to messageShown. Error messages stay up longer, with
    // LENGTH_LONG.
    LaunchedEffect(messages) {
        messages.firstOrNull()?.let {
            Toast.makeText(context, it.text, if (it.isError) Toast.LENGTH_LONG else Toast.LENGTH_SHORT).show()
            viewModel.messageShown(it)
        }
    }
    var selectedTab by rememberSaveable { mutableStateOf(MainTab.PLAYER) }
    // Switching tabs does not reset this. Leaving Player with the studio open and coming back
    // shows the studio again.
    var studioOpen by rememberSaveable { mutableStateOf(false) }
    Scaffold(
        containerColor = MaterialTheme.colorScheme.background,
        bottomBar = {
            NavigationBar {
                MainTab.entries.forEach { tab ->
                    NavigationBarItem(
                        selected = tab == selectedTab,
                        onClick = { selectedTab = tab },
                        icon = { Icon(tab.icon, contentDescription = null) },
                        label = { Text(tab.label) }
                    )
                }
            }
        }
    ) { padding ->
        Box(Modifier.fillMaxSize().padding(padding)) {
            when (selectedTab) {
                MainTab.PLAYER ->
                    if (studioOpen) AbStudioScreen(viewModel, onClose = { studioOpen = false })
                    else PlayerScreen(viewModel, onOpenStudio = { studioOpen = true })
                MainTab.LIBRARY -> LibraryScreen(viewModel)
                MainTab.PLAYLISTS -> PlaylistsScreen(viewModel)
                MainTab.EQUALIZER -> EqualizerScreen(viewModel)
                MainTab.FTP_CLOUD -> FtpScreen(viewModel)
                MainTab.SETTINGS -> SettingsScreen(viewModel)
            }
        }
    }
}
