/*
 * Shows one banner card as a vertical stack of an optional title, optional text and optional cover
 * image. render decides which parts are visible from the Banner. It limits the text to 2 lines
 * when a cover is shown and 4 otherwise, and starts the cover load through ImageFetcher. Each load
 * is kept in a CompositeSubscription, which recycle clears so a reused view drops pending loads
 * and its old bitmap. updateTheme recolors both texts and dims the image in the reader_black
 * theme.
 */
package com.tencent.calvaza.store.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.arch.h
import com.qmuiteam.qmui.util.e_2
import com.tencent.moai.diamond.target.ImageViewTarget
import com.tencent.calvaza.aidl.R
import com.tencent.calvaza.model.domain.Banner
import com.tencent.calvaza.reader.theme.ThemeManager
import com.tencent.calvaza.ui.avatar.CircularImageView
import com.tencent.calvaza.ui.base.Recyclable
import com.tencent.calvaza.ui.imgloader.ImageFetcher
import rx.subscriptions.CompositeSubscription

/**
 * Each constructor calls initSelfStyle and then initViews, so the children exist before render or
 * updateTheme can be called.
 */
class BookStoreBannerItemView : LinearLayout, Recyclable {

    constructor(context: Context) : super(context) {
        initSelfStyle()
        initViews()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initSelfStyle()
        initViews()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initSelfStyle()
        initViews()
    }

