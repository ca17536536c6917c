/*
 * Renders one gift-history row and overlays an unread dot on the cover's top-right corner.
 * renderPresentHistory toggles the dot, builds the info line through getPresentStatusText, loads
 * the cover, picks the title and audio badge by present type and logs an exposure. The dot is
 * added with a size but no constraints, so onLayout places it by hand after the normal layout
 * pass. getPresentStatusText depends only on its arguments and lives on the companion, so it can
 * be called without a view.
 */
package com.tencent.calvaza.pay.view

import android.content.Context
import android.util.Log
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.tencent.calvaza.audio.view.AudioUIHelper
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.model.domain.PresentHistory
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.imgloader.Covers
import com.tencent.calvaza.ui.imgloader.ImageFetcher
import com.tencent.calvaza.util.log.osslog.OssSourceFrom
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageResource

class BookPresentView(context: Context) : MeCommonInfoItemView(context) {

    private var mUnreadDo: View

    init {
        mUnreadDo = View(context).apply {
            background = ContextCompat.getDrawable(context, R.drawable.tips_point)
        }

        // This is an 8dp square with no constraints; onLayout sets its position.
        addView(mUnreadDo, ConstraintLayout.LayoutParams(
                dip(8),
                dip(8)))
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // Running super first gives coverView its final bounds before the dot is placed against
        // them.
        super.onLayout(changed, left, top, right, bottom)

        val width = mUnreadDo.measuredWidth
        val height = mUnreadDo.measuredHeight

        // centre the unread dot on the cover's top-right corner
        val l = coverView.right - width / 2
        val t = coverView.top - height / 2

        mUnreadDo.layout(l, t, l + width, t + height)
    }

    fun renderPresentHistory(history: PresentHistory, imageFetcher: ImageFetcher) {
        mUnreadDo.visibility = if (history.unread) View.VISIBLE else View.GONE
        if (history.unread) {
            WRLog.log(Log.DEBUG, TAG, "bindPresentItemData show unread dot:$history,book:${history.book}")
        }

        // This call always passes false for showExpired, so the expired-count wording in the paid
        // branch is never used here.
        infoView.text = getPresentStatusText(false, history.isExpired, history.isFree, history.isLimitFree, history.isEventFree, history.total, history.available, history.receive)
        imageFetcher.getCover(history.book.cover, Covers.Size.Small, coverView)
        // Only type values 0 and 1 set the title and badge; for any other type, neither is touched
        // in this call.
        if (history.type == PresentType.BOOK) {
            titleView.text = history.book.title
            coverIcon.visibility = View.GONE
        } else if (history.type == PresentType.LECTURE_MYZY) {
            titleView.text = history.lecture.title
            coverIcon.visibility = View.VISIBLE
            if (AudioUIHelper.isReviewPlaying(history.lecture.reviewId)) {
                coverIcon.imageResource = R.drawable.icon_book_cover_audio_pause_small
            } else {
                coverIcon.imageResource = R.drawable.icon_book_cover_audio_play_small
            }
        }
        // An exposure event is logged only when bookId is non-empty. Book gifts log a detail
        // exposure, lecture gifts log a lecture exposure, and other types log nothing.
        if (!history.book?.bookId.isNullOrEmpty()){
            when(history.type){
                PresentType.BOOK->OsslogCollect.logNewBookDetailExposure(OssSourceFrom.SendHistory, "", history.book.bookId)
                PresentType.LECTURE_MYZY -> OsslogCollect.logBookLectureExposure(OssSourceFrom.SendHistory, history.book.bookId, "")
            }
        }
    }

    private object PresentType {
        const val BOOK = 0
        const val LECTURE_MYZY = 1
        const val TYPE_FEATURE = 2
    }

    companion object {
        private val TAG = BookPresentView::class.java.simpleName

        fun getPresentStatusText(
                showExpired: Boolean,
                isExpired: Boolean,
                isFree: Boolean,
                isLimitFree: Boolean,
                isEventFree: Boolean,
                total: Int,
                available: Int,
                received: Int): String {
            // If any of the three free flags is set, the result never shows a total. Once expired,
            // the received count is added only while available is above 0; otherwise the text
            // shows the received count, or the not-given text when it is 0.
            return if (isFree || isLimitFree || isEventFree) {
                if (isExpired) {
                    if (available > 0) "已过期 已赠出${received}本" else "已过期"
                } else {
                    if (received > 0) "已赠出${received}本" else "未赠出"
                }
            } else if (isExpired) {
                // The branch order matters: available <= 0 is tested first, so received == 0 is
                // only reached while copies remain. For example, total 5, available 3, received 2
                // and showExpired true reach the else branch and give "过期3本 已赠出2本，共5本".
                when {
                    available <= 0 -> "已赠出${received}本 共${total}本"
                    received == 0 -> {
                        if (showExpired) "过期${total}本 共${total}本" else "未赠出 共${total}本"
                    }
                    !showExpired -> "已赠出${received}本 共${total}本"
                    else -> "过期${available}本 已赠出${received}本，共${total}本"
                }
            } else {
                // A gift that has not expired shows the not-given text only when copies remain and
                // none were received. Every other case shows the received and total counts.
                when {
                    available > 0 -> when {
                        received == 0 -> "未赠出 共${total}本"
                        else -> "已赠出${received}本 共${total}本"
                    }
                    else -> {
                        "已赠出${received}本 共${total}本"
                    }
                }
            }

        }
    }
}
