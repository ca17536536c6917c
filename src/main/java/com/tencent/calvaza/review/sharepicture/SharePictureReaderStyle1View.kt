/*
 * Lays out a share-picture style with a quote icon and recolors it when a theme is chosen.
 * setThemeId lets the base class handle the id first. It then resolves title, content, app name,
 * picture-author and QR colors for black, pink or white, and applies them to the inherited views.
 * It also tints the quote icon and forwards the QR colors to setQRCodeThemeColor. The color rules
 * match the wave style, but there are no wave views or border.
 */
package com.tencent.calvaza.review.sharepicture

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import androidx.core.content.ContextCompat

import com.tencent.calvaza.eink.R
import com.tencent.calvaza.ui.base.bindView
import com.tencent.calvaza.util.UIUtil

class SharePictureReaderStyle1View @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : AbsSharePictureReaderStyleView(context, attrs, defStyleAttr) {

    /**
     * The icon's drawable is tinted with the theme color on every theme change.
     */
    private val mQuoteImageView: ImageView by bindView(R.id.share_picture_quote_icon)

    /**
     * Any id other than black or pink is treated as white, because the else branch repeats the
     * white colors.
     */
    override fun setThemeId(themeId: Int) {
        super.setThemeId(themeId)
        var themeColor = 0
        var contentColor = 0
        var appNameColor = 0
        var selectorColor = 0
        var bgQrColor = 0
        var qrThemeColor = 0
        var pictureAuthorColor = 0
        when (themeId) {
            com.tencent.calvaza.ui.R.id.share_picture_color_black -> {
                themeColor = ContextCompat.getColor(context, R.color.share_picture_theme_color_on_black)
                contentColor = ContextCompat.getColor(context, R.color.share_picture_content_on_black)
                appNameColor = ContextCompat.getColor(context, R.color.share_picture_app_name_on_black)
                selectorColor = ContextCompat.getColor(context, R.color.share_picture_selector_color_on_black)
                pictureAuthorColor = ContextCompat.getColor(context, R.color.share_picture_reader_style_01_picture_author_color_on_black)
                // Only black fills bgQrColor, using the content color for both the QR background
                // and the QR theme color. Pink and white leave bgQrColor at 0 and use the theme
                // color for the selector and QR theme color.
                bgQrColor = contentColor
                qrThemeColor = contentColor
            }
            com.tencent.calvaza.ui.R.id.share_picture_color_pink -> {
                themeColor = ContextCompat.getColor(context, R.color.share_picture_theme_color_on_pink)
                contentColor = ContextCompat.getColor(context, R.color.share_picture_content_on_pink)
                appNameColor = ContextCompat.getColor(context, R.color.share_picture_app_name_on_pink)
                selectorColor = themeColor
                qrThemeColor = themeColor
                pictureAuthorColor = ContextCompat.getColor(context, R.color.share_picture_reader_style_01_picture_author_color_on_pink)
            }
            com.tencent.calvaza.ui.R.id.share_picture_color_white -> {
                themeColor = ContextCompat.getColor(context, R.color.share_picture_theme_color_on_white)
                contentColor = ContextCompat.getColor(context, R.color.share_picture_content_on_white)
                appNameColor = ContextCompat.getColor(context, R.color.share_picture_app_name_on_white)
                selectorColor = themeColor
                qrThemeColor = themeColor
                pictureAuthorColor = ContextCompat.getColor(context, R.color.share_picture_reader_style_01_picture_author_color_on_white)
            }
            else -> {
                themeColor = ContextCompat.getColor(context, R.color.share_picture_theme_color_on_white)
                contentColor = ContextCompat.getColor(context, R.color.share_picture_content_on_white)
                appNameColor = ContextCompat.getColor(context, R.color.share_picture_app_name_on_white)
                selectorColor = themeColor
                qrThemeColor = themeColor
                pictureAuthorColor = ContextCompat.getColor(context, R.color.share_picture_reader_style_01_picture_author_color_on_white)
            }
        }

        mBookTitleView.setTextColor(themeColor)
        mBookAuthorView.setTextColor(themeColor)
        mContentView.setFontColor(contentColor)
        mAppNameView.setTextColor(appNameColor)
        // Tints the drawable the icon holds at this moment.
        UIUtil.DrawableTools.setDrawableTintColor(mQuoteImageView.drawable, themeColor)
        // The argument order matches the wave style: selector color, QR background, QR theme
        // color.
        setQRCodeThemeColor(selectorColor, bgQrColor, qrThemeColor)
        mPictureAuthorView.setTextColor(pictureAuthorColor)
    }
}
