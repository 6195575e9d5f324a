package com.example.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Values are ARGB; the leading 0xFF alpha makes these fully opaque.
 */
val OrangePrimary = Color(0xFFFF6321)
val OrangeGlow = Color(0xFFFF9056)
val OrangeDark = Color(0xFFD44607)
val OrangeSecondary = Color(0xFFFF8A50)
val OrangeContainerDark = Color(0xFF2A160E)

// Dark theme colors
val DarkBackground = Color(0xFF0F0F0F) // Deep black/gray
val DarkSurface = Color(0xFF141414) // Slightly lighter surface
val DarkSurfaceElevated = Color(0xFF1C1C1C) // Elevated surface
val DarkSurfaceCard = Color(0xFF222222) // For cards
/**
 * Alpha 0x1A is 26 of 255, about 10.2%, so the border tints whatever lies beneath.
 */
val DarkBorder = Color(0x1AFFFFFF) // White with 10% opacity
val TextPrimaryDark = Color(0xFFF0F0F0) // Soft white
val TextSecondaryDark = Color(0xFF9E9E9E) // Muted gray
val TextMutedDark = Color(0xFF666666) // Very muted

// Light theme colors
val LightBackground = Color(0xFFF9F9F9) // Soft white-gray
val LightSurface = Color(0xFFFFFFFF) // Pure white surface
val LightSurfaceElevated = Color(0xFFF0F0F0) // Elevated surface
val LightSurfaceCard = Color(0xFFEBEBEB) // Card surface
/**
 * Same 0x1A alpha as DarkBorder, applied to black instead of white.
 */
val LightBorder = Color(0x1A000000) // Black with 10% opacity
val TextPrimaryLight = Color(0xFF1A1A1A) // Almost black
val TextSecondaryLight = Color(0xFF666666) // Medium gray
val TextMutedLight = Color(0xFF999999) // Light gray

val SuccessGreen = Color(0xFF10B981)
val ErrorRed = Color(0xFFEF4444)
