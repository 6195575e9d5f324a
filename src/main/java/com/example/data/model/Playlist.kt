/*
 * A playlist row; createdAt defaults to construction time, and trackCount is stored.
 */
package com.example.data.model

data class Playlist(
    val id: Long = 0,
    val name: String,
    val description: String = "",
    val createdAt: Long = System.currentTimeMillis(),
    val trackCount: Int = 0
)
