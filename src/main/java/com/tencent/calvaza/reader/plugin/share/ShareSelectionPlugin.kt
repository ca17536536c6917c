/*
 * Adds a share item to the text-selection toolbar and sends the selected text out through the
 * page's action handler. When the toolbar shows, onShowInToolbar hides the item if the selection
 * touches the page header, if the book is sold out, or if the range yields no text. Otherwise it
 * reports the selected-content event. On click, the plugin notifies the operator and reports the
 * click. It then reads the range with getContentInChar rather than getContent, hands it to
 * shareText, and clears the selection. shareText builds a title and a body capped at 251
 * characters, then calls shareSelection.
 */
package com.tencent.calvaza.reader.plugin.share

import com.tencent.calvaza.reader.plugin.ToolBarPlugin
import android.util.Log
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.reader.container.OnPluginOperator
import com.tencent.calvaza.reader.container.ReaderShareChapterGuidPresenter
import com.tencent.calvaza.reader.container.pageview.PageView
import com.tencent.calvaza.reader.container.pageview.PageViewActionDelegate
import com.tencent.calvaza.reader.container.popwindow.WeTeXToolbar
import com.tencent.calvaza.reader.container.touch.selection.SelectionType
import com.tencent.calvaza.reader.container.touch.SelectionClip
import com.tencent.calvaza.reader.cursor.WRReaderCursor
import com.tencent.calvaza.reader.plugin.Plugins
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine

abstract class ShareSelectionPlugin : ToolBarPlugin {
    private val TAG = "ShareSelectionPlugin"

    override fun isAvailableWhenGuest(): Boolean = false

    override fun isSticky(): Boolean = false

    override fun getId(): Int = R.string.share

    override fun icon(): Int = R.drawable.icon_reader_selection_menu_share

    override fun title(content: String): Int = R.string.share

    override fun onShowInToolbar(pageView: PageView, popWindow: WeTeXToolbar, type: SelectionType, start: Int, end: Int) {
        // The checks run in order, and the first one that matches hides the item, so a header
        // selection in a sold-out book is hidden by the header check alone.
        if (pageView.page.containedHeader(start)) {
            popWindow.toggleItemViewHidden(getId(), true)
        } else if (BookHelper.isSoldOut(pageView.page.cursor.book)) {
            popWindow.toggleItemViewHidden(getId(), true)
        } else {
            // A selection without text (a picture) is not shared from here.
            val content = pageView.page.cursor.getContent(pageView.page.chapterUid, start, end, true)
            // A null result or one made only of whitespace both hide the item.
            if (content.isNullOrBlank()) {
                popWindow.toggleItemViewHidden(getId(), true)
            } else {
                // Reached only when the item stays visible.
                OsslogCollect.logReport(OsslogDefine.ChapterFunc.Chapter_Moments_SelectedContent_Exp)
            }
        }
    }

    override fun onClickToolbarItem(plugin: OnPluginOperator, pageView: PageView, start: Int, end: Int) {
        plugin.onShareReviewToMoment()
        OsslogCollect.logReport(OsslogDefine.ChapterFunc.Chapter_Moments_Button_Share_SelectedContent)
        val chapterUid = pageView.page.chapterUid
        val cursor = pageView.page.cursor
        val content = cursor.getContentInChar(chapterUid, start, end, true)
        // With no action handler nothing is shared, but the selection below is still cleared.
        pageView.actionHandler?.run {
            shareText(this, cursor, chapterUid, content)
        }
        pageView.page.selection.clear()
    }

    fun shareText(actionHandler: PageViewActionDelegate, cursor: WRReaderCursor, chapterUid: Int, content: String) {
        val title = if (content.isNotEmpty()) {
            ReaderShareChapterGuidPresenter.formatChapterContentForTitle(content)
        } else content
        // An empty selection gives an empty title, so the book title is used instead.
        var formatedTitle: String = if (title.isEmpty()) cursor.book.title else title
        var c: String = if (content.isNotEmpty()) {
            ReaderShareChapterGuidPresenter.formatChapterContent(content)
        } else content
        // An empty body is logged but still passed on to shareSelection.
        if (c.isEmpty()) {
            WRLog.log(Log.ERROR, TAG, "content empty: c=$content")
        } else {
            // For example, a 300-character body keeps its first 251 characters, while a
            // 100-character body is left unchanged.
            c = c.substring(0, Math.min(c.length, 251))
        }
        actionHandler.shareSelection(chapterUid, formatedTitle, c)
    }
}
