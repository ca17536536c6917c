/*
 * Pull-up prompt for the book detail page that gives the inherited push-back view its pull and
 * release texts and forwards each pull offset to it as a status flag.
 */
package com.tencent.calvaza.book.detail.view

import android.content.Context

import com.qmuiteam.qmui.widget.pullRefreshLayout.QMUIPullRefreshLayout
import com.tencent.calvaza.reader.container.view.ReaderPushBackView

class PullUpRefreshView(context: Context) : ReaderPushBackView(context), QMUIPullRefreshLayout.PullRefreshListener {

    private val mTextPull = "上拉进入阅读"
    private val mTextRelease = "松手进入阅读"

    override val textPull: String
        get() = mTextPull

    override val textRelease: String
        get() = mTextRelease

    init {
        doOffsetView(0, 0)
        // 文案
        mDescTv.text = textPull
    }

    override fun onPull(offset: Int, threshold: Int, extra: Int) {
        // The flag is true while the offset is at most the threshold, e.g. 80 of 100 gives true
        // and 120 gives false.
        changePushStatus(offset <= threshold, true)
    }

    override fun stop() {

    }

    override fun doRefresh() {

    }
}
