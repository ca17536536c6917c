/*
 * Renders the first share-picture review style: a theme id selects a colour palette, which is
 * pushed into the child views inherited from AbsSharePictureReviewStyleView and into the three
 * views bound here. setThemeId runs the base implementation first and only then calls its own
 * setters, so colours chosen here replace any the base set earlier on the same views.
 * updateChildViewStyle decides the container, margin and QR-wave layout from the current
 * visibility of inherited views. Its result is only consistent after those visibilities have been
 * set for the content being shown.
 */
package com.tencent.calvaza.review.sharepicture

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.ui.base.bindView
import com.tencent.calvaza.util.UIUtil

class SharePictureReviewStyle1View @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : AbsSharePictureReviewStyleView(context, attrs, defStyleAttr) {
    /**
     * Bound by view id through the bindView delegate; its visibility is decided entirely by
     * updateChildViewStyle.
     */
    private val mContainerView: View by bindView(R.id.abs_and_from_book_container)
    /**
     * Its drawable is re-tinted with the theme colour on every setThemeId call.
     */
    private val mQuoteImageView: ImageView by bindView(R.id.share_picture_quote_icon)
    /**
     * Coloured with the book-info hint colour and shown only while mQRCodeView is VISIBLE.
     */
    private val mQRCodeWaveView: WaveView by bindView(R.id.share_review_style_1_qrcode_wave_view)

