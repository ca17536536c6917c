/*
 * Builds a one-row popup card: a single ellipsized line of white text with a trailing arrow, 56
 * units tall, with large horizontal padding and no vertical padding. render sets that line.
 * Pressed and enabled feedback go through one helper, created lazily around the text view. Theme
 * handling matches the dictionary card: the dark bubble for reader_black, the normal bubble
 * otherwise.
 */
package com.tencent.calvaza.reader.container.view

import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.widget.LinearLayout
import com.qmuiteam.qmui.alpha.a_2
import com.qmuiteam.qmui.c.g
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.reader.theme.ThemeViewInf
import com.tencent.calvaza.ui.WRTextView
import com.tencent.calvaza.ui._WRLinearLayout
import org.jetbrains.anko.cb
import org.jetbrains.anko.cd
import org.jetbrains.anko.cg

class PopupDicSearchView(context: Context) : _WRLinearLayout(context), ThemeViewInf {
    /**
     * Stays null until the first setPressed or setEnabled call creates it.
     */
    private var mAlphaViewHelper: a_2? = null
    private val mTextView: WRTextView

    init {
        org.jetbrains.anko.cg.H(this, R.color.reader_review_bubble_normal)
        setRadius(cd.G(context, R.dimen.reader_card_radius))
        val padding2 = cd.G(context, R.dimen.content_padding_horizontal_large)
        // No vertical padding, so the card's height comes from the text row's fixed 56.
        setPadding(padding2, 0, padding2, 0)

        val textView = WRTextView(org.jetbrains.anko.a.a_2.H(org.jetbrains.anko.a.a_2.a(this), 0)).apply {
            // single line, white text
            cg.a(this, true)
            ellipsize = TextUtils.TruncateAt.END
            textSize = 16f
            cg.h(this, androidx.core.content.a_2.o(context, R.color.config_color_white))
            compoundDrawablePadding = cd.E(this.context, 8)
            setCompoundDrawablesWithIntrinsicBounds(null, null, g.w(context, R.drawable.icon_cell_arrow), null)
            gravity = Gravity.CENTER_VERTICAL
        }
        org.jetbrains.anko.a.a_2.a(this, textView)
        textView.layoutParams = LinearLayout.LayoutParams(cb.Az(), cd.E(context, 56))
        this.mTextView = textView
    }

    override fun getThemeViewId(): Int {
        return R.id.reader_empty_theme
    }

    override fun updateTheme(theme: Int) {
        super.updateTheme(theme)
        org.jetbrains.anko.cg.H(this, if (theme == R.xml.reader_black) R.color.reader_review_bubble_dark else R.color.reader_review_bubble_normal)
    }

    /**
     * Runs from both setPressed and setEnabled, so whichever comes first builds the single helper
     * and later calls reuse it.
     */
    private fun ensureAlphaViewHelper() {
        if (this.mAlphaViewHelper == null) {
            this.mAlphaViewHelper = a_2(this.mTextView, 0.5f, 0.5f)
        }
    }

    override fun setPressed(isPressed: Boolean) {
        super.setPressed(isPressed)
        ensureAlphaViewHelper()
        // The safe call only satisfies the nullable type; ensureAlphaViewHelper has just assigned
        // the field.
        this.mAlphaViewHelper?.i(this, isPressed)
    }

    override fun setEnabled(isEnabled: Boolean) {
        super.setEnabled(isEnabled)
        ensureAlphaViewHelper()
        this.mAlphaViewHelper?.j(this, isEnabled)
    }

    fun render(text: String) {
        // No default text is set, so the row stays empty until render is called.
        this.mTextView.text = text
    }
}
