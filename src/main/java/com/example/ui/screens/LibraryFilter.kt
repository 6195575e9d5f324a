/*
 * Lists the four library views: all, favorites, recent and folders.
 */
package com.example.ui.screens

enum class LibraryFilter {
	ALL, FAVORITES, RECENT, FOLDERS
}
