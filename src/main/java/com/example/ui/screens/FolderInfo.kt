/*
 * Holds a folder's path, display name, track count and tracks.
 */
package com.example.ui.screens

import com.example.data.model.Track

data class FolderInfo(
    val path: String,
    val name: String,
    val trackCount: Int,
    val tracks: List<Track>
)