    /**
     * Maps a theme id to a palette and applies it. Ids other than black, pink and white reach the
     * else branch, which repeats the white branch value for value, so unknown ids render as white.
     */
    override fun setThemeId(id: Int) {
        super.setThemeId(id)

        // Kotlin rejects the code unless each val below is assigned in every branch of the when,
        // so a new colour needs a value in all four branches.
        val correctThemeColor: Int
        val timeThemeColor: Int
        val fontOnBackgroundColor: Int
        val appNameColor: Int
        val quoteThemeColor: Int
        val selectorThemeColor: Int
        val containerBackground: Int
        val refReviewAuthorColor: Int
        // Stays 0 unless the black branch sets it. Pink, white and the fallback pass 0 as the
        // second argument of setQRCodeThemeColor.
        var bookInfoSuggestShowMask = 0
        val bookInfoSuggestHotColor: Int
        val bookInfoSuggestHintColor: Int

        when (id) {
            com.tencent.calvaza.ui.R.id.share_picture_color_black -> {
                correctThemeColor = ContextCompat.getColor(context,
                        R.color.share_picture_theme_color_on_black)

                fontOnBackgroundColor = ContextCompat.getColor(context,
                        R.color.share_picture_content_on_black)
                quoteThemeColor = ContextCompat.getColor(context,
                        R.color.share_picture_review_style_01_quote_text_on_black)
                timeThemeColor = ContextCompat.getColor(context,
                        R.color.share_picture_review_style_01_time_text_on_black)
                selectorThemeColor = ContextCompat.getColor(context,
                        R.color.share_picture_selector_color_on_black)
                appNameColor = ContextCompat.getColor(context,
                        R.color.share_picture_app_name_on_black)

                // On black the container colour reuses the content text colour, whereas the other
                // palettes reuse correctThemeColor.
                containerBackground = fontOnBackgroundColor
                refReviewAuthorColor = ContextCompat.getColor(context,
                        R.color.share_picture_ref_review_author_on_black)
                bookInfoSuggestHintColor = ContextCompat.getColor(context,
                        R.color.share_picture_review_book_info_author_on_black)

                bookInfoSuggestShowMask = fontOnBackgroundColor

                // Black and white use the theme colour for the highlighted book-info text; the
                // pink branch uses quoteThemeColor instead.
                bookInfoSuggestHotColor = correctThemeColor
            }

            com.tencent.calvaza.ui.R.id.share_picture_color_pink -> {
                correctThemeColor = ContextCompat.getColor(context,
                        R.color.share_picture_theme_color_on_pink)

                fontOnBackgroundColor =  ContextCompat.getColor(context,
                        R.color.share_picture_content_on_pink)
                quoteThemeColor =  ContextCompat.getColor(context,
                        R.color.share_picture_review_style_01_quote_text_on_pink)
                timeThemeColor =  ContextCompat.getColor(context,
                        R.color.share_picture_review_style_01_time_text_on_pink)
                // Pink and white take the selector colour from the theme colour, where black reads
                // a dedicated resource.
                selectorThemeColor =  correctThemeColor
                appNameColor = ContextCompat.getColor(context,
                        R.color.share_picture_app_name_on_pink)

                containerBackground = correctThemeColor
                refReviewAuthorColor =  ContextCompat.getColor(context,
                        R.color.share_picture_ref_review_author_on_pink)
                bookInfoSuggestHotColor = quoteThemeColor
                bookInfoSuggestHintColor = ContextCompat.getColor(context,
                        R.color.share_picture_review_book_info_author_on_pink)
            }

            com.tencent.calvaza.ui.R.id.share_picture_color_white -> {
                 correctThemeColor = ContextCompat.getColor(context,
                        R.color.share_picture_theme_color_on_white)

                 fontOnBackgroundColor = ContextCompat.getColor(context,
                        R.color.share_picture_content_on_white)
                 quoteThemeColor = ContextCompat.getColor(context,
                        R.color.share_picture_review_style_01_quote_text_on_white)
                 timeThemeColor = ContextCompat.getColor(context,
                        R.color.share_picture_review_style_01_time_text_on_white)
                 selectorThemeColor = correctThemeColor
                 appNameColor = ContextCompat.getColor(context,
                        R.color.share_picture_app_name_on_white)

                 containerBackground = correctThemeColor
                 refReviewAuthorColor = ContextCompat.getColor(context,
                        R.color.share_picture_ref_review_author_on_white)
                 bookInfoSuggestHintColor = ContextCompat.getColor(context,
                        R.color.share_picture_review_book_info_author_on_white)

                bookInfoSuggestHotColor = correctThemeColor
            }

            else -> {
                // Fallback for unknown ids: identical to the white branch, so any change to the
                // white palette has to be repeated here.
                correctThemeColor = ContextCompat.getColor(context,
                        R.color.share_picture_theme_color_on_white)

                fontOnBackgroundColor = ContextCompat.getColor(context,
                        R.color.share_picture_content_on_white)
                quoteThemeColor = ContextCompat.getColor(context,
                        R.color.share_picture_review_style_01_quote_text_on_white)
                timeThemeColor = ContextCompat.getColor(context,
                        R.color.share_picture_review_style_01_time_text_on_white)
                selectorThemeColor = correctThemeColor
                appNameColor = ContextCompat.getColor(context,
                        R.color.share_picture_app_name_on_white)

                containerBackground = correctThemeColor
                refReviewAuthorColor = ContextCompat.getColor(context,
                        R.color.share_picture_ref_review_author_on_white)
                bookInfoSuggestHintColor = ContextCompat.getColor(context,
                        R.color.share_picture_review_book_info_author_on_white)

                bookInfoSuggestHotColor = correctThemeColor
            }
        }

        // The setters run only after the when has fixed every colour, so every view gets colours
        // from a single theme.
        mAuthorView.setTextColor(correctThemeColor)
        mTimeView.setTextColor(timeThemeColor)
        mTitleView.setFontColor(fontOnBackgroundColor)
        mContentView.setFontColor(fontOnBackgroundColor)
        mQuoteView.setFontColor(quoteThemeColor)
        mAppNameView.setTextColor(appNameColor)
        UIUtil.DrawableTools.setDrawableTintColor(mQuoteImageView.drawable, correctThemeColor)
        // Argument order: selector colour, then the show mask (0 except on black), then the
        // container colour.
        setQRCodeThemeColor(selectorThemeColor, bookInfoSuggestShowMask, containerBackground)
        mRefReviewAuthorTextView.setTextColor(refReviewAuthorColor)
        // The referenced review's rating bar gets the theme colour passed through setColorAlpha
        // with factor 0.9, while the view's own rating bar at the end gets the unmodified theme
        // colour.
        mRefReviewAuthorTextView.setRatingBarThemeColor(UIUtil.ColorUtil.setColorAlpha(correctThemeColor, 0.9f))
        mRefReviewContentView.setFontColor(quoteThemeColor)
        mBookInfoView.setTheme(bookInfoSuggestHotColor, bookInfoSuggestHintColor)

        // The QR wave reuses the book-info hint colour rather than a colour of its own.
        mQRCodeWaveView.setColor(bookInfoSuggestHintColor)
        setRatingBarThemeColor(correctThemeColor)
    }

    /**
     * Only View.GONE counts as absent here, so an INVISIBLE referenced review, quote or book-info
     * view still keeps the container visible.
     */
    override fun updateChildViewStyle() {
        mContainerView.visibility = if ((mRefReviewContainer.visibility == View.GONE)
                && (mQuoteView.visibility == View.GONE)
                && (mBookInfoView.visibility == View.GONE)) View.GONE else View.VISIBLE

        // With neither the referenced review nor the quote shown, the book info heads the block,
        // so its top margin is cleared. The margin is never restored here if either reappears, and
        // the cast throws ClassCastException unless the layout params are MarginLayoutParams.
        if (mRefReviewContainer.visibility == View.GONE && mQuoteView.visibility == View.GONE) {
            (mBookInfoView.layoutParams as ViewGroup.MarginLayoutParams).topMargin = 0
        }
        // A null mQRCodeView fails the safe-call comparison, so it hides the wave, and so does an
        // INVISIBLE one; only an exact VISIBLE shows it.
        mQRCodeWaveView.visibility = if (mQRCodeView?.visibility == View.VISIBLE) View.VISIBLE else View.GONE
    }

}
