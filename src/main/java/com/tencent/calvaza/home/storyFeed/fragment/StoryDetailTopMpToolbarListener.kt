/*
 * Implements the selection toolbar actions for an article shown in the controller's web view. Each
 * action calls a JavaScript function in the page and handles its string result in a callback.
 * Underline and review actions parse a JSON object with start, end and content. Copy and query
 * take plain text and strip its quotes with trimQuote. Several actions first report usage events.
 */
package com.tencent.calvaza.home.storyFeed.fragment

import android.content.Context
import android.util.Log
import androidx.fragment.app.FragmentActivity
import com.alibaba.fastjson.JSON
import com.qmuiteam.qmui.kotlin.dip
import com.tencent.calvaza.accountservice.model.AccountSettingManager
import com.tencent.calvaza.buscollect.BusLog
import com.tencent.calvaza.clipboardutil.ClipBoardUtil
import com.tencent.calvaza.home.storyFeed.model.StoryDetailViewModel
import com.tencent.calvaza.home.storyFeed.util.FontChangePresenter
import com.tencent.calvaza.osslog.kvLog.KVLog
import com.tencent.calvaza.reader.container.popwindow.WeTeXMpToolBar
import com.tencent.calvaza.reader.container.view.WriteReviewPopup
import com.tencent.calvaza.reader.plugin.dictionary.DictionaryDialogFragment
import com.tencent.calvaza.review.mp.model.MpJsNote
import com.tencent.calvaza.toastutil.Toasts
import org.jetbrains.anko.sp
import rx.Observable

class StoryDetailTopMpToolbarListener(
    private val viewModel: StoryDetailViewModel,
    private val controller: StoryDetailTopMpController,
    private val context: Context,
    private val callback: StoryDetailTopBaseController.Callback
) : WeTeXMpToolBar.ActionListener {

    override fun addHighlight() {
        KVLog.EInkLauncher.Mp_Reading_Menu_Underline_Touch.report()
        BusLog.MpReading.addUnderline.contentReport("article_id:${viewModel.constructorData.reviewId}")
        // The page returns JSON with start, end and content. A blank or "null" result is ignored,
        // and nothing is recorded when the view model has no mMpUnderLine.
        controller.webView?.evaluateJavascript("didTapCreateHighlightButton();") {
            if (!it.isNullOrBlank() && it != "null") {
                val jsonObject = JSON.parseObject(it)
                viewModel.mMpUnderLine?.let {
                    val start = jsonObject.getString("start").toInt()
                    val end = jsonObject.getString("end").toInt()
                    val content = jsonObject.getString("content")
                    it.newUnderline(start, end, content, StoryDetailTopMpHighlightCallback(viewModel, controller))
                }
            }
        }
    }

    override fun copy(start: Int, end: Int, showForSelection: Boolean) {
        // With showForSelection the page's live selection is read. Otherwise the script reads the
        // text between the given positions.
        val printVarStr = if (showForSelection) "getSelectedText(true);" else "getContentByPos($start, $end, true);"
        controller.webView?.evaluateJavascript(printVarStr) {
            controller.mWeTeXToolbar.dismiss()
            // evaluateJavascript hands back a JSON-encoded string, so its surrounding quotes are
            // trimmed before copying. The toolbar closes only once the text arrives.
            ClipBoardUtil.copyToClipboard(context, controller.trimQuote(it))
            Toasts.s(com.tencent.weread.qr.R.string.copy_success)
        }
    }

    override fun query(start: Int, end: Int, showForSelection: Boolean) {
        KVLog.EInkLauncher.Mp_Reading_Menu_Query.report()
        BusLog.MpReading.searchClick.contentReport("article_id:${viewModel.constructorData.reviewId}")
        val printVarStr = if (showForSelection) "getSelectedText(false);" else "getContentByPos($start, $end, false);"
        controller.webView?.evaluateJavascript(printVarStr) {
            controller.removeSelection()
            // Line breaks come back as two-character escapes and are dropped before unquoting. For
            // example, the raw result "a\nb" (quotes included) becomes ab. An empty result opens
            // no dialog.
            val searchText = controller.trimQuote(it.replace("\\n", "").replace("\\r", ""))
            if (searchText.isNotEmpty()) {
                val baseTextSize = FontChangePresenter.convertLevelToDisplaySize(AccountSettingManager.getInstance().storyFontLevel)
                // The dialog's text size is the reader's story font size in sp minus 3dp, with
                // both values converted to pixels.
                val fontSizeSP = context.sp(baseTextSize) - context.dip(3)
                val dictionaryDialog = DictionaryDialogFragment(callback.fragment, fontSizeSP)
                dictionaryDialog.mpReviewId = viewModel.constructorData.reviewId
                dictionaryDialog.setSearchText(searchText)
                // The context must be a FragmentActivity or the cast throws. Errors from the
                // dialog stream are replaced by an empty stream, and subscribing starts it.
                dictionaryDialog.show(context as FragmentActivity).onErrorResumeNext { Observable.empty() }.subscribe()
            }
        }
    }

    override fun removeHighlight(start: Int, end: Int) {
        KVLog.EInkLauncher.Mp_Reading_Menu_Underline_Remove_Touch.report()
        // The range leaves the model first. The controller then gets a highlight-typed note with
        // the same range so it can drop the matching annotation.
        viewModel.mMpUnderLine?.removeUnderline(start, end)

        val markNote = MpJsNote()
        markNote.start = start
        markNote.end = end
        markNote.type = "highlight"
        controller.removeHighlightAnnotation(markNote)

        viewModel.notifyNoteModified()
        controller.refreshHighLightInfo()
    }

    override fun writeReview(start: Int, end: Int) {
        // The toolbar closes whatever the page returns. Only a non-empty JSON result with content,
        // start and end opens the review popup.
        controller.webView?.evaluateJavascript("""didTapCreateReviewButton($start, $end);""") {
            controller.mWeTeXToolbar.dismiss()
            if (!it.isNullOrBlank() && it != "null") {
                val jsonObject = JSON.parseObject(it)
                val quoteText = jsonObject.getString("content")
                val reviewStart = jsonObject.getString("start").toInt()
                val reviewEnd = jsonObject.getString("end").toInt()
                // Both lambdas capture isSent. The send lambda sets it, and the second lambda
                // removes the temporary review mark only when nothing was sent.
                var isSent = false
                controller.showWriteReviewPopup(controller.topView, quoteText, WriteReviewPopup.generateDraftKey(reviewStart, reviewEnd), true, { content, position, isAbstract ->
                    isSent = true
                    // Without mMpReviewAction the review is neither saved nor confirmed, yet
                    // isSent is already true, so the mark stays.
                    viewModel.mMpReviewAction?.run {
                        newReview(reviewStart, reviewEnd, content, quoteText, position)
                        Toasts.s(com.tencent.calvaza.eink.R.string.review_write_suc)
                    }
                }, {
                    if (!isSent) {
                        val markNote = MpJsNote()
                        markNote.start = reviewStart
                        markNote.end = reviewEnd
                        markNote.type = "review"
                        controller.removeHighlightAnnotation(markNote)
                    }
                })
            }
            if (Log.isLoggable(controller.loggerTag, Log.DEBUG)) {
                StringBuilder().append("didTapCreateReviewButton: value:").append(it)
            }
        }
    }
}
