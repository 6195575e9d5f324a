package com.example.data.repository

import com.example.data.model.UserSettings
import kotlinx.coroutines.flow.FlowCollector

// Forwards stored settings, substituting defaults when none are stored yet.
class SettingsDefaultingCollector(private val collector: FlowCollector<UserSettings>) :
    FlowCollector<UserSettings?> {
    override suspend fun emit(value: UserSettings?) {
        // Null means nothing stored yet.
        collector.emit(value ?: UserSettings())
    }
}
