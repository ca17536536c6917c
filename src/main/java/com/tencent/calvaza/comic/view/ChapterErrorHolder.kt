/*
 * Shows one chapter's loading or failed state in an EmptyView. On failure it offers a retry button
 * that reloads that chapter through the action handler.
 */
package com.tencent.calvaza.comic.view

import android.view.View
import com.tencent.calvaza.comic.domain.ReaderPage
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.networkutil.NetworkUtil
import com.tencent.calvaza.reader.container.delegate.AbstractReaderAction
import com.tencent.calvaza.ui.emptyView.EmptyView

class ChapterErrorHolder(private val emptyView: EmptyView,
                         private val actionHandler: AbstractReaderAction?)
    : ComicBaseViewHolder(emptyView) {

    /**
     * Switches the view back to loading before asking for a reload, so a second tap hits no stale
     * error. It needs update to have set mReaderPage first, or the !! throws; with a null handler
     * only the spinner shows.
     */
    protected fun onReload() {
        emptyView.show(true)
        actionHandler?.reloadChapter(mReaderPage!!.chapterUid)
    }

    fun update(readerPage: ReaderPage) {
        mReaderPage = readerPage
        if (readerPage.loading) {
            emptyView.show(true)
        } else {
            // The tip is chosen at render time: with no network it shows the network error text,
            // otherwise the generic chapter load failure.
            val tipsId = if (!NetworkUtil.isNetworkConnected()) R.string.network_err_tips else R.string.reader_load_chapter_fail
            val message = emptyView.context.resources.getString(tipsId)
            val tipsAgain = emptyView.context.resources.getString(R.string.tryagain)
            emptyView.show(false, message, null, tipsAgain, View.OnClickListener { onReload() })
        }
    }
}
