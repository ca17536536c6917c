/*
 * Renders the second share-picture review style: a theme id selects colours for the header
 * container, the wave views, the whole view background and the inherited text and rating views.
 * setThemeId calls the base implementation first and then applies its own colours on top. Unlike
 * the first style, author text and rating bars take a separate authorThemeColor.
 * updateChildViewStyle hides the wave and drops the book-info top margin depending on which
 * inherited blocks are GONE. It also makes the QR wave follow the QR code's visibility.
 */
package com.tencent.calvaza.review.sharepicture

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.ui.base.bindView
import com.tencent.calvaza.util.UIUtil

class SharePictureReviewStyle2View @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : AbsSharePictureReviewStyleView(context, attrs, defStyleAttr) {
    /**
     * Its background is set from headerBackground on every theme change.
     */
    private val mHeaderContainerView: View by bindView(R.id.share_picture_style_2_header_view)
    /**
     * Bound to the same id that updateChildViewStyle looks up with findViewById, so both refer to
     * one view. Its colour is set through this property and its visibility through the lookup.
     */
    private val mWaveView: WaveView by bindView(R.id.share_review_style_2_wave_view)
    /**
     * Coloured with the book-info hint colour and shown only while mQRCodeView is VISIBLE.
     */
    private val mQRCodeWaveView: WaveView by bindView(R.id.share_review_style_2_qrcode_wave_view)

