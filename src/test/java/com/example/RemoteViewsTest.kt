/*
 * Inflates both media notification layouts through RemoteViews, the same route a posted
 * notification takes, and checks that every view id the notification code fills in exists in each
 * layout. A missing id would otherwise fail only when the notification is built, not at compile
 * time.
 */
package com.example

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.RemoteViews
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RemoteViewsTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    /**
     * apply inflates the layout against a throwaway FrameLayout parent and returns the inflated
     * root, so findViewById searches only that layout's tree.
     */
    private fun inflate(layout: Int): View = RemoteViews(context.packageName, layout).apply(context, FrameLayout(context))

    @Test
    fun notificationLayoutsHoldEveryViewTheServiceSets() {
        val collapsed = inflate(R.layout.notification_media_collapsed)
        // The failure message is the id's resource name, so a missing view is reported by name
        // rather than by number.
        listOf(R.id.notif_album_art, R.id.notif_title, R.id.notif_artist, R.id.notif_btn_prev, R.id.notif_btn_play_pause, R.id.notif_btn_next)
            .forEach { assertNotNull(context.resources.getResourceName(it), collapsed.findViewById<View>(it)) }
        val expanded = inflate(R.layout.notification_media_expanded)
        // The expanded layout uses its own _large ids and adds album, rewind and forward views, so
        // the collapsed list cannot be reused here.
        listOf(R.id.notif_album_art_large, R.id.notif_title_large, R.id.notif_artist_large, R.id.notif_album_large,
            R.id.notif_btn_rewind_large, R.id.notif_btn_prev_large, R.id.notif_btn_play_pause_large, R.id.notif_btn_next_large,
            R.id.notif_btn_forward_large)
            .forEach { assertNotNull(context.resources.getResourceName(it), expanded.findViewById<View>(it)) }
    }
}
