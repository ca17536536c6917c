/*
 * Opens the time-off screen for the item being played, but only once the view model knows a
 * chapter. It uses the parsed current audio item, or falls back to a chapter item for this book.
 */
package com.tencent.calvaza.ds.fragment

import android.view.View
import com.tencent.calvaza.ds.player.ChapterPlayItem
import com.tencent.calvaza.ds.player.parsePlayItem

internal class PlayerTimeOffClickListener(private val fragment: WHPlayerFragment) : (View) -> Unit {
    override fun invoke(view: View) {
        val currentInfo = fragment.viewModel.currentInfo
        // With no chapter uid the click does nothing, which is also why the later !! cannot fail.
        if (currentInfo.chapterUid != null) {
            fragment.startFragment(TimeOffFragment(
                bookId = fragment.bookId,
                item = fragment.viewModel.currentAudioItem?.parsePlayItem() ?: ChapterPlayItem(
                    fragment.bookId, currentInfo.chapterUid!!
                )
            ))
        }
    }
}
