/*
 * Builds a vertical two-line button: a bold, centered title with an optional icon, and a smaller
 * bold subtitle below it that is hidden when empty. Each constructor sets up the border,
 * background and both text views. render fills in the text and picks the title size, and
 * updateTheme recolors both lines and tints the icon according to style. Two values are shared:
 * the icon saved by render and the theme id saved by updateTheme. They let the style setter
 * recolor with the last theme, and let updateTheme tint whichever icon render last supplied.
 */
package com.tencent.calvaza.reader.container.pageview

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.kotlin.dimen
import com.qmuiteam.qmui.util.QMUIColorHelper
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIDrawableHelper
import com.qmuiteam.qmui.util.QMUISpanHelper
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.reader.container.themeview.ThemeWRButton
import com.tencent.calvaza.reader.theme.ThemeManager
import com.tencent.calvaza.ui._QMUILinearLayout
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.util.isLargeDevice
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.verticalPadding

class WRTwoLineButton: _QMUILinearLayout {
    private val mTitleView: WRTextView
    private val mSubTitleView: WRTextView
    /**
     * Icon from the latest render call. updateTheme tints this drawable in place, so an icon
     * passed by a later render stays untinted until updateTheme runs again.
     */
    private var mTitleIcon: Drawable? = null
    /**
     * Theme id from the most recent updateTheme. Until the first such call, a style change
     * recolors against default_white.
     */
    private var lastTheme = R.xml.default_white

    /**
     * Assigning a style recolors at once using lastTheme. Styles other than GradientBlue and
     * DarkGray leave the current colors as they are.
     */
    var style: ThemeWRButton.ThemeButtonStyle = ThemeWRButton.ThemeButtonStyle.DarkGray
        set(value) {
            field = value
            updateTheme(lastTheme)
        }

    /**
     * Returns text unchanged when icon is null. Otherwise it builds spanned text that joins text
     * and icon with a 4dp gap.
     */
    private fun mergeCharSequenceAndIcon(text: CharSequence, icon: Drawable? = null): CharSequence {
        var resultText = text
        icon?.run {
            resultText = QMUISpanHelper.generateSideIconText(true, QMUIDisplayHelper.dpToPx(4), text, this)
        }
        return resultText
    }

    /**
     * A null or empty subTitle hides the subtitle line and raises the title from 14 to 15
     * font-size units. With a subtitle, the title stays at 14. This method sets no colors, so call
     * updateTheme afterwards to tint a newly passed icon.
     */
    fun render(title: CharSequence, subTitle: CharSequence?, titleIcon: Drawable? = null) {
        mTitleIcon = titleIcon
        val hasSubTitle = subTitle != null && subTitle.isNotEmpty()
        mTitleView.text = mergeCharSequenceAndIcon(title, titleIcon)
        if (hasSubTitle) {
            FontSizeManager.fontAdaptive(mTitleView) { textSize = FontSizeManager.toFontSize(14f) }
        } else {
            FontSizeManager.fontAdaptive(mTitleView) { textSize = FontSizeManager.toFontSize(15f) }
        }
        if (hasSubTitle) {
            mSubTitleView.visibility = View.VISIBLE
            mSubTitleView.text = subTitle
        } else {
            mSubTitleView.visibility = View.GONE
        }
    }

    /**
     * Both overloads only set colors. A later updateTheme with a handled style overwrites whatever
     * they set.
     */
    fun setTextColor(titleColor: Int, subTitleColor: Int) {
        mTitleView.setTextColor(titleColor)
        mSubTitleView.setTextColor(subTitleColor)
    }

    fun setTextColor(titleColor: ColorStateList?, subTitleColor: ColorStateList?) {
        mTitleView.setTextColor(titleColor)
        mSubTitleView.setTextColor(subTitleColor)
    }

