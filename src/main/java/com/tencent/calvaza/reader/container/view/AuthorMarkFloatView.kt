/*
 * Fixed-size horizontal pill that shows a single line of review text beside a round author avatar,
 * colored from ThemeManager. The constructor builds both children and applies the current theme's
 * colors. render fills the text and starts an avatar load, and updateTheme recolors the
 * background, border, text and avatar mask after a theme change. onMeasure ignores the parent's
 * constraints, so the view is always 215 by 36 dp.
 */
package com.tencent.calvaza.reader.container.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.Gravity
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.layout.QMUILinearLayout
import com.tencent.calvaza.imgloader.BitmapTarget
import com.tencent.calvaza.imgloader.WRImgLoader
import com.tencent.weread.qr.R
import com.tencent.calvaza.reader.theme.ThemeManager
import com.tencent.calvaza.reader.theme.ThemeViewInf
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.ui.avatar.CircularImageView
import com.tencent.calvaza.ui.base.Drawables
import com.tencent.calvaza.ui.qqface.WRQQFaceView
import org.jetbrains.anko.dip
import org.jetbrains.anko.sp
import org.jetbrains.anko.wrapContent
import rx.Subscription

class AuthorMarkFloatView(context: Context) : QMUILinearLayout(context), ThemeViewInf {
    /**
     * Serves both as the corner radius and as extra right padding, so the content stays clear of
     * the rounded right end.
     */
    val rightNegativeOffset: Int

    private val viewWidth: Int
    private val viewHeight: Int
    private val contentTv: WRQQFaceView
    private val avatarView: CircularImageView

    private val avatarSize: Int

    private var avatarSubscription: Subscription? = null
    private val tempRectF = RectF()

    init {
        rightNegativeOffset = dip(18)
        viewWidth = dip(215)
        viewHeight = dip(36)
        avatarSize = dip(24)
        contentTv = WRQQFaceView(context).apply {
            isSingleLine = true
            setTextColor(ThemeManager.getInstance().getColorInTheme(ThemeManager.getInstance().currentThemeResId, 15))
            setTextSize(sp(13))
            ellipsize = TextUtils.TruncateAt.END
            setPadding(0, 0, dip(8), 0)

            // Zero width with weight 1 gives the text all space the avatar leaves: 215dp minus 14
            // left padding, 26 right padding and a 24dp avatar leaves 151dp, and the text's own
            // 8dp padding leaves 143dp before it ellipsizes.
            layoutParams = LinearLayout.LayoutParams(0, wrapContent, 1f)
        }

        avatarView = CircularImageView(context).apply {
            layoutParams = LinearLayout.LayoutParams(avatarSize, avatarSize)
            borderWidth = 1
            borderColor = ContextCompat.getColor(context, R.color.config_color_15_pure_black)
            setImageDrawable(Drawables.smallAvatar())
            // A dark theme gets the mask at creation; later theme switches are handled in
            // updateTheme.
            if (ThemeManager.getInstance().isDarkTheme) {
                maskColor = ContextCompat.getColor(context, R.color.config_color_50_pure_black)
            }
        }

        // Uses the QMUI radius-and-shadow helper with rightNegativeOffset as the radius, 12dp of
        // shadow elevation and a shadow alpha of 0.3.
        setRadiusAndShadow(rightNegativeOffset, dip(12), 0.3f)
        setPadding(dip(14), 0, dip(8) + rightNegativeOffset, 0)
        val theme = ThemeManager.getInstance().currentThemeResId
        setBackgroundColor(ThemeManager.getInstance().getColorInTheme(theme, 1))
        setBorderColor(ThemeManager.getInstance().getColorInTheme(theme, 11))
        borderWidth = 1

        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        setShowBorderOnlyBeforeL(false)

        addView(contentTv)
        addView(avatarView)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Both specs are replaced with EXACTLY, so the size never depends on layout params or on
        // the parent.
        super.onMeasure(MeasureSpec.makeMeasureSpec(viewWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(viewHeight, MeasureSpec.EXACTLY))
    }

    fun render(reviewWithExtra: ReviewWithExtra) {
        contentTv.text = reviewWithExtra.htmlContent
        avatarSubscription?.unsubscribe()
        // Loads the avatar at avatarSize; the placeholder callback resets it to the default small
        // avatar, so a previous author's image does not linger.
        WRImgLoader.getAvatar(context, reviewWithExtra.author.avatar).setSize(avatarSize).into(object : BitmapTarget() {
            override fun renderBitmap(bitmap: Bitmap) {
                avatarView.setImageBitmap(bitmap)
            }

            override fun renderPlaceHolder(placeholder: Drawable?) {
                avatarView.setImageDrawable(Drawables.smallAvatar())
            }
        })
    }

    override fun updateTheme(themeResId: Int) {
        setBackgroundColor(ThemeManager.getInstance().getColorInTheme(themeResId, 1))
        setBorderColor(ThemeManager.getInstance().getColorInTheme(themeResId, 11))
        contentTv.setTextColor(ThemeManager.getInstance().getColorInTheme(themeResId, 15))
        // Only reader_black gets the mask; every other theme disables it, so a mask set in the
        // constructor for a dark theme is removed after switching to any other theme.
        if (themeResId == com.tencent.calvaza.eink.R.xml.reader_black) {
            avatarView.maskColor = ContextCompat.getColor(context, R.color.config_color_50_pure_black)
        } else {
            avatarView.setMaskEnabled(false)
        }
    }
}
