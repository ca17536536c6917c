/*
 * Draws the first review share-picture style. setThemeId maps a theme id to a set of colors and
 * pushes them into the inherited author, time, title, content, quote, referenced-review and
 * book-info views, the top wave, the border tint, the QR area and the rating bar. setFillViewport
 * toggles a spacer view and, with onMeasure, stretches the first child to the full measured height
 * when that child is shorter. updateChildViewStyle hides the top wave when none of the views it
 * checks is showing, and zeroes the book info's top margin when the views above it are gone.
 */
package com.tencent.calvaza.review.sharepicture

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.ui.base.bindView
import com.tencent.calvaza.util.UIUtil

class SharePictureReviewStyle0View @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyle: Int = 0)
    : AbsSharePictureReviewStyleView(context, attrs, defStyle) {
    private val mTopWaveView: WaveView by bindView(R.id.share_review_style_0_wave_top)
    private val mBorderView: View by bindView(R.id.share_picture_style_0_border_view)

    /**
     * Last value given to setFillViewport. onMeasure stretches the first child only while this is
     * true, and setFillViewport does nothing when the value is unchanged.
     */
    private var mFillViewport: Boolean = false

    override fun setThemeId(themeId: Int) {
        super.setThemeId(themeId)

        val themeColor: Int
        val timeColor: Int
        val fontColor: Int
        val appNameColor: Int
        val contentColor: Int
        val qrBgThemeColor: Int
        val initialCircleColor: Int
        val waveColor: Int
        val quoteTextViewFontColor: Int
        val refReviewAuthorColor: Int
        val bookInfoAuthorColor: Int

        var bookInfoThemeColor: Int

        // The white and else branches match, so unknown theme ids fall back to white. Pink is the
        // only theme whose book info uses the quote text color. Black is the only one that uses
        // the font color for content and the QR background and the selector color for the initial
        // circle.
        when (themeId) {
            com.tencent.calvaza.ui.R.id.share_picture_color_white -> {
                themeColor = ContextCompat.getColor(context, R.color.share_picture_theme_color_on_white)
                timeColor = ContextCompat.getColor(context, R.color.share_picture_review_style_01_time_text_on_white)
                fontColor = ContextCompat.getColor(context, R.color.share_picture_content_on_white)
                appNameColor = ContextCompat.getColor(context, R.color.share_picture_app_name_on_white)
                waveColor = ContextCompat.getColor(context, R.color.share_picture_wave_on_white)
                quoteTextViewFontColor = ContextCompat.getColor(context, R.color.share_picture_review_style_01_quote_text_on_white)
                refReviewAuthorColor = ContextCompat.getColor(context, R.color.share_picture_ref_review_author_on_white)
                bookInfoAuthorColor = ContextCompat.getColor(context, R.color.share_picture_review_book_info_author_on_white)

                contentColor = themeColor
                qrBgThemeColor = 0
                initialCircleColor = contentColor
                bookInfoThemeColor = themeColor
            }
            com.tencent.calvaza.ui.R.id.share_picture_color_pink -> {
                themeColor = ContextCompat.getColor(context, R.color.share_picture_theme_color_on_pink)
                timeColor = ContextCompat.getColor(context, R.color.share_picture_review_style_01_time_text_on_pink)
                fontColor = ContextCompat.getColor(context, R.color.share_picture_content_on_pink)
                appNameColor = ContextCompat.getColor(context, R.color.share_picture_app_name_on_pink)
                waveColor = ContextCompat.getColor(context, R.color.share_picture_wave_on_pink)
                quoteTextViewFontColor = ContextCompat.getColor(context, R.color.share_picture_review_style_01_quote_text_on_pink)
                refReviewAuthorColor = ContextCompat.getColor(context, R.color.share_picture_ref_review_author_on_pink)
                bookInfoAuthorColor = ContextCompat.getColor(context, R.color.share_picture_review_book_info_author_on_pink)

                contentColor = themeColor
                qrBgThemeColor = 0
                initialCircleColor = contentColor
                bookInfoThemeColor = quoteTextViewFontColor
            }
            com.tencent.calvaza.ui.R.id.share_picture_color_black -> {
                themeColor = ContextCompat.getColor(context, R.color.share_picture_theme_color_on_black)
                timeColor = ContextCompat.getColor(context, R.color.share_picture_review_style_01_time_text_on_black)
                fontColor = ContextCompat.getColor(context, R.color.share_picture_content_on_black)
                appNameColor = ContextCompat.getColor(context, R.color.share_picture_app_name_on_black)
                waveColor = ContextCompat.getColor(context, R.color.share_picture_wave_on_black)
                quoteTextViewFontColor = ContextCompat.getColor(context, R.color.share_picture_review_style_01_quote_text_on_black)
                refReviewAuthorColor = ContextCompat.getColor(context, R.color.share_picture_ref_review_author_on_black)
                bookInfoAuthorColor = ContextCompat.getColor(context, R.color.share_picture_review_book_info_author_on_black)

                contentColor = fontColor
                qrBgThemeColor = contentColor
                initialCircleColor = ContextCompat.getColor(context, R.color.share_picture_selector_color_on_black)
                bookInfoThemeColor = themeColor
            }
            else -> {
                themeColor = ContextCompat.getColor(context, R.color.share_picture_theme_color_on_white)
                timeColor = ContextCompat.getColor(context, R.color.share_picture_review_style_01_time_text_on_white)
                fontColor = ContextCompat.getColor(context, R.color.share_picture_content_on_white)
                appNameColor = ContextCompat.getColor(context, R.color.share_picture_app_name_on_white)
                waveColor = ContextCompat.getColor(context, R.color.share_picture_wave_on_white)
                quoteTextViewFontColor = ContextCompat.getColor(context, R.color.share_picture_review_style_01_quote_text_on_white)
                refReviewAuthorColor = ContextCompat.getColor(context, R.color.share_picture_ref_review_author_on_white)
                bookInfoAuthorColor = ContextCompat.getColor(context, R.color.share_picture_review_book_info_author_on_white)


                contentColor = themeColor
                qrBgThemeColor = 0
                initialCircleColor = contentColor
                bookInfoThemeColor = themeColor
            }
        }

        // All colors are applied after super.setThemeId, so they override anything the base class
        // set on the same views.
        mAuthorView.setTextColor(themeColor)
        mTimeView.setTextColor(timeColor)
        mTitleView.setFontColor(fontColor)
        mContentView.setFontColor(fontColor)
        mQuoteView.setFontColor(quoteTextViewFontColor)
        mAppNameView.setTextColor(appNameColor)
        mTopWaveView.setColor(waveColor)
        UIUtil.DrawableTools.setDrawableTintColor(mBorderView.background, themeColor)
        setQRCodeThemeColor(initialCircleColor, qrBgThemeColor, contentColor)

        mRefReviewAuthorTextView.setTextColor(refReviewAuthorColor)
        // The referenced review's stars use the theme color passed through setColorAlpha with 0.9.
        // That view re-renders its text at once if it already holds a review.
        mRefReviewAuthorTextView.setRatingBarThemeColor(UIUtil.ColorUtil.setColorAlpha(themeColor, 0.9f))
        mRefReviewContentView.setFontColor(quoteTextViewFontColor)
        mBookInfoView.setTheme(bookInfoThemeColor, bookInfoAuthorColor)
        // This is this view's own inherited setRatingBarThemeColor, separate from the
        // referenced-review author view's call above.
        setRatingBarThemeColor(themeColor)
    }

    fun setFillViewport(fillViewport: Boolean) {
        if (fillViewport == mFillViewport) {
            return
        }

        mFillViewport = fillViewport

        val space = findViewById<View>(R.id.fill_viewport_space)
        // The spacer must exist in the inflated layout, because the non-null assertion throws if
        // it does not. It is shown only while filling the viewport.
        space!!.visibility = if (fillViewport) View.VISIBLE else View.GONE

        // A new layout pass lets onMeasure apply or drop the stretch under the new flag.
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (!mFillViewport) {
            return
        }
        // With an unspecified height there is no bound to stretch to, so the child keeps its
        // natural size.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            return
        }

        // stretch the first child to the measured height when it is shorter
        if (childCount > 0) {
            val child = getChildAt(0)
            val height = measuredHeight
            // Only a shorter child is measured again; a taller one keeps its height. Example:
            // measuredHeight 1000, padding 20 top and 20 bottom, child margins 10 and 10, child
            // measured at 800. Targets at M or above then get an exact height of 1000-60=940, and
            // older targets get 1000-40=960.
            if (child.measuredHeight < height) {
                // The first child must carry LinearLayout.LayoutParams, because any other kind
                // makes this cast throw.
                val lp = child.layoutParams as LinearLayout.LayoutParams

                val childWidthMeasureSpec: Int
                val childHeightMeasureSpec: Int
                // Only targets at M or above subtract the child's margins, for both width and
                // height; older targets subtract padding alone.
                if (context.applicationInfo.targetSdkVersion >= Build.VERSION_CODES.M) {
                    childWidthMeasureSpec = getChildMeasureSpec(widthMeasureSpec,
                            paddingLeft + paddingRight + lp.leftMargin + lp.rightMargin,
                            lp.width)

                    val verticalPadding = paddingTop + paddingBottom +
                            lp.topMargin + lp.bottomMargin
                    childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(height - verticalPadding,
                            MeasureSpec.EXACTLY)
                } else {
                    childWidthMeasureSpec = getChildMeasureSpec(widthMeasureSpec,
                            paddingLeft + paddingRight,
                            lp.width)

                    val verticalPadding = paddingTop + paddingBottom
                    childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(height - verticalPadding,
                            MeasureSpec.EXACTLY)
                }
                child.measure(childWidthMeasureSpec, childHeightMeasureSpec)
            }
        }
    }

    override fun updateChildViewStyle() {
        // The wave stays visible if any one of the referenced-review container, the quote or the
        // book info is showing.
        if (mRefReviewContainer.visibility == View.GONE && mQuoteView.visibility == View.GONE && mBookInfoView.visibility == View.GONE) {
            mTopWaveView.visibility = View.GONE

        } else {
            mTopWaveView.visibility = View.VISIBLE
        }

        // When neither the referenced review nor the quote is showing, the book info's top margin
        // is set to 0 by editing its existing layout params in place.
        if (mRefReviewContainer.visibility == View.GONE && mQuoteView.visibility == View.GONE) {
            val lp = mBookInfoView.layoutParams as ViewGroup.MarginLayoutParams
            lp.topMargin = 0
        }

    }


}
