/*
 * Renders a reader-style share picture in one of two forms: a selected text clip laid out in a
 * page view, or a single prepared bitmap shown in its place. The review overload delegates to the
 * text path, then replaces its QR code with the review-specific kind. Each render records its
 * book, review or bitmap data, and toggleQRCode reads that record to redraw the matching QR code.
 * The author line names the current login user or a supplied user, together with the capture date.
 */
package com.tencent.calvaza.review.sharepicture

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.reader.container.pageview.PlainTextPageView
import com.tencent.calvaza.reader.cursor.WRRichClipCursor
import com.tencent.calvaza.reader.container.touch.SelectionClip
import com.tencent.calvaza.reader.layout.BookPageFactory
import com.tencent.calvaza.review.view.SingleBitmapData
import com.tencent.calvaza.ui.base.bindView
import com.tencent.calvaza.user.UserHelper
import com.tencent.calvaza.user.model.UserService
import com.tencent.calvaza.util.DateUtil
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine
import java.util.Date

abstract class AbsSharePictureReaderStyleView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0)
    : AbsSharePictureStyleView(context, attrs, defStyle) {
    protected val mBookTitleView: TextView by bindView(R.id.share_reader_booktitle)
    protected val mBookAuthorView: TextView by bindView(R.id.share_reader_author)
    protected val mPictureAuthorView: TextView by bindView(R.id.share_reader_picture_author)
    protected val mContentView: PlainTextPageView by bindView(R.id.share_reader_content)
    protected val mAppNameView: TextView by bindView(R.id.share_picture_app_name)
    protected val mSingleBitmapView: ImageView by bindView(R.id.share_reader_bitmap)

    /**
     * Set by the render methods for use by toggleQRCode. Nothing clears them, so values from an
     * earlier render stay set.
     */
    private var mBook: Book? = null
    private var mReview: Review? = null
    private var mSingleBitmapData: SingleBitmapData? = null

    /**
     * Returns without change if either argument is null. When the QR view is visible, the delegate
     * draws a Book QR code, and the call after it replaces that with an Mp code carrying both ids.
     */
    override fun render(book: Book?, review: Review?, richTextClip: SelectionClip.RichTextClip, factory: BookPageFactory?) {
        if (book == null || review == null) {
            return
        }
        mReview = review
        // A null user and date make the text path fall back to the current login user and the
        // current time.
        render(book, richTextClip, factory, null, null)
        if (mQRCodeView?.visibility == View.VISIBLE) {
            mQRCodeView?.renderQRCode(SharePictureQRCodeView.QRCodeType.Mp, book.bookId, review.reviewId)
        }
    }

    override fun toggleQRCode(isQRCodeShown: Boolean) {
        super.toggleQRCode(isQRCodeShown)
        // Redraws only when the code is visible and being shown. A stored book plus review gives
        // Mp; otherwise bitmap data gives Book with its id; otherwise a book alone gives Book.
        if (mQRCodeView?.visibility == View.VISIBLE && isQRCodeShown) {
            if (mBook != null && mReview != null) {
                mQRCodeView?.renderQRCode(SharePictureQRCodeView.QRCodeType.Mp, mBook?.bookId, mReview?.reviewId)
            } else if (mSingleBitmapData != null) {
                mQRCodeView?.renderQRCode(SharePictureQRCodeView.QRCodeType.Book, mSingleBitmapData?.bookId)
            } else if (mBook != null) {
                mQRCodeView?.renderQRCode(SharePictureQRCodeView.QRCodeType.Book, mBook?.bookId)
            }
        }
        if (!isQRCodeShown) {
            OsslogCollect.logReport(OsslogDefine.BookContentShareItem.CANCEL_QR_CODE)
        }
    }

    override fun render(singleBitmapData: SingleBitmapData?) {
        mSingleBitmapData = singleBitmapData
        mBookTitleView.text = singleBitmapData?.bookTitle
        mBookAuthorView.text = singleBitmapData?.author
        // The !! throws if no user is found for the current login vid.
        val currentLoginUser = WRKotlinService.of<UserService>().getUserByUserVid(AccountManager.getInstance().currentLoginAccountVid)!!
        val curDate = Date()
        // Always uses the single-line format here, unlike the text path, which wraps long names.
        mPictureAuthorView.text = String.format("%1s, %2s摘录",
                UserHelper.getUserNameShowForShare(currentLoginUser),
                DateUtil.getFormat_yyyyMMdd(curDate))
        if (mQRCodeView?.visibility == View.VISIBLE) {
            mQRCodeView?.renderQRCode(SharePictureQRCodeView.QRCodeType.Book, singleBitmapData?.bookId)
        }

        mContentView.visibility = View.GONE
        mSingleBitmapView.visibility = View.VISIBLE
        mSingleBitmapView.setImageBitmap(singleBitmapData?.bitmap)
    }

    override fun render(book: Book?, richTextClip: SelectionClip.RichTextClip, factory: BookPageFactory?,
                        shareHandler: User?, curDate: Date?) {
        var shareHandler = shareHandler
        var curDate = curDate

        // Defaults are resolved before the book check, so a null book still performs the user
        // lookup.
        shareHandler = shareHandler ?: WRKotlinService.of<UserService>().getUserByUserVid(AccountManager
                .getInstance().currentLoginAccountVid)

        curDate = curDate ?: Date()

        if (book == null) {
            return
        }
        mBook = book
        mContentView.setPage(factory, WRRichClipCursor(richTextClip))
        mBookTitleView.text = book.title
        mBookAuthorView.text = book.author
        // 用户名称超过11个字符调整文案位置
        val newStr = UserHelper.getUserNameShowForShare(shareHandler!!)
        // A 12-character name moves the date onto its own line. Names of 11 or fewer characters
        // keep name and date on one line, separated by a comma.
        val content =
                if (newStr.length > 11) "%1s\n%2s摘录"
                else "%1s, %2s摘录"
        mPictureAuthorView.text = String.format(content, newStr, DateUtil.getFormat_yyyyMMdd(curDate))

        if (mQRCodeView?.visibility == View.VISIBLE) {
            mQRCodeView?.renderQRCode(SharePictureQRCodeView.QRCodeType.Book, book.bookId)
        }
        // The content view's visibility is not set here, so it keeps whatever state the bitmap
        // path left.
        mSingleBitmapView.visibility = View.GONE
    }
}
