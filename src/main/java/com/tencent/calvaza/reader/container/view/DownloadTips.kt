/*
 * Shows a small rounded badge in the reader, with an icon and label reflecting a book's offline
 * download status. render maps the book's offlineStatus (0 for not started through 5 for error,
 * per the case comments) to visibility, icon, text and colours. It remembers the status in
 * lastOfflineStatue, so finished and failed states pop up only after a download was seen in
 * progress. While downloading, a progress ring from DownloadingIcon is shown and advanced by
 * renderLoadingPercent or by the offlineBook subscription. The canShow callback can veto showing
 * the badge but never blocks hiding or content updates.
 */
package com.tencent.calvaza.reader.container.view

import android.content.Context
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.kotlin.alignParentVer
import com.qmuiteam.qmui.kotlin.constraintParentId
import com.qmuiteam.qmui.kotlin.dimen
import com.qmuiteam.qmui.kotlin.dip
import com.qmuiteam.qmui.util.QMUIDrawableHelper
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.font.FontRepo
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.reader.container.pageview.PageViewActionDelegate
import com.tencent.calvaza.storage.BookStorage
import com.tencent.calvaza.ui._QMUIConstraintLayout
import com.tencent.calvaza.ui.base.Drawables
import com.tencent.calvaza.ui.base.WRTextView
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.textColor
import org.jetbrains.anko.wrapContent

class DownloadTips constructor(context: Context, val canShow: () -> Boolean = { true }) : _QMUIConstraintLayout(context) {
    // Offline status seen by the previous completed render. It starts at 0, so a book that is
    // already finished when first rendered stays hidden.
    private var lastOfflineStatue = 0
    // Created on first use at 10dp and then reused, so its progress persists across render calls.
    private val offlineIconDrawable: DownloadingIcon by lazy { DownloadingIcon(context, dip(10)) }
    private val image: ImageView
    private val textView: AppCompatTextView

    init {
        setRadius(-1)
        image = ankoView({ AppCompatImageView(it) }, 0) {
            id = QMUIViewHelper.generateViewId()
            setImageDrawable(Drawables.getDrawable(context, R.drawable.icon_bookshelf_downloaded, com.tencent.qbar.R.color.white))
        }
        image.layoutParams = ConstraintLayout.LayoutParams(dimen(R.dimen.reader_download_icon_size), dimen(R.dimen.reader_download_icon_size)).apply {
            alignParentVer()
            leftToLeft = constraintParentId
            setMargins(dip(5), dip(5), 0, dip(5))
        }

        textView = ankoView({ WRTextView(it) }, 0) {
            text = "已下载"
            FontSizeManager.fontAdaptive(this) { textSize = FontSizeManager.toFontSize(12f) }
            typeface = FontRepo.getTypefaceIfReady(BookStorage.setting.fontName)
            includeFontPadding = false
        }
        textView.layoutParams = ConstraintLayout.LayoutParams(wrapContent, wrapContent).apply {
            leftToRight = image.id
            alignParentVer()
            rightToRight = constraintParentId
            setMargins(dimen(R.dimen.reader_download_margin_right), 0, dip(7), 0)
        }
        // Hidden until render decides otherwise.
        visibility = View.GONE
    }

