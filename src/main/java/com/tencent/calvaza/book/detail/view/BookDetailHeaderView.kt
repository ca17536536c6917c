/*
 * Gives the book detail header by turning on the base header's buy, subscribe, chapter and
 * rank-list sections through its default Config, and adds top padding of the top bar's height.
 */
package com.tencent.calvaza.book.detail.view

import android.content.Context

import com.tencent.calvaza.eink.R

import org.jetbrains.anko.cd

/**
 * 书籍详情 Header
 *
 */
class BookDetailHeaderView(context: Context,
                           mConfig: Config = Config(context)) : BaseDetailHeaderView(context, mConfig) {

    interface ActionListener : BaseDetailHeaderView.ActionListener

    /**
     * Turns on four flags. A caller can pass its own Config to change them.
     */
    class Config(context: Context) : BaseDetailHeaderViewConfig(context) {
        override var showBookBuyView = true
        override var showBookSubScribeView = true
        override var showBookChapter = true
        override var showRankListInfo = true
    }
    init {
        // Only the top padding is set, from the topbar_height dimen. The other sides are zero.
        setPadding(0, cd.F(context, R.dimen.topbar_height), 0, 0)
    }
}
