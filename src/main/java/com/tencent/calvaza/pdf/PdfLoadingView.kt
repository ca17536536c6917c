/*
 * A loading overlay for opening a PDF, showing a default cover, an optional title and a percentage
 * progress bar. Each constructor inflates the same layout into this frame and looks up the four
 * child views. show(percent, title) fills in cover and title once and sets hasShowed, so later
 * calls only update progress and visibility. Each show scales the cover and progress bar to the
 * screen's width-to-height ratio before making the view visible.
 */
package com.tencent.calvaza.pdf

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.qmuiteam.qmui.layout.QMUIFrameLayout
import com.qmuiteam.qmui.widget.QMUIProgressBar
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.imgloader.Covers
import com.tencent.calvaza.imgloader.WRImgLoader
import com.tencent.calvaza.util.UIUtil
import org.jetbrains.anko.dip

class PdfLoadingView : QMUIFrameLayout {
    val mWrapperView: LinearLayout
    val mCoverImageView: ImageView
    val mProgressView: QMUIProgressBar
    val mTitleTextView: TextView

    constructor(context: Context) : super(context) {
        LayoutInflater.from(getContext()).inflate(R.layout.pdf_loading_view, this, true)
        mWrapperView = this.findViewById(R.id.pdf_loading_view_wrap)
        mCoverImageView = this.findViewById(R.id.pdf_loading_view_cover_image)
        mProgressView = this.findViewById(R.id.pdf_loading_view_qmui_loading)
        mTitleTextView = this.findViewById(R.id.pdf_loading_view_title)
        // The bar's label is just the raw value with a percent sign, e.g. 42 becomes "42%",
        // whatever maxValue is.
        mProgressView.setQMUIProgressBarTextGenerator { progressBar, value, maxValue -> "$value%" }
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.pdf_loading_view, this, true)
        mWrapperView = this.findViewById(R.id.pdf_loading_view_wrap)
        mCoverImageView = this.findViewById(R.id.pdf_loading_view_cover_image)
        mProgressView = this.findViewById(R.id.pdf_loading_view_qmui_loading)
        mTitleTextView = this.findViewById(R.id.pdf_loading_view_title)
        mProgressView.setQMUIProgressBarTextGenerator { progressBar, value, maxValue -> "$value%" }
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        LayoutInflater.from(getContext()).inflate(R.layout.pdf_loading_view, this, true)
        mWrapperView = this.findViewById(R.id.pdf_loading_view_wrap)
        mCoverImageView = this.findViewById(R.id.pdf_loading_view_cover_image)
        mProgressView = this.findViewById(R.id.pdf_loading_view_qmui_loading)
        mTitleTextView = this.findViewById(R.id.pdf_loading_view_title)
        mProgressView.setQMUIProgressBarTextGenerator { progressBar, value, maxValue -> "$value%" }
    }

    /**
     * Set by show(percent, title); while true, setCoverImage and setTitleText do nothing.
     */
    private var hasShowed = false

    fun hide() {
        visibility = View.GONE
    }

    /**
     * Scales the fixed 160x231 cover and 64x64 progress bar by width/height of the device, e.g.
     * 1080/1920 = 0.5625 gives a cover of dip(90) by about dip(130) and a bar of dip(36).
     */
    fun setAspectRatio() {
        val w = 160f
        val h = 231f
        val ratioFloat = UIUtil.DeviceInfo.getDeviceWidth() / UIUtil.DeviceInfo.getDeviceHeight().toFloat()

        val coverLayoutParams = mCoverImageView.layoutParams
        coverLayoutParams.width = context.dip(w * ratioFloat)
        coverLayoutParams.height = context.dip(h * ratioFloat)
        mCoverImageView.layoutParams = coverLayoutParams

        val progressParams = mProgressView.layoutParams
        progressParams.width = context.dip(64 * ratioFloat)
        progressParams.height = context.dip(64 * ratioFloat)
        mProgressView.layoutParams = progressParams
    }

    fun setCoverImage() {
        if (!hasShowed) {
            // The image is requested at the unscaled 160x231 dip size, independent of the ratio
            // applied in setAspectRatio.
            WRImgLoader.getCover(context, "https://cdn.reader.example/app/assets/bookcover/book_cover_default_pdf.png", Covers.Size(context.dip(160), context.dip(231))).into(mCoverImageView)
        }
    }

    /**
     * The wrapper sits at the top when the cover is shown and is centred vertically when it is
     * hidden.
     */
    fun setCustomImageViewShowing(show: Boolean) {
        mCoverImageView.visibility = if (show) View.VISIBLE else View.GONE
        if (show) {
            // Requires the wrapper's layout params to be FrameLayout params; any other type fails
            // this cast.
            var urlLayoutParams = mWrapperView.layoutParams as FrameLayout.LayoutParams
            urlLayoutParams.gravity = Gravity.TOP
        } else {
            var urlLayoutParams = mWrapperView.layoutParams as FrameLayout.LayoutParams
            urlLayoutParams.gravity = Gravity.CENTER_VERTICAL
        }
    }

    fun setProgress(progress: Int) {
        mProgressView.setProgress(progress)
    }

    fun setTitleText(text: String?) {
        if (!hasShowed) {
            mTitleTextView.text = text
            // A null or empty title hides the text view so it takes no space.
            mTitleTextView.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
    }

    /**
     * Cover and title are applied before hasShowed is set, so they take effect only on the first
     * call; progress is updated on every call.
     */
    fun show(percent: Int, bookTitleText: String?) {
        setCoverImage()
        setTitleText(bookTitleText)
        setProgress(percent)

        show()
        hasShowed = true
    }

    /**
     * Unlike show(percent, title), this does not set hasShowed.
     */
    fun show() {
        setAspectRatio()
        visibility = View.VISIBLE
    }
}
