/*
 * Builds the picture used for sharing: it picks a layout template by type and style, inflates it
 * as a SharePictureViewInf, fills it with the book, review, text clip or bitmap data, and hosts it
 * inside a ReviewSharePictureFakeView that callers attach through view. Data must be set with
 * setBook, setReview or setSingleBitmapData before render or setStyle, because it is passed to the
 * picture view only when that view is inflated. render inflates once and afterwards only reapplies
 * theme and QR code, while setStyle always inflates again; both keep the view in step with
 * currentTheme and isNeedQRCode.
 */
package com.tencent.calvaza.review.view

import android.content.Context
import android.util.SparseIntArray
import android.view.LayoutInflater
import android.view.View

import com.tencent.calvaza.eink.R
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.reader.container.touch.SelectionClip
import com.tencent.calvaza.reader.layout.BookPageFactory
import com.tencent.calvaza.review.sharepicture.SharePictureViewInf

/**
 * 为了把分享图生成 提供个通用封装
 */
class ReviewSharePicture constructor(private val mContext: Context,
                                     @SharePictureTypeDef private val mType: Int,
                                     private val mRichTextClip: SelectionClip.RichTextClip? = null) {

    companion object {
        const val SHARE_PICTURE_TYPE_READING = 2
        const val SHARE_PICTURE_TYPE_READ_FINISH = 3
        const val SHARE_PICTURE_TYPE_TIMELINE = 4
        const val SHARE_PICTURE_TYPE_BOOKDETAIL = 5
        const val SHARE_PICTURE_TYPE_WRITE_REVIEW = 6
        const val SHARE_TYPE_TIMELINE = 7
        const val SHARE_TYPE_MAKE_BOOKMARK = 8

        const val STYLE_0 = com.tencent.calvaza.ui.R.id.share_picture_style_0
        const val STYLE_1 = com.tencent.calvaza.ui.R.id.share_picture_style_1
        const val STYLE_2 = com.tencent.calvaza.ui.R.id.share_picture_style_2
        const val STYLE_3 = com.tencent.calvaza.ui.R.id.share_picture_style_3

        const val THEME_PINK = com.tencent.calvaza.ui.R.id.share_picture_color_pink
        const val THEME_WHITE = com.tencent.calvaza.ui.R.id.share_picture_color_white
        const val THEME_BLACK = com.tencent.calvaza.ui.R.id.share_picture_color_black
        const val DECORATION_QRCODE = com.tencent.calvaza.ui.R.id.share_picture_decoration_qrcode

        var currentSharePicType = -1

        /**
         * Each map sends a style id to a layout; a style not put here reads as 0 from
         * SparseIntArray, which initPictureView treats as having no template.
         */
        private val READER_TEMPLATE_RES = SparseIntArray(4)
        private val REVIEW_TEMPLATE_RES = SparseIntArray(4)
        /**
         * The same map object as READER_TEMPLATE_RES, so single-bitmap pictures use the reader
         * layouts.
         */
        private val SINGLE_BITMAP_TEMPLATE_RES = READER_TEMPLATE_RES

        init {
            READER_TEMPLATE_RES.put(com.tencent.calvaza.ui.R.id.share_picture_style_0, R.layout.share_picture_reader_style_0)
            READER_TEMPLATE_RES.put(com.tencent.calvaza.ui.R.id.share_picture_style_1, R.layout.share_picture_reader_style_1)
            READER_TEMPLATE_RES.put(com.tencent.calvaza.ui.R.id.share_picture_style_2, R.layout.share_picture_reader_style_2)
            READER_TEMPLATE_RES.put(com.tencent.calvaza.ui.R.id.share_picture_style_3, R.layout.share_picture_reader_style_3)

            REVIEW_TEMPLATE_RES.put(com.tencent.calvaza.ui.R.id.share_picture_style_0, R.layout.share_picture_review_style_0)
            REVIEW_TEMPLATE_RES.put(com.tencent.calvaza.ui.R.id.share_picture_style_1, R.layout.share_picture_review_style_1)
            REVIEW_TEMPLATE_RES.put(com.tencent.calvaza.ui.R.id.share_picture_style_2, R.layout.share_picture_review_style_2)
            REVIEW_TEMPLATE_RES.put(com.tencent.calvaza.ui.R.id.share_picture_style_3, R.layout.share_picture_review_style_3)
        }
    }

    /**
     * 分享图渲染完成的回调
     */
    interface OnReadyListener {
        fun onReady()
    }

    private var mPictureView: SharePictureViewInf? = null
    private var mBook: Book? = null
    private var mReview: Review? = null
    private var mSingleBitmapData: SingleBitmapData? = null
    private val mFakeView = ReviewSharePictureFakeView(mContext)
    private val mBookPageFactory = BookPageFactory()
    var onReadyListener: OnReadyListener? = null
    var currentStyle = com.tencent.calvaza.ui.R.id.share_picture_style_0
        private set
    var currentTheme = com.tencent.calvaza.ui.R.id.share_picture_color_white
        private set
    var isNeedQRCode = true
        set(needQRCode) = with(mPictureView) {
            field = needQRCode
            this?.toggleQRCode(needQRCode)
        }

    /**
     * Chooses the layout, inflates it, routes its redraw requests to the host view and installs it
     * as the host's real view, then renders the data for mType. Returns null, leaving the host
     * unchanged, when no layout matches.
     */
    private fun initPictureView(style: Int): SharePictureViewInf? {
        val templateRes: Int
        val useReaderTemplate = useReaderViewTemplate()

        if (useReaderTemplate) {
            templateRes = READER_TEMPLATE_RES.get(style)
        } else {
            when (mType) {
                1 -> templateRes = REVIEW_TEMPLATE_RES.get(style)
                2 -> templateRes = SINGLE_BITMAP_TEMPLATE_RES.get(style)
                else -> templateRes = 0
            }
        }

        if (templateRes == 0) {
            return null
        }
        val pictureView = LayoutInflater.from(mContext).inflate(templateRes, null, false) as SharePictureViewInf
        pictureView.onRequestInvalidate = { mFakeView.invalidate() }
        mFakeView.realView = pictureView as View

        // In the reader branch nothing is rendered without a text clip; type 0 gets book and clip
        // only, type 3 adds the review, and other types take book, author and time from the
        // review.
        if (useReaderTemplate && mRichTextClip != null) {
            when (mType) {
                0 -> pictureView.render(mBook, mRichTextClip, mBookPageFactory, null, null)
                3 -> pictureView.render(mBook, mReview, mRichTextClip, mBookPageFactory)
                else -> {
                    if (mReview != null) {
                        pictureView.render(mReview!!.book, mRichTextClip, mBookPageFactory, mReview!!.author, mReview!!.createTime)
                    }
                }
            }
        } else {
            if (mType == 1) {
                if (mReview != null) {
                    pictureView.render(mReview!!, mBookPageFactory)
                }
            } else if (mType == 2) {
                pictureView.render(mSingleBitmapData)
            }
        }
        return pictureView
    }

    private fun useReaderViewTemplate(): Boolean {
        // Types 0 and 3 use reader layouts, as does type 1 when the review's own type is 7.
        var useReaderTemplate = mType == 0 || mType == 3
        if (mType == 1 && mReview != null && mReview!!.type == 7) {
            useReaderTemplate = true
        }
        return useReaderTemplate
    }

    val shareLayout: View?
        get() = mFakeView.realView

    val view: View
        get() = mFakeView

    /**
     * Lays out the current real view again and redraws it, without touching theme, QR code or the
     * ready listener.
     */
    fun invalidate() {
        mFakeView.measureAndLayoutRealView()
        mFakeView.requestLayout()
        mFakeView.invalidate()
    }

    fun render() {
        // Inflates only on the first call, or after an earlier attempt found no template.
        if (mPictureView == null) {
            mPictureView = initPictureView(currentStyle)
        }
        mPictureView?.setThemeId(currentTheme)
        mPictureView?.toggleQRCode(isNeedQRCode)
        mFakeView.measureAndLayoutRealView()
        mFakeView.requestLayout()
        mFakeView.invalidate()
        // Called on every render, even when no picture view could be inflated.
        onReadyListener?.onReady()
    }

    fun setBook(book: Book?) {
        mBook = book
    }

    fun setReview(review: Review?) {
        mReview = review
    }

    fun setSingleBitmapData(data: SingleBitmapData?) {
        mSingleBitmapData = data
    }

    /**
     * Unlike render, this does not lay out the host or notify the listener; call invalidate or
     * render afterwards to show the new style.
     */
    fun setStyle(style: Int) {
        currentStyle = style
        mPictureView = initPictureView(style)
        mPictureView?.setThemeId(currentTheme)
        mPictureView?.toggleQRCode(isNeedQRCode)
    }

    fun setTheme(themeId: Int) {
        currentTheme = themeId
        mPictureView?.setThemeId(themeId)
    }
}
