/*
 * Builds a view that looks like a search bar: a horizontal LinearLayout whose only child is a
 * single-line label with a search icon on its left, over a background colored from a
 * ColorStateList. Each of the three constructors does the same build. The public setters recolor
 * the background, replace the label text, recolor the label and recolor the icon. updateTheme
 * feeds the three color setters from ThemeManager for a given theme.
 */
package com.tencent.calvaza.store.view

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout

import com.qmuiteam.qmui.arch.h
import com.qmuiteam.qmui.util.f_2
import com.qmuiteam.qmui.widget.roundwidget.a
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.reader.theme.ThemeManager
import com.tencent.calvaza.ui.base.WRTextView

class WRFakeSearchBar : LinearLayout {

    /**
     * Background drawable kept so that setBgColor can recolor it after construction instead of
     * building a new background.
     */
    private val bg: a

    private val titleTextView: WRTextView

    /**
     * Nullable because the loaded drawable may be null; setIconColor checks it before use.
     */
    private val searchIcon: Drawable?

    constructor(context: Context) : super(context) {
        orientation = LinearLayout.HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL

        // The first background color comes from R.color.search_bar_bg wrapped in a ColorStateList,
        // the same form that setBgColor uses later.
        bg = a().apply{
            a(ColorStateList.valueOf(androidx.core.content.a.a(getContext(), R.color.search_bar_bg)))
            a(true)
        }
        background = bg

        // Only horizontal padding is set; vertical padding is 0, so the label's fixed height fills
        // the bar's content height.
        setPadding(h.a(getContext(), com.tencent.calvaza.ui.R.dimen.wr_search_bar_paddingLeft),
                0,
                h.a(getContext(), com.tencent.calvaza.ui.R.dimen.wr_search_bar_paddingRight),
                0)

        titleTextView = WRTextView(getContext())
        titleTextView.gravity = Gravity.CENTER_VERTICAL
        // Single line with end ellipsizing, so text wider than the space is cut at its end instead
        // of wrapping.
        titleTextView.setSingleLine()
        titleTextView.ellipsize = TextUtils.TruncateAt.END
        titleTextView.setTextStyle(3)
        // Default label text, which setHint overwrites.
        titleTextView.setText(R.string.search)
        titleTextView.setTextColor(androidx.core.content.a.a(getContext(), R.color.search_bar_hint_textColor))
        // COMPLEX_UNIT_PX takes the size as raw pixels, so the value passed must already be in
        // pixels, and it is not scaled by the user's font size.
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, h.a(getContext(), R.dimen.wr_search_bar_textSize).toFloat())
        searchIcon = f_2.a(getContext(), R.drawable.icon_search)
        // The icon is drawn at its intrinsic size to the left of the text; a null icon leaves that
        // side empty.
        titleTextView.setCompoundDrawablesWithIntrinsicBounds(searchIcon, null, null, null)
        titleTextView.compoundDrawablePadding = h.a(getContext(), com.tencent.calvaza.ui.R.dimen.wr_search_bar_icon_marginRight)

        // The label wraps its width and gets a fixed height from wr_search_bar_height; the bar's
        // CENTER_VERTICAL gravity and the label's own vertical centering keep the text in the
        // middle.
        this.addView(titleTextView, LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, h.a(getContext(), R.dimen.wr_search_bar_height)))
    }

    /**
     * ColorStateList.valueOf builds a list with one color for every state, so all states of the
     * bar share this color.
     */
    fun setBgColor(bgColor: Int) {
        bg.a(ColorStateList.valueOf(bgColor))
    }

    /**
     * Sets the label's own text, replacing the default from R.string.search.
     */
    fun setHint(text: CharSequence) {
        titleTextView.text = text
    }

    fun setHintTextColor(hintTextColor: Int) {
        titleTextView.setTextColor(hintTextColor)
    }

    /**
     * Does nothing when searchIcon is null.
     */
    fun setIconColor(iconColor: Int) {
        if (searchIcon != null) {
            f_2.a(searchIcon, iconColor)
        }
    }

    /**
     * Looks up three colors for the given theme from ThemeManager and applies them through the
     * setters above, in order: hint text, then icon, then background.
     */
    fun updateTheme(theme: Int) {
        setHintTextColor(ThemeManager.getInstance().getColorInTheme(theme, 6))
        setIconColor(ThemeManager.getInstance().getColorInTheme(theme, 5))
        setBgColor(ThemeManager.getInstance().getColorInTheme(theme, 28))
    }

    /**
     * Same build as the single-argument constructor; set only goes to the superclass.
     */
    constructor(context: Context, set: AttributeSet?) : super(context, set) {
        orientation = LinearLayout.HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL

        bg = a().apply{
            a(ColorStateList.valueOf(androidx.core.content.a.a(getContext(), R.color.search_bar_bg)))
            a(true)
        }
        background = bg

        setPadding(h.a(getContext(), com.tencent.calvaza.ui.R.dimen.wr_search_bar_paddingLeft),
                0,
                h.a(getContext(), com.tencent.calvaza.ui.R.dimen.wr_search_bar_paddingRight),
                0)

        titleTextView = WRTextView(getContext())
        titleTextView.gravity = Gravity.CENTER_VERTICAL
        titleTextView.setSingleLine()
        titleTextView.ellipsize = TextUtils.TruncateAt.END
        titleTextView.setTextStyle(3)
        titleTextView.setText(R.string.search)
        titleTextView.setTextColor(androidx.core.content.a.a(getContext(), R.color.search_bar_hint_textColor))
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, h.a(getContext(), R.dimen.wr_search_bar_textSize).toFloat())
        searchIcon = f_2.a(getContext(), R.drawable.icon_search)
        titleTextView.setCompoundDrawablesWithIntrinsicBounds(searchIcon, null, null, null)
        titleTextView.compoundDrawablePadding = h.a(getContext(), com.tencent.calvaza.ui.R.dimen.wr_search_bar_icon_marginRight)

        this.addView(titleTextView, LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, h.a(getContext(), R.dimen.wr_search_bar_height)))
    }

    /**
     * Same build again; set and i only go to the superclass.
     */
    constructor(context: Context, set: AttributeSet?, i: Int) : super(context, set, i) {
        orientation = LinearLayout.HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL

        bg = a().apply{
            a(ColorStateList.valueOf(androidx.core.content.a.a(getContext(), R.color.search_bar_bg)))
            a(true)
        }
        background = bg

        setPadding(h.a(getContext(), com.tencent.calvaza.ui.R.dimen.wr_search_bar_paddingLeft),
                0,
                h.a(getContext(), com.tencent.calvaza.ui.R.dimen.wr_search_bar_paddingRight),
                0)

        titleTextView = WRTextView(getContext())
        titleTextView.gravity = Gravity.CENTER_VERTICAL
        titleTextView.setSingleLine()
        titleTextView.ellipsize = TextUtils.TruncateAt.END
        titleTextView.setTextStyle(3)
        titleTextView.setText(R.string.search)
        titleTextView.setTextColor(androidx.core.content.a.a(getContext(), R.color.search_bar_hint_textColor))
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, h.a(getContext(), R.dimen.wr_search_bar_textSize).toFloat())
        searchIcon = f_2.a(getContext(), R.drawable.icon_search)
        titleTextView.setCompoundDrawablesWithIntrinsicBounds(searchIcon, null, null, null)
        titleTextView.compoundDrawablePadding = h.a(getContext(), com.tencent.calvaza.ui.R.dimen.wr_search_bar_icon_marginRight)

        this.addView(titleTextView, LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, h.a(getContext(), R.dimen.wr_search_bar_height)))
    }
}
