/*
 * Adapts a flow of nullable UserSettings into a flow of UserSettings by routing every upstream
 * value through a SettingsDefaultingCollector.
 */
package com.example.data.repository

import com.example.data.model.UserSettings

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class MusicRepositoryMappedFlow(private val upstream: Flow<UserSettings?>) : Flow<UserSettings> {
    /**
     * Each collect call starts a fresh upstream collection, so the flow stays cold.
     */
    override suspend fun collect(collector: FlowCollector<UserSettings>) {
        // Each upstream value goes through SettingsDefaultingCollector before reaching collector.
        upstream.collect(SettingsDefaultingCollector(collector))
    }
}
