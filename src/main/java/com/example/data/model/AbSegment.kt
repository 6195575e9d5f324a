/*
 * Describes a labelled span of one track between startMs and endMs. It formats the span's length,
 * start and end as mm:ss text, and converts itself to and from a JSONObject with one key per
 * field. On read, a missing key falls back to the same default the constructor uses.
 */
package com.example.data.model

import java.util.UUID
import org.json.JSONObject

/**
 * Because id defaults to a fresh random UUID, two segments built from otherwise equal arguments
 * are still unequal unless an id is passed.
 */
data class AbSegment(
    val id: String = UUID.randomUUID().toString(),
    val trackId: Long = 0,
    val trackTitle: String = "",
    val trackArtist: String = "",
    val trackPath: String = "",
    val trackUriString: String = "",
    val trackDuration: Long = 0,
    val startMs: Long = 0,
    val endMs: Long = 0,
    val label: String = ""
) {
    /**
     * Clamped so an end before the start gives 0 rather than a negative length; for example, start
     * 5000 and end 3000 give 0.
     */
    val durationMs: Long get() = (endMs - startMs).coerceAtLeast(0)

    val formattedDuration: String
        get() {
            // Integer division drops leftover milliseconds; for example, 125999 ms becomes 125 s,
            // then "02:05".
            val totalS = durationMs / 1000
            // Minutes never roll over into hours, so 3725000 ms formats as "62:05".
            val mins = totalS / 60
            val secs = totalS % 60
            return String.format("%02d:%02d", mins, secs)
        }

    val formattedStart: String
        get() {
            val totalS = startMs / 1000
            val mins = totalS / 60
            val secs = totalS % 60
            return String.format("%02d:%02d", mins, secs)
        }

    val formattedEnd: String
        get() {
            val totalS = endMs / 1000
            val mins = totalS / 60
            val secs = totalS % 60
            return String.format("%02d:%02d", mins, secs)
        }

    // Utility functions to convert to and from JSONObject for serializing in sequences
    fun toJsonObject(): JSONObject {
        return JSONObject().apply {
            put("id", id)
            put("trackId", trackId)
            put("trackTitle", trackTitle)
            put("trackArtist", trackArtist)
            put("trackPath", trackPath)
            put("trackUriString", trackUriString)
            put("trackDuration", trackDuration)
            put("startMs", startMs)
            put("endMs", endMs)
            put("label", label)
        }
    }

    companion object {
        /**
         * If "id" is missing, each parse creates a new UUID, so parsing the same object twice
         * gives segments that are not equal.
         */
        fun fromJsonObject(obj: JSONObject): AbSegment {
            return AbSegment(
                id = obj.optString("id", UUID.randomUUID().toString()),
                trackId = obj.optLong("trackId", 0),
                trackTitle = obj.optString("trackTitle", ""),
                trackArtist = obj.optString("trackArtist", ""),
                trackPath = obj.optString("trackPath", ""),
                trackUriString = obj.optString("trackUriString", ""),
                trackDuration = obj.optLong("trackDuration", 0),
                startMs = obj.optLong("startMs", 0),
                endMs = obj.optLong("endMs", 0),
                label = obj.optString("label", "")
            )
        }
    }
}
