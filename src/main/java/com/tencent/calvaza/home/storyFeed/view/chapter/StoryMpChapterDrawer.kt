/*
 * A drawer panel that holds a chapter pager layout. It draws a left divider and a white
 * background, registers itself as the pager's callback and installs the pager through
 * initPagerLayout. It then ties the bottom bar's paging buttons to the chapter list.
 * setCurrentReview passes a review id on to the pager.
 */
package com.tencent.calvaza.home.storyFeed.view.chapter

import android.content.Context

import androidx.core.content.ContextCompat

import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.calvaza.home.storyFeed.model.StoryDetailViewModel

import org.jetbrains.anko.dimen

class StoryMpChapterDrawer(context: Context, vm: StoryDetailViewModel) : StoryDrawer(context, vm) {

    private var chapterPagerLayout: StoryDrawerMpChapterPagerLayout =
            StoryDrawerMpChapterPagerLayout(context, vm)

    init {
        onlyShowLeftDivider(0, 0, dimen(com.tencent.qbar.R.dimen.border_width), ContextCompat.getColor(context, com.tencent.qbar.R.color.divider))
        QMUIViewHelper.setBackgroundColorKeepPadding(this, ContextCompat.getColor(context, com.tencent.qbar.R.color.white))

        chapterPagerLayout.callback = this
        // A clickable view consumes the touches it receives, so taps on the drawer do not reach
        // the views behind it.
        isClickable = true

        initPagerLayout(chapterPagerLayout)
        // Paging buttons are attached to the chapter list only while the bottom bar has no
        // previous button.
        if (bottomBar.preButton == null) {
            bottomBar.addPagingButtonToScrollView(chapterPagerLayout.chapterRecyclerView)
        }
    }

    fun setCurrentReview(reviewId: String?) {
        chapterPagerLayout.currentReviewId = reviewId
    }

}
