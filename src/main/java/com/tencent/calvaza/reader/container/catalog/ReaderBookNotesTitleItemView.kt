/*
 * Renders a note's text as one bold, single-line, ellipsized title in a horizontal row. The title
 * view is built once in init; each render changes only its text and the row's top padding.
 */
package com.tencent.calvaza.reader.container.catalog

import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.kotlin.dip
import com.qmuiteam.qmui.kotlin.wrapContent
import com.tencent.qbar.R
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.note.view.BookNotesRender
import com.tencent.calvaza.noteservice.domain.Note
import com.tencent.calvaza.ui._QMUILinearLayout
import com.tencent.calvaza.ui.base.WRTextView
import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.singleLine

class ReaderBookNotesTitleItemView(context: Context) : _QMUILinearLayout(context),
        BookNotesRender {

    private val title: TextView

    init {
        orientation = LinearLayout.HORIZONTAL

        title = WRTextView(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0)).apply {
            FontSizeManager.fontAdaptive(this) {
                setTextSize(FontSizeManager.toFontSize(19f))
            }

            typeface = Typeface.DEFAULT_BOLD
            setTextColor(ContextCompat.getColor(context, R.color.black))

            singleLine = true
            ellipsize = TextUtils.TruncateAt.END
        }
        AnkoInternals.addView(this, title)
        // Width 0 with weight 1 gives the title all remaining horizontal space, so long text is
        // cut with an ellipsis instead of widening the row.
        title.layoutParams = LinearLayout.LayoutParams(0, wrapContent).apply {
            weight = 1f
            gravity = Gravity.CENTER_VERTICAL
        }
    }

    override fun render(note: Note, position: Int, isLastInChapter: Boolean) {
        title.text = note.toString()

        // the first item gets the full top padding
        if (position == 0) {
            setPadding(0, dip(20), 0, 0)

        } else {
            // Later rows get 20dp minus 12dp, about 8dp, of top padding. Sides and bottom are set
            // to 0 so each render fully replaces padding left from an earlier one.
            setPadding(0, dip(20) - dip(12), 0, 0)

        }
    }

}
