/*
 * Works like sharing a saved sequence, but takes the name as a plain string instead of an
 * AbSequence.
 */
package com.example.ui

import com.example.data.model.AbSegment

internal suspend fun MusicViewModel.shareStudioSequence(ctx: android.content.Context, seqName: String, segments: List<AbSegment>) {
    com.example.util.SequenceAudioExporter.exportAndShareSequence(
        ctx = ctx,
        sequenceName = seqName,
        segments = segments,
        onProgress = { msg -> showToast(msg) },
        onError = { msg -> showToast(msg, true) }
    )
}
