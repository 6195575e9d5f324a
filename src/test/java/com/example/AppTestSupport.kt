package com.example

import android.content.Intent
import android.os.Looper
import java.time.Duration
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.core.content.FileProvider
import androidx.test.ext.junit.rules.ActivityScenarioRule
import com.example.data.model.Track
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast

typealias AppRule = AndroidComposeTestRule<ActivityScenarioRule<MainActivity>, MainActivity>

val AppRule.app: MusicApplication get() = activity.application as MusicApplication

/** As a device reads it from the file: every track lasts [durationMs]. */
fun givenTracksLast(durationMs: Int) = ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(durationMs, 0) }

fun AppRule.waitForText(text: String, substring: Boolean = false) =
    eventually { onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty() }

/** Waits, letting the app's main thread and its database threads run, until [check] holds. */
fun AppRule.eventually(check: () -> Boolean) {
    repeat(400) {
        waitForIdle()
        if (check()) return
        Thread.sleep(50)
    }
    throw AssertionError("Condition not met in 20 s; last toast: ${ShadowToast.getTextOfLatestToast()}")
}

/** The tracks stored now. */
fun AppRule.storedTracks(): List<Track> = runBlocking { app.repository.dao.getAllTracks().first() }

/** The node with [text] inside the scrolling list, scrolled into view. */
fun AppRule.inList(text: String): SemanticsNodeInteraction = inList(hasText(text))

fun AppRule.inList(matcher: SemanticsMatcher): SemanticsNodeInteraction {
    // The list may still be catching up with the database.
    eventually { runCatching { onNode(hasScrollToNodeAction()).performScrollToNode(matcher) }.isSuccess }
    return onNode(matcher)
}

/** Runs the main looper, and so the player's clock, [ms] ahead. */
fun advance(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

/** Waits for the sample tracks of the first start and plays them, in title order, from [index]. */
fun AppRule.playSamples(index: Int = 0): List<Track> {
    eventually { storedTracks().size == 4 }
    val tracks = storedTracks().sortedBy { it.title }
    runOnUiThread { app.repository.playTrack(tracks[index], 0L, tracks) }
    advance(50)
    return tracks
}

/** Opens a bottom tab and, for the Library, waits for the sample tracks of the first start. */
fun AppRule.openTab(label: String) {
    onNode(hasText(label) and hasClickAction()).performClick()
    if (label == "Library") waitForText("Ambient Sunset")
}

/**
 * FileProvider keeps the roots it resolved for an authority for the life of the process; every
 * Robolectric test has its own data folder, so a test that shares forgets the roots of the last.
 */
fun forgetFileProviderRoots() {
    val cache = FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>
    synchronized(cache) { cache.clear() }
}

/** The intent inside the share chooser that the app started last. */
fun AppRule.sharedIntent(): Intent {
    val chooser = shadowOf(app).nextStartedActivity
    @Suppress("DEPRECATION")
    return chooser.getParcelableExtra(Intent.EXTRA_INTENT)!!
}
