/*
 * Renders the third reader share-picture style. After inflation it gives the book title, book
 * author and picture author views one shared custom typeface. On each theme change it maps the
 * theme id to a set of colors and pushes them into the text views, the quote icon tint and the QR
 * code area. Both overrides call the base class first, so these values overwrite whatever the base
 * applied to the same views. Colors are looked up again on every setThemeId call, and nothing is
 * cached between calls.
 */
package com.tencent.calvaza.review.sharepicture

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.reader.font.FontTypeManager
import com.tencent.calvaza.reader.parser.css.CSS
import com.tencent.calvaza.ui.base.bindView
import com.tencent.calvaza.util.UIUtil

class SharePictureReaderStyle3View @JvmOverloads constructor(
        context: Context, set: AttributeSet? = null, i: Int = 0)
    : AbsSharePictureReaderStyleView(context, set, i) {
    /**
     * Large quote icon, tinted per theme in setThemeId; the tint is applied to its drawable, not
     * to the view.
     */
    private val mQuoteImageView: ImageView by bindView(R.id.share_picture_quote_icon_large)

    override fun onFinishInflate() {
        super.onFinishInflate()

        // If the typeface lookup returns null, the three views keep the typeface the layout gave
        // them; the content view is never changed here.
        FontTypeManager.getInstance().getTypeFace(CSS.FontFamily.HUA_KANG_PIAN_PIAN_TI)?.let {
            mBookTitleView.typeface = it
            mBookAuthorView.typeface = it
            mPictureAuthorView.typeface = it
        }
    }

    override fun setThemeId(themeId: Int) {
        super.setThemeId(themeId)

        var themeColor: Int
        var fontColor: Int
        var appNameColor: Int
        var quoteIconColor: Int

        val contentColor: Int
        val qrBgThemeColor: Int
        val initialCircleColor: Int
        val authorColor: Int

        // The white branch and the else branch are identical, so any theme id not listed renders
        // with the white colors.
        when (themeId) {
            com.tencent.calvaza.ui.R.id.share_picture_color_white -> {
                themeColor = ContextCompat.getColor(context, R.color.share_picture_theme_color_on_white)
                fontColor = ContextCompat.getColor(context, R.color.share_picture_content_on_white)
                appNameColor = ContextCompat.getColor(context, R.color.share_picture_app_name_on_white)
                quoteIconColor = ContextCompat.getColor(context, R.color.share_picture_style_03_quote_icon_on_white)

                // White and pink reuse the theme color for the content and the initial circle, and
                // pass 0 as the QR background value.
                contentColor = themeColor
                qrBgThemeColor = 0
                initialCircleColor = contentColor
                authorColor = ContextCompat.getColor(context, R.color.share_picture_reader_style_3_picture_author_color_on_white)
            }
            com.tencent.calvaza.ui.R.id.share_picture_color_pink -> {
                themeColor = ContextCompat.getColor(context, R.color.share_picture_theme_color_on_pink)
                fontColor = ContextCompat.getColor(context, R.color.share_picture_content_on_pink)
                appNameColor = ContextCompat.getColor(context, R.color.share_picture_app_name_on_pink)
                quoteIconColor = ContextCompat.getColor(context, R.color.share_picture_style_03_quote_icon_on_pink)

                contentColor = themeColor
                qrBgThemeColor = 0
                initialCircleColor = contentColor
                authorColor = ContextCompat.getColor(context, R.color.share_picture_reader_style_3_picture_author_color_on_pink)
            }
            com.tencent.calvaza.ui.R.id.share_picture_color_black -> {
                themeColor = ContextCompat.getColor(context, R.color.share_picture_theme_color_on_black)
                fontColor = ContextCompat.getColor(context, R.color.share_picture_content_on_black)
                appNameColor = ContextCompat.getColor(context, R.color.share_picture_app_name_on_black)
                quoteIconColor = ContextCompat.getColor(context, R.color.share_picture_style_03_quote_icon_on_black)

                // Black differs in three ways: the content color and the QR background take the
                // font color instead of the theme color, and the initial circle uses the selector
                // color.
                contentColor = fontColor
                qrBgThemeColor = contentColor
                initialCircleColor = ContextCompat.getColor(context, R.color.share_picture_selector_color_on_black)
                authorColor = ContextCompat.getColor(context, R.color.share_picture_reader_style_3_picture_author_color_on_black)
            }
            else -> {
                themeColor = ContextCompat.getColor(context, R.color.share_picture_theme_color_on_white)
                fontColor = ContextCompat.getColor(context, R.color.share_picture_content_on_white)
                appNameColor = ContextCompat.getColor(context, R.color.share_picture_app_name_on_white)
                quoteIconColor = ContextCompat.getColor(context, R.color.share_picture_style_03_quote_icon_on_white)

                contentColor = themeColor
                qrBgThemeColor = 0
                initialCircleColor = contentColor
                authorColor = ContextCompat.getColor(context, R.color.share_picture_reader_style_3_picture_author_color_on_white)
            }
        }

        mBookTitleView.setTextColor(themeColor)
        mBookAuthorView.setTextColor(themeColor)
        mContentView.setFontColor(fontColor)
        mAppNameView.setTextColor(appNameColor)
        UIUtil.DrawableTools.setDrawableTintColor(mQuoteImageView.drawable, quoteIconColor)
        // The arguments go in the order initial circle color, QR background, content color.
        setQRCodeThemeColor(initialCircleColor, qrBgThemeColor, contentColor)
        mPictureAuthorView.setTextColor(authorColor)
    }
}
