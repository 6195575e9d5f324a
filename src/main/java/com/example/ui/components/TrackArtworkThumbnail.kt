/*
 * Shows a track's cover art as a clipped, bordered thumbnail, or a gradient placeholder with an
 * icon when no artwork is available. A cache key derived from the track drives both the remembered
 * bitmap state and the load effect, so any change to the track's id, URI or path resets the image
 * and may load it again. When isCurrent is set, the thumbnail uses orange accent colours, and
 * isPlaying adds or swaps in a play icon.
 */
package com.example.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Audiotrack
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.example.data.model.Track
import com.example.ui.theme.OrangeGlow
import com.example.ui.theme.OrangePrimary
import com.example.util.AudioMetadataUtils

@Composable
fun TrackArtworkThumbnail(
    track: Track?,
    modifier: Modifier = Modifier,
    isPlaying: Boolean = false,
    isCurrent: Boolean = false,
    size: Dp = 42.dp,
    shape: Shape = RoundedCornerShape(12.dp),
    iconSize: Dp = 20.dp
) {
    val context = LocalContext.current
    // The key is recomputed only when id, uriString or path change; a null track yields an empty
    // key, which disables both the cache lookup and the load.
    val artworkCacheKey = remember(track?.id, track?.uriString, track?.path) {
        track?.let { AudioMetadataUtils.getArtworkCacheKey(it) }.orEmpty()
    }
    // Seeding the state from the cache synchronously lets cached art appear on the first frame
    // instead of flashing the placeholder first.
    var bitmap by remember(artworkCacheKey) {
        mutableStateOf(
            if (artworkCacheKey.isNotBlank()) AudioMetadataUtils.getCachedArtwork(artworkCacheKey) else null
        )
    }

    // Keyed on the cache key, so the effect restarts for a new track and skips the load whenever
    // the cache already supplied a bitmap.
    LaunchedEffect(artworkCacheKey) {
        if (bitmap == null && track != null && artworkCacheKey.isNotBlank()) {
            // Scales the dp value by 3.5 and clamps it; for example, the default 42dp gives 147px,
            // while 20dp gives 70, raised to 128.
            val targetPx = (size.value * 3.5f).toInt().coerceIn(128, 512)
            // A null result keeps the placeholder branch on screen.
            bitmap = AudioMetadataUtils.getTrackArtworkBitmap(context, track, targetPx)
        }
    }

    if (bitmap != null) {
        Box(
            modifier = modifier
                .size(size)
                .clip(shape)
                .border(
                    1.dp,
                    if (isCurrent) OrangePrimary else Color.White.copy(alpha = 0.1f),
                    shape
                ),
            contentAlignment = Alignment.Center
        ) {
            // Crop scaling fills the clipped box, trimming non-square art instead of letterboxing
            // it.
            Image(
                bitmap = bitmap!!.asImageBitmap(),
                contentDescription = "Cover for ${track?.title ?: "Track"}",
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
            // The 35% black scrim keeps the white play icon readable over bright artwork.
            if (isPlaying) {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(Color.Black.copy(alpha = 0.35f)),
                    contentAlignment = Alignment.Center
                ) {
                    Icon(
                        imageVector = Icons.Filled.PlayArrow,
                        contentDescription = "Playing",
                        modifier = Modifier.size(iconSize),
                        tint = Color.White
                    )
                }
            }
        }
    } else {
        // The placeholder uses the orange gradient for the current track and a near-black gradient
        // otherwise.
        val gradient = if (isCurrent) {
            Brush.linearGradient(listOf(OrangeGlow, OrangePrimary))
        } else {
            Brush.linearGradient(listOf(Color(0xFF282828), Color(0xFF1E1E1E)))
        }

        Box(
            modifier = modifier
                .size(size)
                .clip(shape)
                .background(gradient)
                .border(
                    1.dp,
                    if (isCurrent) OrangePrimary.copy(alpha = 0.5f) else Color.White.copy(alpha = 0.05f),
                    shape
                ),
            contentAlignment = Alignment.Center
        ) {
            // The icon has no contentDescription, so accessibility services treat it as
            // decorative.
            Icon(
                imageVector = if (isPlaying) Icons.Filled.PlayArrow else Icons.Filled.Audiotrack,
                contentDescription = null,
                modifier = Modifier.size(iconSize),
                tint = if (isCurrent) Color.White else Color(0xFF888888)
            )
        }
    }
}
