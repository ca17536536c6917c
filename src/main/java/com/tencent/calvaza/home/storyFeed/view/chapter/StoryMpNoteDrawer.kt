/*
 * A drawer panel that holds a note pager layout. It has the same divider, white background,
 * callback registration and pager setup as the chapter drawer. The bottom bar's paging buttons
 * scroll the pager's catalog list.
 */
package com.tencent.calvaza.home.storyFeed.view.chapter

import android.content.Context

import androidx.core.content.ContextCompat

import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.calvaza.home.storyFeed.model.StoryDetailViewModel

import org.jetbrains.anko.dimen

class StoryMpNoteDrawer(context: Context, vm: StoryDetailViewModel) : StoryDrawer(context, vm) {

    private var notePagerLayout: StoryDrawerMpNotePagerLayout =
            StoryDrawerMpNotePagerLayout(context, vm)

    init {
        onlyShowLeftDivider(0, 0, dimen(com.tencent.qbar.R.dimen.border_width), ContextCompat.getColor(context, com.tencent.qbar.R.color.divider))
        QMUIViewHelper.setBackgroundColorKeepPadding(this, ContextCompat.getColor(context, com.tencent.qbar.R.color.white))

        notePagerLayout.callback = this
        // Makes the drawer consume its own touches so they do not reach the views underneath.
        isClickable = true

        initPagerLayout(notePagerLayout)
        // Paging buttons are added only when the bottom bar has no previous button yet.
        if (bottomBar.preButton == null) {
            bottomBar.addPagingButtonToScrollView(notePagerLayout.mCatalogRecyclerView)
        }
    }

}