    /**
     * Ids other than black, pink and white take the else branch, which repeats the white branch
     * value for value.
     */
    override fun setThemeId(id: Int) {
        super.setThemeId(id)

        val correctThemeColor: Int
        val timeThemeColor: Int
        val fontOnBackgroundColor: Int
        val headerBackground: Int
        val selectorThemeColor: Int
        val waveColor: Int
        val appNameColor: Int
        val containerBackground: Int
        val refReviewAuthorColor: Int
        // Only the black branch replaces this 0, with correctThemeColor. The other palettes pass 0
        // as the second argument of setQRCodeThemeColor.
        var bookInfoSuggestShowMask = 0
        val bookInfoSuggestHintColor: Int
        // Kept apart from correctThemeColor so pink can colour author text and rating bars with
        // its content colour; black, white and the fallback set it equal to correctThemeColor.
        val authorThemeColor: Int
        when (id) {
            com.tencent.calvaza.ui.R.id.share_picture_color_black -> {
                headerBackground = ContextCompat.getColor(context,
                        R.color.share_picture_style_2_header_bg_on_black)
                correctThemeColor = ContextCompat.getColor(context,
                        R.color.share_picture_theme_color_on_black)
                // On black the content, time and author texts all share the theme colour, and the
                // container colour reuses the selector colour.
                fontOnBackgroundColor = correctThemeColor
                timeThemeColor = fontOnBackgroundColor
                selectorThemeColor = ContextCompat.getColor(context,
                        R.color.share_picture_selector_color_on_black)
                waveColor =  ContextCompat.getColor(context,
                        R.color.share_picture_wave_on_black)
                appNameColor =  ContextCompat.getColor(context,
                        R.color.share_picture_app_name_on_black)
                containerBackground = selectorThemeColor
                refReviewAuthorColor =  ContextCompat.getColor(context,
                        R.color.share_picture_ref_review_author_on_black)
                bookInfoSuggestHintColor = ContextCompat.getColor(context,
                        R.color.share_picture_style_2_book_info_author_on_black)

                bookInfoSuggestShowMask = correctThemeColor
                authorThemeColor = correctThemeColor
            }

            com.tencent.calvaza.ui.R.id.share_picture_color_pink -> {
                correctThemeColor = ContextCompat.getColor(context,
                        R.color.share_picture_style_2_theme_color_on_pink)
                fontOnBackgroundColor =  ContextCompat.getColor(context,
                        R.color.share_picture_style_2_content_on_pink)
                headerBackground = ContextCompat.getColor(context,
                        R.color.share_picture_style_2_header_bg_on_pink)
                waveColor =  ContextCompat.getColor(context,
                        R.color.share_picture_style_2_wave_on_pink)
                appNameColor =  ContextCompat.getColor(context,
                        R.color.share_picture_style_2_app_name_on_pink)
                selectorThemeColor =  ContextCompat.getColor(context,
                        R.color.share_picture_style_2_bg_on_white)
                refReviewAuthorColor =  ContextCompat.getColor(context,
                        R.color.share_picture_style_2_ref_review_author_on_pink)
                // Pink uses the content colour for both time and author text, while white and the
                // fallback use correctThemeColor for both.
                timeThemeColor =  fontOnBackgroundColor
                bookInfoSuggestHintColor =  ContextCompat.getColor(context,
                        R.color.share_picture_style_2_book_info_author_on_pink)

                containerBackground =  correctThemeColor
                authorThemeColor =  fontOnBackgroundColor
            }

            com.tencent.calvaza.ui.R.id.share_picture_color_white -> {
                selectorThemeColor = ContextCompat.getColor(context,
                        R.color.share_picture_style_2_bg_on_white)
                headerBackground = ContextCompat.getColor(context,
                        R.color.share_picture_style_2_header_bg_on_white)
                correctThemeColor = ContextCompat.getColor(context,
                        R.color.share_picture_theme_color_on_white)
                fontOnBackgroundColor =  ContextCompat.getColor(context,
                        R.color.share_picture_content_on_white)
                timeThemeColor = correctThemeColor
                waveColor =  ContextCompat.getColor(context,
                        R.color.share_picture_wave_on_white)
                appNameColor =  ContextCompat.getColor(context,
                        R.color.share_picture_app_name_on_white)
                containerBackground =  correctThemeColor
                refReviewAuthorColor =  ContextCompat.getColor(context,
                        R.color.share_picture_ref_review_author_on_white)
                bookInfoSuggestHintColor =  ContextCompat.getColor(context,
                        R.color.share_picture_style_2_book_info_author_on_white)

                authorThemeColor =  correctThemeColor

            }

            else -> {
                // Fallback for unknown ids: a copy of the white branch, so a change to the white
                // palette has to be repeated here.
                selectorThemeColor = ContextCompat.getColor(context,
                        R.color.share_picture_style_2_bg_on_white)
                headerBackground = ContextCompat.getColor(context,
                        R.color.share_picture_style_2_header_bg_on_white)
                correctThemeColor = ContextCompat.getColor(context,
                        R.color.share_picture_theme_color_on_white)
                fontOnBackgroundColor =  ContextCompat.getColor(context,
                        R.color.share_picture_content_on_white)
                timeThemeColor = correctThemeColor
                waveColor =  ContextCompat.getColor(context,
                        R.color.share_picture_wave_on_white)
                appNameColor =  ContextCompat.getColor(context,
                        R.color.share_picture_app_name_on_white)
                containerBackground =  correctThemeColor
                refReviewAuthorColor =  ContextCompat.getColor(context,
                        R.color.share_picture_ref_review_author_on_white)
                bookInfoSuggestHintColor =  ContextCompat.getColor(context,
                        R.color.share_picture_style_2_book_info_author_on_white)

                authorThemeColor =  correctThemeColor
            }
        }

        // Author text and both rating bars use authorThemeColor. After the when, correctThemeColor
        // is read only by the setQRCodeThemeColor call.
        mAuthorView.setTextColor(authorThemeColor)
        mTimeView.setTextColor(timeThemeColor)
        mTitleView.setFontColor(fontOnBackgroundColor)
        mContentView.setFontColor(fontOnBackgroundColor)
        mQuoteView.setFontColor(fontOnBackgroundColor)
        mAppNameView.setTextColor(appNameColor)
        mHeaderContainerView.setBackgroundColor(headerBackground)
        // The view's own background takes selectorThemeColor, so on black the same colour also
        // reaches setQRCodeThemeColor as containerBackground.
        setBackgroundColor(selectorThemeColor)
        mWaveView.setColor(waveColor)
        // The arguments differ from the style 1 view: containerBackground comes first and
        // correctThemeColor last, with the mask (0 except on black) in between.
        setQRCodeThemeColor(containerBackground, bookInfoSuggestShowMask, correctThemeColor)
        mRefReviewAuthorTextView.setTextColor(refReviewAuthorColor)
        mRefReviewAuthorTextView.setRatingBarThemeColor(UIUtil.ColorUtil.setColorAlpha(authorThemeColor, 0.9f))
        mRefReviewContentView.setFontColor(fontOnBackgroundColor)
        // The first colour is the content colour here, where the style 1 view passes a separate
        // highlight colour.
        mBookInfoView.setTheme(fontOnBackgroundColor, bookInfoSuggestHintColor)

        mQRCodeWaveView.setColor(bookInfoSuggestHintColor)
        setRatingBarThemeColor(authorThemeColor)
    }

    /**
     * Only View.GONE counts as absent, so an INVISIBLE referenced review, quote or book-info view
     * keeps the wave shown.
     */
    override fun updateChildViewStyle() {
        if ((mRefReviewContainer.visibility == View.GONE)
                && (mQuoteView.visibility == View.GONE)
                && (mBookInfoView.visibility == View.GONE)) {
            // Looks the wave up by id instead of using mWaveView; the !! throws
            // NullPointerException if no view with that id is in this hierarchy.
            findViewById<View>(R.id.share_review_style_2_wave_view)!!.visibility = View.GONE
        } else {

            findViewById<View>(R.id.share_review_style_2_wave_view)!!.visibility = View.VISIBLE
        }

        // When both the referenced review and the quote are gone, the book info comes first in the
        // block, so its top margin is dropped. The cast requires MarginLayoutParams, and the
        // margin is never restored here.
        if (mRefReviewContainer.visibility == View.GONE && mQuoteView.visibility == View.GONE) {
            (mBookInfoView.layoutParams as ViewGroup.MarginLayoutParams).topMargin = 0
        }
        // A null mQRCodeView, or an INVISIBLE one, hides the QR wave; only an exact VISIBLE shows
        // it.
        mQRCodeWaveView.visibility = if (mQRCodeView?.visibility == View.VISIBLE) View.VISIBLE else View.GONE
    }
}
