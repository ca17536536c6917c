/*
 * Lays out a share-picture style with wave decorations and a border, and can stretch its first
 * child to fill the view's height. setThemeId lets the base class handle the id, then picks a
 * color set for it. It pushes those colors to the inherited title, author, content, app name and
 * picture-author views, to every WaveView found by a recursive walk, to the border's background
 * tint, and to the QR code through setQRCodeThemeColor. setFillViewport toggles a spacer view and
 * requests layout. onMeasure then gives the first child a second measuring pass when filling is
 * on.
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

class SharePictureReaderStyle0View @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : AbsSharePictureReaderStyleView(context, attrs, defStyleAttr) {

    /**
     * When true, onMeasure grows the first child to this view's measured height. It starts false.
     */
    private var mFillViewport: Boolean = false

    private val mBorderView: View by bindView(R.id.share_picture_style_0_border_view)

    /**
     * Walks descendants depth first. A WaveView is colored and its own children are not visited.
     * Any other ViewGroup is searched recursively, and plain views are skipped.
     */
    private fun setWaveViewsColor(layout: ViewGroup, color: Int) {
        for (index in 0 until layout.childCount) {
            val childView = layout.getChildAt(index)
            if (childView is WaveView) {
                childView.setColor(color)
            } else if (childView is ViewGroup) {
                setWaveViewsColor(childView, color)
            }
        }
    }

    /**
     * The normal measure runs first. The child is measured again only when filling is on, the
     * height spec is bounded and the first child came out shorter than this view.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (!mFillViewport) {
            return
        }

        val heightMode = View.MeasureSpec.getMode(heightMeasureSpec)
        // With an UNSPECIFIED height there is no height to fill, so the first pass stands.
        if (heightMode == View.MeasureSpec.UNSPECIFIED) {
            return
        }
        if (childCount > 0) {
            val child = getChildAt(0)
            val height = measuredHeight
            if (child.measuredHeight < height) {
                // The first child must use LinearLayout.LayoutParams, or this cast throws.
                val lp = child.layoutParams as LinearLayout.LayoutParams
                val childWidthMeasureSpec: Int
                val hPadding: Int
                // From target SDK M on, the child's margins are subtracted as well as this view's
                // padding. Take a measured height of 1000, padding of 20 top and bottom, and
                // margins of 10 top and bottom: the child gets an exact height of 940. Below M the
                // margins are ignored and it gets 960.
                if (context.applicationInfo.targetSdkVersion >= Build.VERSION_CODES.M) {
                    hPadding = paddingLeft + paddingRight + lp.leftMargin + lp.rightMargin
                    val vPadding = paddingTop + paddingBottom + lp.topMargin + lp.bottomMargin
                    // The width follows the parent spec, less horizontal padding and margins, and
                    // the child's own width param. Only the height is forced to EXACTLY.
                    childWidthMeasureSpec = ViewGroup.getChildMeasureSpec(widthMeasureSpec, hPadding, lp.width)
                    val childHeightMeasureSpec = View.MeasureSpec.makeMeasureSpec(height - vPadding, View.MeasureSpec.EXACTLY)
                    child.measure(childWidthMeasureSpec, childHeightMeasureSpec)
                } else {
                    hPadding = paddingLeft + paddingRight
                    val vPadding = paddingTop + paddingBottom
                    childWidthMeasureSpec = ViewGroup.getChildMeasureSpec(widthMeasureSpec, hPadding, lp.width)
                    val childHeightMeasureSpec = View.MeasureSpec.makeMeasureSpec(height - vPadding, View.MeasureSpec.EXACTLY)
                    child.measure(childWidthMeasureSpec, childHeightMeasureSpec)
                }
            }
        }
    }

    /**
     * Does nothing when the value is unchanged. The layout must contain fill_viewport_space,
     * because the lookup is force-unwrapped. requestLayout makes onMeasure run again with the new
     * flag.
     */
    fun setFillViewport(fillViewport: Boolean) {
        if (fillViewport != mFillViewport) {
            mFillViewport = fillViewport
            findViewById<View>(R.id.fill_viewport_space)!!.visibility = if (fillViewport) View.VISIBLE else View.GONE
            requestLayout()
        }
    }

    /**
     * Base handling runs first, then all colors are resolved before any is applied. Unknown theme
     * ids fall to the else branch, which uses the same colors as the white theme.
     */
    override fun setThemeId(themeId: Int) {
        super.setThemeId(themeId)
        var themeColor = 0
        var contentColor = 0
        var appNameColor = 0
        var waveColor = 0
        var selectorColor = 0
        var bgQrColor = 0
        var qrThemeColor = 0
        var pictureAuthorColor = 0
        when (themeId) {
            com.tencent.calvaza.ui.R.id.share_picture_color_black -> {
                themeColor = ContextCompat.getColor(context, R.color.share_picture_theme_color_on_black)
                contentColor = ContextCompat.getColor(context, R.color.share_picture_content_on_black)
                appNameColor = ContextCompat.getColor(context, R.color.share_picture_app_name_on_black)
                waveColor = ContextCompat.getColor(context, R.color.share_picture_wave_on_black)
                selectorColor = ContextCompat.getColor(context, R.color.share_picture_selector_color_on_black)
                pictureAuthorColor = ContextCompat.getColor(context, R.color.share_picture_reader_style_01_picture_author_color_on_black)
                // Only the black theme sets a QR background color. In pink and white, bgQrColor
                // stays 0, and the QR theme color is the theme color rather than the content color
                // used here.
                bgQrColor = contentColor
                qrThemeColor = contentColor
            }
            com.tencent.calvaza.ui.R.id.share_picture_color_pink -> {
                themeColor = ContextCompat.getColor(context, R.color.share_picture_theme_color_on_pink)
                contentColor = ContextCompat.getColor(context, R.color.share_picture_content_on_pink)
                appNameColor = ContextCompat.getColor(context, R.color.share_picture_app_name_on_pink)
                waveColor = ContextCompat.getColor(context, R.color.share_picture_wave_on_pink)
                selectorColor = themeColor
                qrThemeColor = themeColor
                pictureAuthorColor = ContextCompat.getColor(context, R.color.share_picture_reader_style_01_picture_author_color_on_pink)
            }
            com.tencent.calvaza.ui.R.id.share_picture_color_white -> {
                themeColor = ContextCompat.getColor(context, R.color.share_picture_theme_color_on_white)
                contentColor = ContextCompat.getColor(context, R.color.share_picture_content_on_white)
                appNameColor = ContextCompat.getColor(context, R.color.share_picture_app_name_on_white)
                waveColor = ContextCompat.getColor(context, R.color.share_picture_wave_on_white)
                selectorColor = themeColor
                qrThemeColor = themeColor
                pictureAuthorColor = ContextCompat.getColor(context, R.color.share_picture_reader_style_01_picture_author_color_on_white)
            }
            else -> {
                themeColor = ContextCompat.getColor(context, R.color.share_picture_theme_color_on_white)
                contentColor = ContextCompat.getColor(context, R.color.share_picture_content_on_white)
                appNameColor = ContextCompat.getColor(context, R.color.share_picture_app_name_on_white)
                waveColor = ContextCompat.getColor(context, R.color.share_picture_wave_on_white)
                selectorColor = themeColor
                qrThemeColor = themeColor
                pictureAuthorColor = ContextCompat.getColor(context, R.color.share_picture_reader_style_01_picture_author_color_on_white)
            }
        }

        mBookTitleView.setTextColor(themeColor)
        mBookAuthorView.setTextColor(themeColor)
        mContentView.setFontColor(contentColor)
        mAppNameView.setTextColor(appNameColor)
        // Wave views take the theme color. waveColor only tints the border's background.
        setWaveViewsColor(this, themeColor)
        UIUtil.DrawableTools.setDrawableTintColor(mBorderView.background, waveColor)
        // The arguments are selector color, QR background and QR theme color, in that order.
        setQRCodeThemeColor(selectorColor, bgQrColor, qrThemeColor)
        mPictureAuthorView.setTextColor(pictureAuthorColor)
    }
}
