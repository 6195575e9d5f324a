/*
 * Passes the segments and the sequence's name to the exporter. Progress messages become normal
 * toasts and errors become error toasts.
 */
package com.example.ui

import com.example.data.model.AbSegment
import com.example.data.model.AbSequence

internal suspend fun MusicViewModel.shareSequence(ctx: android.content.Context, sequence: AbSequence, segments: List<AbSegment>) {
    com.example.util.SequenceAudioExporter.exportAndShareSequence(
        ctx = ctx,
        sequenceName = sequence.name,
        segments = segments,
        onProgress = { msg -> showToast(msg) },
        onError = { msg -> showToast(msg, true) }
    )
}
