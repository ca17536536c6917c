/*
 * Base for share-picture layouts that are rendered into an image. It fixes the measured width at
 * 1080 pixels and leaves the height free. It maps the selected theme id to a background color, and
 * it shows or hides an optional QR-code child that it finds by id. Every render overload and both
 * fake-view hooks only forward to the SharePictureViewInf defaults or do nothing, so subclasses
 * can override them. The stored theme id is applied again whenever the QR code is shown.
 */
package com.tencent.calvaza.review.sharepicture

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.reader.container.touch.SelectionClip
import com.tencent.calvaza.reader.layout.BookPageFactory
import com.tencent.calvaza.review.view.ReviewSharePictureFakeView
import com.tencent.calvaza.review.view.SingleBitmapData
import com.tencent.calvaza.ui.R
import java.util.Date

abstract class AbsSharePictureStyleView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle), SharePictureViewInf {

    protected var mQRCodeView: SharePictureQRCodeView? = null

    /**
     * Last id passed to setThemeId. Until that is called it stays 0, and toggleQRCode applies it
     * again when showing the QR code.
     */
    protected var mCurrentThemeId: Int = 0
    override var onRequestInvalidate: (() -> Unit)? = null

    /**
     * An unspecified height lets the content decide how tall the picture is.
     */
    override fun realViewMeasureSpecHeight(): Int {
        return View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
    }

    /**
     * The width is exactly 1080 px whatever the screen size, so the picture's width does not
     * depend on the device.
     */
    override fun realViewMeasureSpecWidth(): Int {
        return View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY)
    }

    override fun render(book: Book?, review: Review?, richTextClip: SelectionClip.RichTextClip, bookPageFactory: BookPageFactory?) {
        super<SharePictureViewInf>.render(book, review, richTextClip, bookPageFactory)
    }

    /**
     * 第三个颜色参数目前未使用
     */
    protected fun setQRCodeThemeColor(rgb: Int, backgroundRGB: Int, @Suppress("UNUSED_PARAMETER") rgb2: Int) {
        // Does nothing while mQRCodeView is null, which holds until toggleQRCode has found the
        // view.
        mQRCodeView?.setThemeColor(rgb, backgroundRGB)
    }

    override fun setThemeId(id: Int) {
        mCurrentThemeId = id
        // Unknown ids, including the initial 0, fall back to the white color.
        val backgroundColor = when (mCurrentThemeId) {
            R.id.share_picture_color_black -> ContextCompat.getColor(context, com.tencent.calvaza.eink.R.color.share_picture_selector_color_on_black)
            R.id.share_picture_color_pink -> ContextCompat.getColor(context, com.tencent.calvaza.eink.R.color.share_picture_selector_color_on_pink)
            R.id.share_picture_color_white -> ContextCompat.getColor(context, com.tencent.calvaza.eink.R.color.share_picture_selector_color_on_white)
            else -> ContextCompat.getColor(context, com.tencent.calvaza.eink.R.color.share_picture_selector_color_on_white)
        }
        setBackgroundColor(backgroundColor)
    }

    override fun toggleQRCode(showQRCode: Boolean) {
        // The lookup is skipped only when hiding a QR view that was never found, since there is
        // nothing to hide. On every other call the view is searched again, and it becomes null if
        // the layout lacks it.
        if (mQRCodeView != null || showQRCode) {
            mQRCodeView = findViewById<View>(com.tencent.calvaza.eink.R.id.share_picture_qrcode_layout) as SharePictureQRCodeView?
            if (mQRCodeView != null) {
                mQRCodeView?.visibility = if (showQRCode) View.VISIBLE else View.GONE
                if (showQRCode) {
                    // Showing the QR code applies the stored theme's background color again.
                    setThemeId(mCurrentThemeId)
                }
            }
        }
    }

    override fun onBindToFakeView(fakeView: ReviewSharePictureFakeView) {}
    override fun onUnbindFromFakeView(fakeView: ReviewSharePictureFakeView) {}

    override fun render(book: Book?, clip: SelectionClip.RichTextClip, bookPageFactory: BookPageFactory?, user: User?, date: Date?) {
        super<SharePictureViewInf>.render(book, clip, bookPageFactory, user, date)
    }

    override fun render(review: Review?, bookPageFactory: BookPageFactory?) {
        super<SharePictureViewInf>.render(review, bookPageFactory)
    }

    override fun render(bitmapData: SingleBitmapData?) {
        super<SharePictureViewInf>.render(bitmapData)
    }
}
