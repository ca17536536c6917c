/*
 * Builds a rounded reader popup card with a fixed title row above a body of at most three lines.
 * The title row has a trailing arrow drawable. render fills only the body. setPressed dims both
 * children. updateTheme picks the dark bubble colour for the reader_black theme and the normal one
 * for any other theme.
 */
package com.tencent.calvaza.reader.container.view

import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.widget.LinearLayout
import com.qmuiteam.qmui.c.g
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.reader.theme.ThemeViewInf
import com.tencent.calvaza.ui.WRTextView
import com.tencent.calvaza.ui._WRLinearLayout
import com.tencent.calvaza.ui.qqface.WRQQFaceView
import org.jetbrains.anko.a.a_2
import org.jetbrains.anko.cb
import org.jetbrains.anko.cd
import org.jetbrains.anko.cg

class PopupDicBaikeView(context: Context) : _WRLinearLayout(context), ThemeViewInf {
    private val contentTv: WRQQFaceView
    private val titleTv: WRTextView

    init {
        // The normal bubble colour resource is applied here at construction, and updateTheme swaps
        // it later.
        org.jetbrains.anko.cg.H(this, R.color.reader_review_bubble_normal)
        setRadius(cd.G(context, R.dimen.reader_card_radius))
        val horizontalPadding = cd.G(context, R.dimen.content_padding_horizontal_medium)
        orientation = LinearLayout.VERTICAL
        // Top and bottom padding differ (18 against 20 through the same helper), while both sides
        // use the medium horizontal dimen.
        setPadding(horizontalPadding, cd.E(context, 18), horizontalPadding, cd.E(context, 20))

        val titleView = WRTextView(a_2.H(a_2.a(this), 0)).apply {
            // single line, white text
            cg.a(this, true)
            ellipsize = TextUtils.TruncateAt.END
            textSize = 16f
            cg.h(this, androidx.core.content.a_2.o(context, R.color.config_color_white))
            compoundDrawablePadding = cd.E(this.context, 8)
            text = "百科释义"
            setCompoundDrawablesWithIntrinsicBounds(null, null, g.w(context, R.drawable.icon_cell_arrow), null)
            gravity = Gravity.CENTER_VERTICAL
        }
        a_2.a(this, titleView)
        // Layout params are assigned after the child is added, replacing whatever params the add
        // call gave it.
        titleView.layoutParams = LinearLayout.LayoutParams(cb.Az(), cb.AA())
        this.titleTv = titleView

        val contentView = WRQQFaceView(a_2.H(a_2.a(this), 0)).apply {
            setTextColor(androidx.core.content.a_2.o(context, R.color.config_color_75_white))
            setTextSize(cd.E(this.context, 15))
            setLineSpace(cd.E(this.context, 5))
            setEllipsize(TextUtils.TruncateAt.END)
            // The body stops at three lines, together with the end ellipsize set just above.
            setMaxLine(3)
        }
        a_2.a(this, contentView)
        contentView.layoutParams = LinearLayout.LayoutParams(cb.Az(), cb.AA()).apply {
            // The top margin of 9 separates the body from the title row.
            topMargin = cd.E(context, 9)
        }
        this.contentTv = contentView
    }

    override fun setPressed(isPressed: Boolean) {
        super.setPressed(isPressed)
        // Alpha is set on the children rather than on this layout, so the bubble background stays
        // fully opaque while the text fades to 0.5 on press and returns to 1.0 on release.
        this.titleTv.alpha = if (isPressed) 0.5f else 1.0f
        this.contentTv.alpha = if (isPressed) 0.5f else 1.0f
    }

    fun render(text: String) {
        // Only the body changes; the title text is fixed at construction.
        this.contentTv.setText(text)
    }

    override fun getThemeViewId(): Int {
        // Returns the same reader_empty_theme id as the search popup view.
        return R.id.reader_empty_theme
    }

    override fun updateTheme(theme: Int) {
        // The base update runs first and the bubble colour is then reapplied; any theme value
        // other than reader_black falls back to the normal colour.
        super.updateTheme(theme)
        org.jetbrains.anko.cg.H(this, if (theme == R.xml.reader_black) R.color.reader_review_bubble_dark else R.color.reader_review_bubble_normal)
    }
}
