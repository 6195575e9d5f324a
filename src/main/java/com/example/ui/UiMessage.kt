/*
 * Holds the message text and an error flag; id defaults to the current epoch milliseconds.
 */
package com.example.ui

data class UiMessage(
    val id: Long = System.currentTimeMillis(),
    val text: String,
    val isError: Boolean = false
)
