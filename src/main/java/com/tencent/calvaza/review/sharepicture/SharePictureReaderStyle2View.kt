/*
 * Lays out a share-picture style with a colored header block and paints the whole view's
 * background per theme. setThemeId first lets the base class handle the id. It then resolves
 * background, header, text, content, app name, picture-author and QR colors for black, pink or
 * white. These are applied to the inherited views, the header container, this view's own
 * background and the QR code. Unlike the other styles, it sets the view background itself and
 * passes the QR colors in a different order.
 */
package com.tencent.calvaza.review.sharepicture

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat

import com.tencent.calvaza.eink.R
import com.tencent.calvaza.ui.base.bindView

class SharePictureReaderStyle2View @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : AbsSharePictureReaderStyleView(context, attrs, defStyleAttr) {

    /**
     * The header container's background is recolored on each theme change.
     */
    private val mHeaderContainerView: View by bindView(R.id.share_picture_style_2_header_view)

    /**
     * Any id other than black or pink takes the else branch, which matches the white theme.
     */
    override fun setThemeId(themeId: Int) {
        super.setThemeId(themeId)
        var bgColor = 0
        var headerBgColor = 0
        var themeColor = 0
        var contentColor = 0
        var appNameColor = 0
        var bgQrColor = 0
        var qrColor = 0
        var pictureAuthorColor = 0
        when (themeId) {
            com.tencent.calvaza.ui.R.id.share_picture_color_black -> {
                // Black uses the selector color resource as the page background and again as the
                // QR color, with the theme color as the QR background. Content text matches the
                // title color.
                bgColor = ContextCompat.getColor(context, R.color.share_picture_selector_color_on_black)
                headerBgColor = ContextCompat.getColor(context, R.color.share_picture_style_2_header_bg_on_black)
                themeColor = ContextCompat.getColor(context, R.color.share_picture_theme_color_on_black)
                contentColor = themeColor
                appNameColor = ContextCompat.getColor(context, R.color.share_picture_app_name_on_black)
                bgQrColor = themeColor
                qrColor = bgColor
                pictureAuthorColor = ContextCompat.getColor(context, R.color.share_picture_reader_style_2_picture_author_color_on_black)
            }
            com.tencent.calvaza.ui.R.id.share_picture_color_pink -> {
                // Pink shares the white style-2 background but has its own header, theme and
                // app-name colors. bgQrColor stays 0 here and in white.
                bgColor = ContextCompat.getColor(context, R.color.share_picture_style_2_bg_on_white)
                headerBgColor = ContextCompat.getColor(context, R.color.share_picture_style_2_header_bg_on_pink)
                themeColor = ContextCompat.getColor(context, R.color.share_picture_style_2_theme_color_on_pink)
                contentColor = themeColor
                appNameColor = ContextCompat.getColor(context, R.color.share_picture_style_2_app_name_on_pink)
                qrColor = themeColor
                pictureAuthorColor = ContextCompat.getColor(context, R.color.share_picture_reader_style_2_picture_author_color_on_pink)
            }
            com.tencent.calvaza.ui.R.id.share_picture_color_white -> {
                bgColor = ContextCompat.getColor(context, R.color.share_picture_style_2_bg_on_white)
                headerBgColor = ContextCompat.getColor(context, R.color.share_picture_style_2_header_bg_on_white)
                themeColor = ContextCompat.getColor(context, R.color.share_picture_theme_color_on_white)
                contentColor = ContextCompat.getColor(context, R.color.share_picture_content_on_white)
                appNameColor = ContextCompat.getColor(context, R.color.share_picture_app_name_on_white)
                qrColor = themeColor
                pictureAuthorColor = ContextCompat.getColor(context, R.color.share_picture_reader_style_2_picture_author_color_on_white)
            }
            else -> {
                bgColor = ContextCompat.getColor(context, R.color.share_picture_style_2_bg_on_white)
                headerBgColor = ContextCompat.getColor(context, R.color.share_picture_style_2_header_bg_on_white)
                themeColor = ContextCompat.getColor(context, R.color.share_picture_theme_color_on_white)
                contentColor = ContextCompat.getColor(context, R.color.share_picture_content_on_white)
                appNameColor = ContextCompat.getColor(context, R.color.share_picture_app_name_on_white)
                qrColor = themeColor
                pictureAuthorColor = ContextCompat.getColor(context, R.color.share_picture_reader_style_2_picture_author_color_on_white)
            }
        }

        mBookTitleView.setTextColor(themeColor)
        mBookAuthorView.setTextColor(themeColor)
        mContentView.setFontColor(contentColor)
        mAppNameView.setTextColor(appNameColor)
        mHeaderContainerView.setBackgroundColor(headerBgColor)

        // This colors the whole view, not just the header block.
        setBackgroundColor(bgColor)
        // The QR color goes first, then the QR background, then the theme color. In the wave and
        // quote styles, these positions hold the selector color, QR background and QR theme color.
        setQRCodeThemeColor(qrColor, bgQrColor, themeColor)
        mPictureAuthorView.setTextColor(pictureAuthorColor)
    }
}
