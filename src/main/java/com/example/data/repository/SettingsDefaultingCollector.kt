package com.example.data.repository

import com.example.data.model.UserSettings
import kotlinx.coroutines.flow.FlowCollector

// Forwards stored settings, substituting defaults when none are stored yet.
class SettingsDefaultingCollector<T>(private val collector: FlowCollector<UserSettings>) :
    FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Null means nothing stored yet; a non-UserSettings value throws ClassCastException.
        collector.emit((value as UserSettings?) ?: UserSettings())
    }
}
