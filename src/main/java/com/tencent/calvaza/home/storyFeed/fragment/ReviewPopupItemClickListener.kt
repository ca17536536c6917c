/*
 * Handles taps in the quick-action popup shown over a fixed text range from start to end. Copy,
 * dictionary lookup and underline removal go to the controller's toolbar listener, and new
 * underlines are created through page JavaScript. The shared hasUnderlineRef holds whether the
 * range is underlined. The popup reads that flag through hasUnderline, and refresh redraws the
 * popup after each toggle.
 */
package com.tencent.calvaza.home.storyFeed.fragment

import android.view.View
import com.alibaba.fastjson.JSON
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.reader.container.QuickActionPopupViewAction
import kotlin.jvm.internal.Ref

class ReviewPopupItemClickListener(
    private val controller: StoryDetailTopMpController,
    private val start: Int,
    private val end: Int,
    private val hasUnderlineRef: Ref.ObjectRef<Boolean>
) : QuickActionPopupViewAction.OnItemClickListener {

    override fun hasUnderline(): Boolean = hasUnderlineRef.element

    override fun onItemClick(v: View, actionId: Int) {
        when (actionId) {
            R.string.reader_copy -> controller.mToolbarListener.copy(start, end, false)
            R.string.reader_dict -> {
                controller.mToolbarListener.query(start, end, false)
                controller.mReviewPopup.dismiss()
            }
            R.string.reader_underline -> {
                // The script's JSON result arrives later, in the callback. A blank or literal
                // "null" result skips recording the underline. Start and end must parse as
                // integers or toInt throws.
                controller.webView?.evaluateJavascript("addNewUnderLineByPosition($start, $end);") {
                    if (!it.isNullOrBlank() && it != "null") {
                        val jsonObject = JSON.parseObject(it)
                        controller.viewModel.mMpUnderLine?.let {
                            val mpStart = jsonObject.getString("start").toInt()
                            val mpEnd = jsonObject.getString("end").toInt()
                            val content = jsonObject.getString("content")
                            it.newUnderline(mpStart, mpEnd, content, NoteModifiedCallback(controller))
                        }
                    }
                }
                // This runs before the script result arrives, so the popup already offers removal
                // even if the page creates nothing.
                hasUnderlineRef.element = true
                controller.mReviewPopup.refresh()
            }
            R.string.reader_remove_underline -> {
                controller.mToolbarListener.removeHighlight(start, end)
                hasUnderlineRef.element = false
                controller.mReviewPopup.refresh()
            }
            else -> {
            }
        }
    }

    override fun dismiss() {

    }
}
