/*
 * Saves the studio segments as a sequence unless the name is blank or no segments exist.
 */
package com.example.ui

import com.example.data.repository.saveAbSequence

internal suspend fun MusicViewModel.saveStudioSequence(name: String, description: String) {
    if (name.isBlank()) return
    val segs = _studioSegments.value
    if (segs.isEmpty()) return
    repository.saveAbSequence(name.trim(), description.trim(), segs)
}
