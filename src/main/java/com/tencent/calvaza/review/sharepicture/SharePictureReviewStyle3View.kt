/*
 * Lays out one style of a review share picture on top of the shared base view. It swaps in a font
 * from FontTypeManager, nudges the rating bar for rating-only reviews, maps a theme id to a full
 * set of text, icon, QR code and book-info colors, and hides or spaces child views based on which
 * ones are visible. Every override calls its super method first, so this class only adjusts what
 * the base view has already done. updateChildViewStyle reads child visibility, so it must run
 * after the content has been rendered.
 */
package com.tencent.calvaza.review.sharepicture

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.annotation.IdRes
import androidx.core.content.ContextCompat
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.reader.font.FontTypeManager
import com.tencent.calvaza.reader.layout.BookPageFactory
import com.tencent.calvaza.reader.parser.css.CSS
import com.tencent.calvaza.ui.base.bindView
import com.tencent.calvaza.util.UIUtil

class SharePictureReviewStyle3View @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AbsSharePictureReviewStyleView(context, attrs, defStyleAttr) {
    /**
     * Wraps the referenced review, quote and book info, and is hidden by updateChildViewStyle only
     * when all three are gone.
     */
    private val mContainerView: View by bindView(R.id.abs_and_from_book_container)
    /**
     * Tinted in setThemeId with the theme's quote icon color.
     */
    private val mQuoteImageView: ImageView by bindView(R.id.share_picture_quote_icon_large)
    /**
     * Tinted with the book-info author color and shown only while the QR code view is visible.
     */
    private val mQRCodeWaveView: WaveView by bindView(R.id.share_review_style_3_qrcode_wave_view)

    override fun onFinishInflate() {
        super.onFinishInflate()
        // If the typeface cannot be loaded, the author and time views keep whatever typeface they
        // already had.
        FontTypeManager.getInstance().getTypeFace(CSS.FontFamily.HUA_KANG_PIAN_PIAN_TI)?.let {
            mAuthorView.typeface = it
            mTimeView.typeface = it
        }
    }

    override fun render(review: Review?, bookFactory: BookPageFactory?) {
        // The margin change below runs after the base render, so it overrides any margin the base
        // sets for the rating bar.
        super.render(review, bookFactory)
        // A type 4 review without text only shows the rating bar, so shift it to the right
        if (review?.type == 4 && review.content.isNullOrEmpty()) {
            (mRatingBar.layoutParams as ViewGroup.MarginLayoutParams).leftMargin = UIUtil.dpToPx(76)
        }
    }