    fun render(handler: PageViewActionDelegate?) {
        // With no handler nothing changes, including lastOfflineStatue.
        handler ?: return
        // Unpaid sold-out books and full-screen write mode hide the badge; returning here also
        // skips recording the status.
        if ((!BookHelper.isPaid(handler.book) && BookHelper.isSoldOut(handler.book)) || handler.isFullScreenWriteModeOpen()) {// bookOffOrFullWriteMode
            visibility = View.GONE
            return
        }
        when (handler.book.offlineStatus) {
            //not start
            0 -> visibility = View.GONE
            //prepare
            1 -> {
                // Visibility is only ever raised when canShow allows it; the icon, text and
                // colours below update either way.
                if (canShow()) {
                    visibility = View.VISIBLE
                }
                image.setImageDrawable(QMUIDrawableHelper.getVectorDrawable(image.context, R.drawable.icon_bookshelf_pre_download))
                textView.text = "正在下载"
                textView.textColor = ContextCompat.getColor(context, com.tencent.qbar.R.color.black)
                backgroundColor = ContextCompat.getColor(context, com.tencent.qbar.R.color.white)
            }
            //doing
            2 -> {
                if (canShow()) {
                    visibility = View.VISIBLE
                }
                // Only seeds the ring while it is still at position 0; for example, a
                // downloadPercent of 45 becomes 0.45. Once the ring has moved, later progress
                // comes through renderLoadingPercent.
                handler.offlineBook.subscribe { book ->
                    if (offlineIconDrawable.currentPosition == 0f) {
                        book ?: return@subscribe
                        offlineIconDrawable.setPercent(book.downloadPercent / 100f, false)
                        image.setImageDrawable(offlineIconDrawable)
                    }
                }
                // Resets the ring to empty each time status 2 is rendered.
                offlineIconDrawable.setPercent(0f, false)
                image.setImageDrawable(offlineIconDrawable)
                textView.text = "正在下载"
                textView.textColor = ContextCompat.getColor(context, com.tencent.qbar.R.color.black)
                backgroundColor = ContextCompat.getColor(context, com.tencent.qbar.R.color.white)
            }
            //sent
            3 -> {
                // Shown only on a transition from prepare or doing, so opening an already
                // downloaded book does not flash the badge.
                if (lastOfflineStatue == 2 || lastOfflineStatue == 1) {
                    if (canShow()) {
                        visibility = View.VISIBLE
                    }
                }
                image.setImageDrawable(Drawables.getDrawable(context, R.drawable.icon_bookshelf_downloaded, com.tencent.qbar.R.color.white))
                image.invalidate()
                textView.text = "已下载"
                textView.textColor = ContextCompat.getColor(context, com.tencent.qbar.R.color.white)
                backgroundColor = ContextCompat.getColor(context, com.tencent.qbar.R.color.black)
                // Auto-hides after 5000 ms.
                postDelayed({ visibility = View.GONE }, 5000)
            }
            //sentSuccess
            4 -> {
                // Same transition rule as status 3.
                if (lastOfflineStatue == 2 || lastOfflineStatue == 1) {
                    if (canShow()) {
                        visibility = View.VISIBLE
                    }
                }
                image.setImageDrawable(Drawables.getDrawable(context, R.drawable.icon_bookshelf_downloaded, com.tencent.qbar.R.color.white))
                image.invalidate()
                textView.text = "已下载"
                textView.textColor = ContextCompat.getColor(context, com.tencent.qbar.R.color.white)
                backgroundColor = ContextCompat.getColor(context, com.tencent.qbar.R.color.black)
                postDelayed({ visibility = View.GONE }, 5000)
            }
            //sentError
            5 -> {
                // Unlike 3 and 4, any earlier non-zero status lets the error show, including a
                // previous 3, 4 or 5.
                if (lastOfflineStatue != 0 && canShow()) {
                    visibility = View.VISIBLE
                }
                image.setImageDrawable(Drawables.getDrawable(context, R.drawable.icon_bookshelf_error, com.tencent.qbar.R.color.white))
                textView.text = "下载失败"
                textView.textColor = ContextCompat.getColor(context, com.tencent.qbar.R.color.white)
                backgroundColor = ContextCompat.getColor(context, com.tencent.qbar.R.color.black)
                postDelayed({ visibility = View.GONE }, 5000)
            }
        }
        // Recorded after the switch so the next call compares against this one; values outside
        // 0..5 match no branch but are still recorded.
        lastOfflineStatue = handler.book.offlineStatus
    }

    fun renderLoadingPercent(percent: Int) {
        // Posted to the view's queue so callers off the main thread can report progress; percent
        // runs 0..100, so 30 becomes 0.3.
        post {
            offlineIconDrawable.setPercent(percent / 100f, false)
            image.setImageDrawable(offlineIconDrawable)
        }
    }

    fun resetTypeFace() {
        // Re-reads the font from the current setting, for use after the reader font changes.
        textView.typeface = FontRepo.getTypefaceIfReady(BookStorage.setting.fontName)
    }
}
