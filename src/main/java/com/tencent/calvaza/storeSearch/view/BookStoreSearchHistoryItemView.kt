/*
 * One search row showing either an icon or an avatar beside up to two lines of text. The parent
 * fills it through the setters in any order. Each text line hides itself when given null or blank
 * text, and toggleIconOrAvatar keeps exactly one of icon and avatar visible. setIcon builds a
 * drawable that changes with the enabled and pressed states of the icon view.
 */
package com.tencent.calvaza.storeSearch.view

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.ui.avatar.CircularImageView
import com.tencent.calvaza.ui.base.Drawables
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.ui.base.bindView
import kotlin.math.roundToInt

class BookStoreSearchHistoryItemView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        LinearLayout(context, attrs, defStyleAttr) {

    private val iconView by bindView<AppCompatImageView>(R.id.search_icon)
    val avatarView by bindView<CircularImageView>(R.id.search_avatar)
    private val line1TextView by bindView<WRTextView>(moai.wetex.R.id.line1)
    private val line2TextView by bindView<WRTextView>(R.id.line2)

    override fun onFinishInflate() {
        super.onFinishInflate()
        // The first line is always bold, and its text size is derived by FontSizeManager from a
        // base of 16.
        line1TextView.typeface = Typeface.DEFAULT_BOLD
        with(FontSizeManager) {
            line1TextView.fontAdaptive {
                this.textSize = FontSizeManager.toFontSize(16f)
            }
        }
    }

    fun setIcon(resId: Int) {
        iconView.apply {
            val normalDrawable = Drawables.getDrawable(context, resId)!!
            val highLightDrawable = Drawables.getDrawable(context, resId, android.R.color.white)
            // mutate gives this copy its own state, so lowering its alpha does not also fade the
            // normal drawable loaded from the same resource.
            val disableDrawable = Drawables.getDrawable(context, resId)!!.mutate()
            // 127.5 rounds to 128 out of 255, about half opacity.
            disableDrawable.alpha = 127.5.roundToInt()
            // StateListDrawable uses the first entry that matches. Disabled is therefore checked
            // before pressed, and the empty state set, which matches anything, must come last.
            val stateListDrawable = StateListDrawable()
            stateListDrawable.addState(intArrayOf(-android.R.attr.state_enabled), disableDrawable)
            stateListDrawable.addState(intArrayOf(android.R.attr.state_pressed), highLightDrawable)
            stateListDrawable.addState(intArrayOf(), normalDrawable)
            setImageDrawable(stateListDrawable)
        }
    }

    fun setIndent(indent: Boolean) {
        // When indent is true, the icon's left padding is twice the tab padding dimension;
        // otherwise it is zero. Either way, top, right and bottom padding are reset to zero.
        iconView.setPadding(if (indent) context.resources.getDimensionPixelOffset(
                com.tencent.qbar.R.dimen.home_tab_horizontal_padding) * 2 else 0,
                0, 0, 0)
    }

    fun toggleIconOrAvatar(showIcon: Boolean) {
        iconView.visibility = if (showIcon) View.VISIBLE else View.GONE
        avatarView.visibility = if (showIcon) View.GONE else View.VISIBLE
    }

    /**
     * Null or blank text hides the line. The old text stays in the view but is not shown.
     */
    fun setLine1Text(text: CharSequence?) {
        if (text.isNullOrBlank()) {
            line1TextView.visibility = View.GONE
        } else {
            line1TextView.text = text
            line1TextView.visibility = View.VISIBLE
        }
    }

    fun setLine2Text(text: CharSequence?) {
        if (text.isNullOrBlank()) {
            line2TextView.visibility = View.GONE
        } else {
            line2TextView.text = text
            line2TextView.visibility = View.VISIBLE
        }
    }
}