    /**
     * Each branch fills the local palette, and the apply block below pushes it to the views. An
     * unknown theme id falls back to the white palette. qrMiddleColor is set only in the black
     * branch and stays 0 otherwise. Example: for black, content, QR middle and QR end colors all
     * resolve to share_picture_content_on_black.
     */
    override fun setThemeId(@IdRes themeId: Int) {
        super.setThemeId(themeId)
        // 0 is the starting value for every color, and it is also a fully transparent color int.
        // It survives only where a branch does not assign the variable.
        var quoteIconColor = 0
        var themeColor = 0
        var timeTextColor = 0
        var refReviewAuthorColor = 0
        var bookInfoAuthorColor = 0
        var quoteTextColor = 0
        var qrMiddleColor = 0
        var bookInfoThemeColor = 0
        var contentColor = 0
        var appNameColor = 0
        var qRCodeThemeColor = 0
        var qRCodeEndColor = 0
        when (themeId) {
            // On white, the QR theme, QR end and book-info theme colors all reuse themeColor.
            R.id.share_picture_color_white -> {
                themeColor = ContextCompat.getColor(context, R.color.share_picture_theme_color_on_white)
                contentColor = ContextCompat.getColor(context, R.color.share_picture_content_on_white)
                appNameColor = ContextCompat.getColor(context, R.color.share_picture_app_name_on_white)
                qRCodeThemeColor = themeColor
                qRCodeEndColor = themeColor
                bookInfoThemeColor = qRCodeThemeColor
                quoteIconColor = ContextCompat.getColor(context, R.color.share_picture_style_03_quote_icon_on_white)
                quoteTextColor = ContextCompat.getColor(context, R.color.share_picture_review_style_01_quote_text_on_white)
                timeTextColor = ContextCompat.getColor(context, R.color.share_picture_review_style_03_time_text_on_white)
                refReviewAuthorColor = ContextCompat.getColor(context, R.color.share_picture_ref_review_author_on_white)
                bookInfoAuthorColor = ContextCompat.getColor(context, R.color.share_picture_review_book_info_author_on_white)
            }
            // On black, the QR code uses the selector color as its theme, and the content color
            // fills both its middle and end.
            R.id.share_picture_color_black -> {
                themeColor = ContextCompat.getColor(context, R.color.share_picture_theme_color_on_black)
                appNameColor = ContextCompat.getColor(context, R.color.share_picture_app_name_on_black)
                quoteIconColor = ContextCompat.getColor(context, R.color.share_picture_style_03_quote_icon_on_black)
                quoteTextColor = ContextCompat.getColor(context, R.color.share_picture_review_style_01_quote_text_on_black)
                timeTextColor = ContextCompat.getColor(context, R.color.share_picture_review_style_03_time_text_on_black)
                bookInfoThemeColor = themeColor
                qRCodeThemeColor = ContextCompat.getColor(context, R.color.share_picture_selector_color_on_black)
                qrMiddleColor = ContextCompat.getColor(context, R.color.share_picture_content_on_black)
                contentColor = qrMiddleColor
                qRCodeEndColor = qrMiddleColor
                refReviewAuthorColor = ContextCompat.getColor(context, R.color.share_picture_ref_review_author_on_black)
                bookInfoAuthorColor = ContextCompat.getColor(context, R.color.share_picture_review_book_info_author_on_black)
            }
            // On pink, the book-info theme follows the quote text color rather than themeColor.
            R.id.share_picture_color_pink -> {
                themeColor = ContextCompat.getColor(context, R.color.share_picture_theme_color_on_pink)
                contentColor = ContextCompat.getColor(context, R.color.share_picture_content_on_pink)
                appNameColor = ContextCompat.getColor(context, R.color.share_picture_app_name_on_pink)
                qRCodeThemeColor = themeColor
                qRCodeEndColor = themeColor
                quoteIconColor = ContextCompat.getColor(context, R.color.share_picture_style_03_quote_icon_on_pink)
                quoteTextColor = ContextCompat.getColor(context, R.color.share_picture_review_style_01_quote_text_on_pink)
                bookInfoThemeColor = quoteTextColor
                timeTextColor = ContextCompat.getColor(context, R.color.share_picture_review_style_03_time_text_on_pink)
                refReviewAuthorColor = ContextCompat.getColor(context, R.color.share_picture_ref_review_author_on_pink)
                bookInfoAuthorColor = ContextCompat.getColor(context, R.color.share_picture_review_book_info_author_on_pink)
            }
            else -> {
                // The same as the white branch, so any theme id outside these three renders with
                // the white palette.
                themeColor = ContextCompat.getColor(context, R.color.share_picture_theme_color_on_white)
                contentColor = ContextCompat.getColor(context, R.color.share_picture_content_on_white)
                appNameColor = ContextCompat.getColor(context, R.color.share_picture_app_name_on_white)
                qRCodeThemeColor = themeColor
                qRCodeEndColor = themeColor
                bookInfoThemeColor = qRCodeThemeColor
                quoteIconColor = ContextCompat.getColor(context, R.color.share_picture_style_03_quote_icon_on_white)
                quoteTextColor = ContextCompat.getColor(context, R.color.share_picture_review_style_01_quote_text_on_white)
                timeTextColor = ContextCompat.getColor(context, R.color.share_picture_review_style_03_time_text_on_white)
                refReviewAuthorColor = ContextCompat.getColor(context, R.color.share_picture_ref_review_author_on_white)
                bookInfoAuthorColor = ContextCompat.getColor(context, R.color.share_picture_review_book_info_author_on_white)
            }
        }
        //文案颜色
        mAuthorView.setTextColor(themeColor)
        mTimeView.setTextColor(timeTextColor)
        mTitleView.setFontColor(contentColor)
        mContentView.setFontColor(contentColor)
        mAppNameView.setTextColor(appNameColor)
        mQuoteView.setFontColor(quoteTextColor)
        //图片颜色
        UIUtil.DrawableTools.setDrawableTintColor(mQuoteImageView.drawable, quoteIconColor)
        // This hands all three QR colors to the base class, including qrMiddleColor, which is 0
        // unless the theme is black.
        setQRCodeThemeColor(qRCodeThemeColor, qrMiddleColor, qRCodeEndColor)
        mRefReviewAuthorTextView.setTextColor(refReviewAuthorColor)
        // The rating bar inside the referenced review gets themeColor passed through setColorAlpha
        // with a 0.9 factor, for every theme.
        mRefReviewAuthorTextView.setRatingBarThemeColor(UIUtil.ColorUtil.setColorAlpha(themeColor, 0.9f))
        mRefReviewContentView.setFontColor(quoteTextColor)
        mBookInfoView.setTheme(bookInfoThemeColor, bookInfoAuthorColor)
        // The wave line uses the book-info author color, not the theme color, so it matches the
        // author text beside the book info.
        mQRCodeWaveView.setColor(bookInfoAuthorColor)
        // Only pink gets the 0.9 alpha version of themeColor on the main rating bar; white, black
        // and unknown ids use themeColor unchanged.
        setRatingBarThemeColor(if (themeId == R.id.share_picture_color_pink) UIUtil.ColorUtil.setColorAlpha(themeColor, 0.9f) else themeColor)
    }

    override fun updateChildViewStyle() {
        when {
            // If any one of the three is visible or invisible (anything other than GONE), the
            // container stays visible.
            mRefReviewContainer.visibility == View.GONE && mQuoteView.visibility == View.GONE && mBookInfoView.visibility == View.GONE -> {
                mContainerView.visibility = View.GONE
            }
            else -> {
                mContainerView.visibility = View.VISIBLE
            }
        }

        //没有引用、引文时候，根据设计 bookInfo 图片需要距离文字间距增大 3 dp
        if (mRefReviewContainer.visibility == View.GONE && mQuoteView.visibility == View.GONE) {
            (mBookInfoView.layoutParams as ViewGroup.MarginLayoutParams).topMargin = UIUtil.dpToPx(3)
        }

        // A null mQRCodeView counts as not visible, so the wave line is hidden along with the QR
        // code.
        mQRCodeWaveView.visibility = if (mQRCodeView?.visibility == View.VISIBLE) View.VISIBLE else View.GONE
    }
}
