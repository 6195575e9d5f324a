package com.example.data.model

import org.json.JSONArray

data class AbSequence(
    val id: Long = 0,
    val name: String,
    val description: String = "",
    val createdAt: Long = System.currentTimeMillis(),
    val segmentsJson: String = "[]" // Serialized JSON list of AbSegment parts
) {
    // Parses the stored segments; returns an empty list if the JSON is malformed
    fun parseSegments(): List<AbSegment> {
        // Any failure, even in one element, discards the whole list rather than returning the
        // segments parsed so far.
        return try {
            val arr = JSONArray(segmentsJson)
            val list = mutableListOf<AbSegment>()
            for (i in 0 until arr.length()) {
                val obj = arr.getJSONObject(i)
                list.add(AbSegment.fromJsonObject(obj))
            }
            list
        } catch (e: Exception) {
            emptyList()
        }
    }

    companion object {
        // Builds a sequence whose segmentsJson holds the given segments
        fun fromSegments(id: Long = 0, name: String, description: String = "", segments: List<AbSegment>): AbSequence {
            val arr = JSONArray()
            segments.forEach { arr.put(it.toJsonObject()) }
            // createdAt is not passed, so it is always set to the current time here.
            return AbSequence(
                id = id,
                name = name,
                description = description,
                segmentsJson = arr.toString()
            )
        }
    }
}