    /**
     * GradientBlue uses the white config color for both lines. With reader_black, the title alpha
     * is 0.5 and the subtitle alpha is 0.375; with any other theme they are 1 and 0.75. Either way
     * the subtitle sits at three quarters of the title's alpha.
     */
    fun updateTheme(themeResId: Int) {
        lastTheme = themeResId
        when (style) {
            ThemeWRButton.ThemeButtonStyle.GradientBlue -> {
                setTextColor(
                    QMUIColorHelper.setColorAlpha(ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_white), if (themeResId == R.xml.reader_black) 0.5f else 1f),
                    QMUIColorHelper.setColorAlpha(ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_white), if (themeResId == R.xml.reader_black) 0.375f else 0.75f)
                )
                mTitleIcon?.let {
                    // The icon tint follows ThemeManager's current dark-theme flag, not
                    // themeResId. It uses a fixed ARGB constant when that flag is set and the
                    // white config color otherwise.
                    val resultColor = if(ThemeManager.getInstance().isDarkTheme) {
                                0xFF9EB7D0.toInt()
                            } else {
                                ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_white)
                            }
                    QMUIDrawableHelper.setDrawableTintColor(it, resultColor)
                }
            }
            ThemeWRButton.ThemeButtonStyle.DarkGray -> {
                // DarkGray reads color index 0 from the given theme. The title uses it as is, the
                // subtitle uses it at 0.75 alpha, and the icon gets the same tint as the title.
                setTextColor(ThemeManager.getInstance().getColorInTheme(themeResId, 0),
                    QMUIColorHelper.setColorAlpha(ThemeManager.getInstance().getColorInTheme(themeResId, 0), 0.75f))
                mTitleIcon?.let {
                    val resultColor = ThemeManager.getInstance().getColorInTheme(themeResId, 0)
                    QMUIDrawableHelper.setDrawableTintColor(it, resultColor)
                }
            }
            else -> {}
        }
    }

    /**
     * Sets 8dp vertical padding, centered vertical stacking and no alpha change on press. The
     * minimum height is 60dp on large devices and 48dp otherwise. The border color, border width,
     * corner radius and background all come from resources.
     */
    constructor(context: Context): super(context) {
            verticalPadding = dip(8)
            orientation = VERTICAL
            gravity = Gravity.CENTER
            setChangeAlphaWhenPress(false)
            minimumHeight = dip(if (resources.isLargeDevice()) 60 else 48)
            setBorderColor(ContextCompat.getColor(context, com.tencent.qbar.R.color.divider))
            setBorderWidth(dimen(com.tencent.qbar.R.dimen.button_border_width))
            radius = resources.getDimensionPixelSize(com.tencent.calvaza.qr.R.dimen.btn_radius_large)
            background = ContextCompat.getDrawable(context, com.tencent.qbar.R.drawable.eink_s_normal_bg_drawable)

            // ankoView adds each child to this layout as it is built, so the title sits above the
            // subtitle. The title starts at 14, the same size render uses when a subtitle is
            // present.
            mTitleView = ankoView({ WRTextView(it) }, theme = 0) {
                gravity = Gravity.CENTER
                setTextColor(ContextCompat.getColorStateList(context, com.tencent.qbar.R.color.eink_s_normal_text_color))
                FontSizeManager.fontAdaptive(this) { textSize = FontSizeManager.toFontSize(14f) }
                typeface = Typeface.DEFAULT_BOLD
            }.lparams(matchParent, wrapContent)
            // The subtitle uses 11 font-size units and stays visible until render hides it for an
            // empty subTitle.
            mSubTitleView = ankoView({ WRTextView(it) }, theme = 0) {
                gravity = Gravity.CENTER
                setTextColor(ContextCompat.getColorStateList(context, com.tencent.qbar.R.color.eink_s_normal_text_color))
                FontSizeManager.fontAdaptive(this) { textSize = FontSizeManager.toFontSize(11f) }
                typeface = Typeface.DEFAULT_BOLD
            }.lparams(matchParent, wrapContent)
    }

    /**
     * Runs the same setup as the single-argument constructor. attrs is handed only to the
     * superclass and is not read here.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
            verticalPadding = dip(8)
            orientation = VERTICAL
            gravity = Gravity.CENTER
            setChangeAlphaWhenPress(false)
            minimumHeight = dip(if (resources.isLargeDevice()) 60 else 48)
            setBorderColor(ContextCompat.getColor(context, com.tencent.qbar.R.color.divider))
            setBorderWidth(dimen(com.tencent.qbar.R.dimen.button_border_width))
            radius = resources.getDimensionPixelSize(com.tencent.calvaza.qr.R.dimen.btn_radius_large)
            background = ContextCompat.getDrawable(context, com.tencent.qbar.R.drawable.eink_s_normal_bg_drawable)

            mTitleView = ankoView({ WRTextView(it) }, theme = 0) {
                gravity = Gravity.CENTER
                setTextColor(ContextCompat.getColorStateList(context, com.tencent.qbar.R.color.eink_s_normal_text_color))
                FontSizeManager.fontAdaptive(this) { textSize = FontSizeManager.toFontSize(14f) }
                typeface = Typeface.DEFAULT_BOLD
            }.lparams(matchParent, wrapContent)
            mSubTitleView = ankoView({ WRTextView(it) }, theme = 0) {
                gravity = Gravity.CENTER
                setTextColor(ContextCompat.getColorStateList(context, com.tencent.qbar.R.color.eink_s_normal_text_color))
                FontSizeManager.fontAdaptive(this) { textSize = FontSizeManager.toFontSize(11f) }
                typeface = Typeface.DEFAULT_BOLD
            }.lparams(matchParent, wrapContent)

    }

    /**
     * Runs the same setup as the other constructors. attrs and defStyleAttr go only to the
     * superclass.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
            verticalPadding = dip(8)
            orientation = VERTICAL
            gravity = Gravity.CENTER
            setChangeAlphaWhenPress(false)
            minimumHeight = dip(if (resources.isLargeDevice()) 60 else 48)
            setBorderColor(ContextCompat.getColor(context, com.tencent.qbar.R.color.divider))
            setBorderWidth(dimen(com.tencent.qbar.R.dimen.button_border_width))
            radius = resources.getDimensionPixelSize(com.tencent.calvaza.qr.R.dimen.btn_radius_large)
            background = ContextCompat.getDrawable(context, com.tencent.qbar.R.drawable.eink_s_normal_bg_drawable)

            mTitleView = ankoView({ WRTextView(it) }, theme = 0) {
                gravity = Gravity.CENTER
                setTextColor(ContextCompat.getColorStateList(context, com.tencent.qbar.R.color.eink_s_normal_text_color))
                FontSizeManager.fontAdaptive(this) { textSize = FontSizeManager.toFontSize(14f) }
                typeface = Typeface.DEFAULT_BOLD
            }.lparams(matchParent, wrapContent)
            mSubTitleView = ankoView({ WRTextView(it) }, theme = 0) {
                gravity = Gravity.CENTER
                setTextColor(ContextCompat.getColorStateList(context, com.tencent.qbar.R.color.eink_s_normal_text_color))
                FontSizeManager.fontAdaptive(this) { textSize = FontSizeManager.toFontSize(11f) }
                typeface = Typeface.DEFAULT_BOLD
            }.lparams(matchParent, wrapContent)

    }

}