    private val mTitleTextView by lazy {
        TextView(context).apply {
            setTextColor(ContextCompat.getColor(context, com.tencent.calvaza.aidl.R.color.config_color_gray_1))
            setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(com.tencent.calvaza.eink.R.dimen.bookstore_recommend_title_text_size).toFloat())
        }
    }

    private val mContentTextView by lazy {
        TextView(context).apply {
            ellipsize = TextUtils.TruncateAt.END
            // This starting value is replaced on every render that has content, based on whether a
            // cover exists.
            maxLines = BookStoreBannerItemView.TEXT_MAX_LINES_WITH_IMG
            setTextColor(ContextCompat.getColor(context, com.tencent.calvaza.aidl.R.color.config_color_gray_1))
            setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(com.tencent.calvaza.eink.R.dimen.bookstore_recommend_title_text_size).toFloat())
        }
    }

    /**
     * The nested BannerImageView sizes its height from the banner's aspect ratio instead of from
     * the image content.
     */
    private val mContentImageView by lazy {
        BannerImageView(context).apply {
            scaleType = ImageView.ScaleType.CENTER_CROP
        }
    }

    /**
     * A Kotlin property initializer runs before the secondary constructor body, so this exists
     * before initViews and any render.
     */
    private val mSubscription = CompositeSubscription()

    private fun initSelfStyle() {
        orientation = LinearLayout.VERTICAL
        setPadding(
                resources.getDimensionPixelSize(R.dimen.content_padding_horizontal),
                e_2.a(context, 4),
                resources.getDimensionPixelSize(R.dimen.content_padding_horizontal),
                e_2.a(context, 4)
        )
    }

    /**
     * The order of the addView calls sets the vertical order: title, then text, then image.
     */
    private fun initViews() {
        addView(mTitleTextView, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            setMargins(0, e_2.a(context, 9), 0, 0)
        })

        addView(mContentTextView, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            setMargins(0, e_2.a(context, 4), 0, 0)
        })

        // This top margin is only the starting value; render sets it to 0 when neither title nor
        // text is shown.
        addView(mContentImageView, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            setMargins(0, resources.getDimensionPixelSize(com.tencent.calvaza.eink.R.dimen.bookstore_banner_image_margin_top), 0, 0)
        })
    }

    /**
     * Clearing the subscription first stops an in-flight load from later setting an old cover on a
     * reused view.
     */
    override fun recycle() {
        mSubscription.clear()
        mContentImageView.setImageBitmap(null)
    }

    /**
     * A null banner changes nothing, so the views keep whatever the previous render showed. For
     * example, text plus cover gives 2 text lines and the image margin. Text without a cover gives
     * 4 lines and hides the image. A cover alone gives the image with a 0 top margin.
     */
    fun render(banner: Banner?, imageFetcher: ImageFetcher) {
        if (banner != null) {
            val hasTitle = !banner.title.isNullOrEmpty()
            if (hasTitle) {
                mTitleTextView.visibility = View.VISIBLE
                mTitleTextView.text = banner.title
            } else {
                mTitleTextView.visibility = View.GONE
            }

            val hasContent = !banner.content.isNullOrEmpty()
            val hasCover = !banner.cover.isNullOrEmpty()

            if (hasContent) {
                mContentTextView.visibility = View.VISIBLE
                mContentTextView.text = banner.content
                if (hasCover) {
                    mContentTextView.maxLines = BookStoreBannerItemView.TEXT_MAX_LINES_WITH_IMG
                } else {
                    mContentTextView.maxLines = BookStoreBannerItemView.TEXT_MAX_LINES_WITHOUT_IMG
                }
            } else {
                mContentTextView.visibility = View.GONE
            }

            if (hasCover) {
                mContentImageView.visibility = View.VISIBLE
                // Set before the load so the height follows the banner's width and height, not the
                // loaded bitmap; setRatio also requests the layout that applies the margin below.
                mContentImageView.setRatio(banner.width, banner.height)
                // Every render with a cover adds another subscription; they are released only by
                // recycle.
                mSubscription.add(imageFetcher.getOriginal(banner.cover, ImageViewTarget(mContentImageView).enableFadeIn(true)))
                (mContentImageView.layoutParams as MarginLayoutParams).topMargin =
                        if (hasTitle || hasContent) resources.getDimensionPixelSize(com.tencent.calvaza.eink.R.dimen.bookstore_banner_image_margin_top) else 0
            } else {
                mContentImageView.visibility = View.GONE
            }
        }
    }

    /**
     * Both texts get the same theme color; the image uses alpha 0.5 only for the reader_black
     * theme and 1 for every other theme.
     */
    fun updateTheme(theme: Int) {
        h.b(mTitleTextView, ThemeManager.getInstance().getColorInTheme(theme, 14))
        h.b(mContentTextView, ThemeManager.getInstance().getColorInTheme(theme, 14))
        mContentImageView.alpha = if (theme == com.tencent.calvaza.eink.R.xml.reader_black) 0.5f else 1f
    }

    companion object {
        private const val TEXT_MAX_LINES_WITH_IMG = 2
        private const val TEXT_MAX_LINES_WITHOUT_IMG = 4
    }

    /**
     * Rounded image with a pressed-state mask whose corners match its borderRadius, and whose
     * height comes from a width-to-height ratio.
     */
    class BannerImageView : CircularImageView {
        /**
         * Width divided by height; stays at 2.5 until setRatio gets two positive sizes.
         */
        private var mRatio: Float = DEFAULT_RATIO
        private val maskRect by lazy { RectF() }
        private val maskPaint by lazy {
            Paint().apply {
                color = ContextCompat.getColor(context, com.tencent.calvaza.ui.R.color.mask)
                style = Paint.Style.FILL
            }
        }

        constructor(context: Context) : super(context) {
            scaleType = ImageView.ScaleType.CENTER_CROP
            borderRadius = resources.getDimensionPixelSize(com.tencent.calvaza.eink.R.dimen.card_radius)
            borderColor = ContextCompat.getColor(context, com.tencent.calvaza.ui.R.color.config_color_10_pure_black)
        }

        override fun drawableStateChanged() {
            super.drawableStateChanged()
            invalidate()
        }

        /**
         * The mask uses the same corner radius as the border so it does not spill past the rounded
         * corners.
         */
        override fun onDraw(canvas: Canvas) {
            super.onDraw(canvas)
            if (drawableState.contains(android.R.attr.state_pressed)) {
                maskRect.set(0f, 0f, width.toFloat(), height.toFloat())
                canvas.drawRoundRect(maskRect, borderRadius.toFloat(), borderRadius.toFloat(), maskPaint)
            }
        }

        /**
         * For example, a 900px width with ratio 1.5 yields an exact height of 600px; the parent's
         * height spec is ignored.
         */
        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            // 这里没有根据内容自适应高度，改为根据比例计算出高度。图片填满裁剪显示。
            super.onMeasure(widthMeasureSpec,
                    View.MeasureSpec.makeMeasureSpec((MeasureSpec.getSize(widthMeasureSpec) / mRatio).toInt(), MeasureSpec.EXACTLY))
        }

        /**
         * For example, 300 by 200 gives 1.5; a zero or negative size, such as 0 by 200, falls back
         * to 2.5, which also avoids dividing by zero.
         */
        fun setRatio(width: Int, height: Int) {
            mRatio = if (width > 0 && height > 0) {
                width.toFloat() / height.toFloat()
            } else {
                DEFAULT_RATIO
            }
            requestLayout()
        }

        companion object {
            private const val DEFAULT_RATIO = 2.5f
        }
    }
}
