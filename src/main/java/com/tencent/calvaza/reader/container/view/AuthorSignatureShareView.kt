/*
 * Builds a share picture: a padded frame holding a vertical column with the signature image on top
 * and a bottom bar under it. The bottom bar carries a title and author line, the app name and an
 * optional QR code. The view tree is built once in init. render fills the children, then measures
 * and lays the view out itself at a fixed width with unbounded height, so it has a real size
 * without a parent laying it out.
 */
package com.tencent.calvaza.reader.container.view

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.ui.base.RatioImageView

class AuthorSignatureShareView : FrameLayout {
    companion object {
        /**
         * Pixel width the picture is measured at in measureAndLayout; the private setter keeps it
         * read-only outside the companion.
         */
        var SHARE_PICTURE_WIDTH = 1242
            private set
        var SHARE_PICTURE_QRCODE_SIZE = 192
            private set
    }
    private val ratioImageView: RatioImageView
    private val bottomView: ShareScreenShotAuthorSignatureBottomView

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    init {
        setPadding(24, 24, 24, 24)
        setBackgroundColor(ContextCompat.getColor(getContext(), R.color.review_share_picture_bg))

        val ll = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(ContextCompat.getColor(getContext(), R.color.review_share_picture_inner_bg))
        }
        addView(ll, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        ratioImageView = RatioImageView(context)
        ll.addView(ratioImageView, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            leftMargin = 72
            rightMargin = 72
            topMargin = 132
            bottomMargin = 132
        })
        bottomView = ShareScreenShotAuthorSignatureBottomView(context)
        ll.addView(bottomView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }
    /**
     * Measures at exactly SHARE_PICTURE_WIDTH with an UNSPECIFIED height, so the height grows to
     * fit the content, then lays out at the origin with that measured size.
     */
    private fun measureAndLayout() {
        measure(
                View.MeasureSpec.makeMeasureSpec(SHARE_PICTURE_WIDTH, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        layout(0, 0, measuredWidth, measuredHeight)
    }
    fun render(signature: Bitmap, bookTitle: String, bookAuthor: String, bitmap: Bitmap?) {
        // Width over height of the signature, e.g. 600x200 gives 3.0, so the image keeps the
        // bitmap's proportions at the full inner width.
        ratioImageView.ratio = signature.width.toFloat() / signature.height
        ratioImageView.setImageBitmap(signature)
        bottomView.setLine1Text("《" + bookTitle + "》· " + bookAuthor)
        bottomView.setLine2Text(context.resources.getString(moai.rx.R.string.app_name))
        bottomView.setQRCode(bitmap)

        // Runs last because the children's measured sizes depend on the image and texts just set.
        measureAndLayout()
    }
}
