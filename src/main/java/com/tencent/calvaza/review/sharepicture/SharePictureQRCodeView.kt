/*
 * Builds a share URL for a book, a review, or a book with a top review, encodes it as a QR code
 * bitmap and shows it in the bound image view. Colors passed to setThemeColor are cached. A later
 * renderQRCode swaps in a new, untinted drawable, so it applies the cached colors again. This lets
 * the two methods be called in either order.
 */
package com.tencent.calvaza.review.sharepicture

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout

import com.tencent.calvaza.account.qrlogin.QrCodeGenerateUtil
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.ui.base.bindView
import com.tencent.calvaza.util.UIUtil

class SharePictureQRCodeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {
    /**
     * These three fields hold the colors last passed to setThemeColor. They are read only once
     * mHasCachedColor is true.
     */
    private var mCacheQRCodeBgColor: Int = 0
    private var mCacheQRCodeColor: Int = 0
    private var mHasCachedColor = false

    private val mImageView: ImageView by bindView(R.id.share_picture_qrcode_imageview)

    /**
     * Book and Review need at least one Id entry. Mp needs two, because its URL also carries Id[1]
     * as the top review, and fewer entries throw an index error.
     */
    fun renderQRCode(qrCodeType: QRCodeType, vararg Id: String?) {
        val url: String
        when (qrCodeType) {
            QRCodeType.Book -> {
                url = String.format("https://books.example/wrpage/book/share/%s", Id[0])
            }
            QRCodeType.Review -> {
                url = String.format("https://books.example/wrpage/book/review/%s", Id[0])
            }
            else -> url = String.format("https://books.example/wrpage/book/share/%s?topReview=%s", Id[0], Id[1])
        }
        // A width of 0 or a layout constant such as MATCH_PARENT (-1) or WRAP_CONTENT (-2) gives
        // no pixel size, so the util's default size is used instead.
        var qrCodeSize = mImageView.layoutParams.width
        if (qrCodeSize <= 0) {
            qrCodeSize = QrCodeGenerateUtil.qrCodeSize()
        }
        val bitmap = QrCodeGenerateUtil.genQrCodeBitmap(url, qrCodeSize, -0x1000000, 0)
        // If no bitmap comes back, the previous image stays and the cached colors are not applied
        // again.
        if (bitmap != null) {
            val drawable = BitmapDrawable(resources, bitmap)
            drawable.setBounds(0, 0, bitmap.width, bitmap.height)
            mImageView.setImageDrawable(drawable)
            // The fresh drawable carries no tint, so the cached theme has to be applied again
            // here.
            if (mHasCachedColor) {
                setThemeColor(mCacheQRCodeColor, mCacheQRCodeBgColor)
            }
        }
    }

    fun setThemeColor(color: Int, bgColor: Int) {
        mHasCachedColor = true
        mCacheQRCodeColor = color
        mCacheQRCodeBgColor = bgColor

        val drawable = mImageView.drawable
        if (drawable != null) {
            UIUtil.DrawableTools.setDrawableTintColor(drawable, color)
        }
        mImageView.setBackgroundColor(bgColor)
    }

    enum class QRCodeType {
        Book,
        Review,
        Mp
    }
}
