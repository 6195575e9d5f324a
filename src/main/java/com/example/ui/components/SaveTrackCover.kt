/*
 * Passes a track's artwork bitmap and title to AudioMetadataUtils.saveArtworkToGallery, then shows
 * a short toast whose message depends on the returned boolean.
 */
package com.example.ui.components

import android.content.Context
import android.widget.Toast
import com.example.util.AudioMetadataUtils
import com.example.util.ExtendedTrackInfo

fun saveTrackCover(context: Context, data: ExtendedTrackInfo) {
    val saved = AudioMetadataUtils.saveArtworkToGallery(context, data.artworkBitmap, data.title)
    // Any false result shows the failure toast.
    if (saved) {
        Toast.makeText(context, "Cover saved to Pictures/MusicCovers!", Toast.LENGTH_SHORT).show()
    } else {
        Toast.makeText(context, "Failed to save cover", Toast.LENGTH_SHORT).show()
    }
}
