/*
 * Builds the vertical stack of sign-in and purchase controls for a pay page: a centered login tip,
 * a login button, a member-card button, a buy button and a centered member-card tip, added top to
 * bottom in that order. Every child starts GONE, so the area shows nothing until other code
 * changes visibility through the public vals. The two tips size their text through
 * FontSizeManager, and the three buttons fill the width.
 */
package com.tencent.calvaza.reader.container.pageview.paypage

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.tencent.qbar.R
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.reader.container.pageview.WRTwoLineButton
import com.tencent.calvaza.ui._QMUILinearLayout
import com.tencent.calvaza.ui.base.WRTextView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textColor
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.internals.AnkoInternals

class ActionArea(context: Context) : _QMUILinearLayout(context) {
    val loginTips: WRTextView
    val loginBtn: WRTwoLineButton
    val buyCardBtn: WRTwoLineButton
    val buyBtn: WRTwoLineButton
    val memberCardTips: WRTextView

    init {
        orientation = VERTICAL

        // Passing theme 0 makes Anko's wrapContextIfNeeded return the layout's own context without
        // wrapping it; every child below is built the same way.
        loginTips = WRTextView(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0)).apply {
            gravity = Gravity.CENTER
            textColor = ContextCompat.getColor(context, R.color.black)

            with(FontSizeManager) {
                fontAdaptive { textSize = toFontSize(17f) }
            }

            text = "登录后获取专属福利"
            visibility = View.GONE
        }.also {
            AnkoInternals.addView(this, it)
            // addView attaches the tip with default params. Replacing them afterward sizes it to
            // its content and sets a layout gravity that centers it horizontally, while the view's
            // own gravity centers the text inside it.
            it.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply { gravity = Gravity.CENTER }
        }

        loginBtn = WRTwoLineButton(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0)).apply {
            // Only the first of render's three arguments is given, a login label; the other two
            // are null.
            render("登录", null, null)

            visibility = View.GONE
        }.also {
            AnkoInternals.addView(this, it)
            it.layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent)
        }

        buyCardBtn = WRTwoLineButton(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0)).apply {
            visibility = View.GONE
            background = ContextCompat.getDrawable(context, R.drawable.eink_s_normal_bg_drawable_reverse)
            val tvColors = ContextCompat.getColorStateList(context, R.color.eink_s_normal_text_color_reverse)
            // The same color state list goes to both text color arguments, to match the reversed
            // background set just above.
            setTextColor(tvColors, tvColors)
        }.also {
            AnkoInternals.addView(this, it)
            it.layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent)
        }

        buyBtn = WRTwoLineButton(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0)).apply {
            // Unlike buyCardBtn, this button keeps WRTwoLineButton's own background and text
            // colors.
            visibility = View.GONE
        }.also {
            AnkoInternals.addView(this, it)
            it.layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent)
        }

        memberCardTips = WRTextView(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0)).apply {
            gravity = Gravity.CENTER
            textColor = ContextCompat.getColor(context, R.color.black)

            with(FontSizeManager) {
                fontAdaptive { textSize = toFontSize(17f) }
            }

            // No text is set here, unlike loginTips, so it stays empty until something assigns it.
            visibility = View.GONE
        }.also {
            AnkoInternals.addView(this, it)
            it.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply { gravity = Gravity.CENTER }
        }
    }
}
