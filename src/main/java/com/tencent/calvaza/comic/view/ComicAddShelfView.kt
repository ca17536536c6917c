/*
 * A pressable, centered text view that offers to add a comic to the shelf. It then shows the added
 * state, with its text, colour and clickability set by canAdd. Theme changes re-render with the
 * last canAdd value.
 */
package com.tencent.calvaza.comic.view

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.style.UnderlineSpan
import android.util.AttributeSet
import android.view.Gravity
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.reader.theme.ThemeManager

class ComicAddShelfView : QMUIAlphaTextView {
    /**
     * Theme used to look up colours; it starts as the default white theme until updateTheme
     * replaces it.
     */
    private var themeResId = R.xml.default_white
    var onAddShelfClick: (() -> Unit)? = null
    /**
     * Last state passed to render; updateTheme reuses it so a theme switch keeps the current add
     * state.
     */
    private var canAdd = true

    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int) : super(context, attributeSet, defStyleAttr) {
        init()
    }

    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet) {
        init()
    }

    constructor(context: Context) : super(context) {
        init()
    }

    /**
     * All three constructors call this, so every instance starts in the can-add state and forwards
     * clicks to onAddShelfClick.
     */
    private fun init() {
        setChangeAlphaWhenPress(true)
        gravity = Gravity.CENTER
        setTextColor(ThemeManager.getInstance().getColorInTheme(themeResId, 17))
        textSize = 13f
        setText(createAddShelfString(canAdd))
        setOnClickListener {
            onAddShelfClick?.invoke()
        }
    }

    /**
     * The can-add text is underlined across its whole length, marking it as tappable; the added
     * text is plain.
     */
    private fun createAddShelfString(canAdd: Boolean): CharSequence {
        return if (canAdd) {
            SpannableString(resources.getString(R.string.comic_reader_add_shelf_tips_can_add)).apply {
                setSpan(UnderlineSpan(), 0, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            }
        } else {
            resources.getString(R.string.added_shelf)
        }
    }

    /**
     * A non-null text replaces the default string, but the colour and clickability still follow
     * canAdd. With canAdd false the view stops taking clicks, so onAddShelfClick is not invoked.
     */
    fun render(canAdd: Boolean, text: CharSequence? = null) {
        this.canAdd = canAdd
        isClickable = canAdd
        setText(text ?: createAddShelfString(canAdd))
        setTextColor(ThemeManager.getInstance().getColorInTheme(themeResId, if (canAdd) {
            17
        } else {
            6
        }))
    }

    fun updateTheme(themeResId: Int) {
        this.themeResId = themeResId
        render(canAdd)
    }
}
