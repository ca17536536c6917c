/*
 * Bold serif title row for the notes list. It shows the note's toString text, and its text size
 * follows the font-size setting.
 */
package com.tencent.calvaza.note.view

import android.content.Context
import androidx.core.content.ContextCompat
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.noteservice.domain.Note
import com.tencent.weread.qr.R
import com.tencent.calvaza.ui.typeface.textview.SiYuanSongTiBoldTextView
import org.jetbrains.anko.dip

class BookNotesTitleItemView(context: Context): SiYuanSongTiBoldTextView(context), BookNotesRender {
    init {
        // The size is set inside the fontAdaptive block, and the 18f base passes through
        // toFontSize rather than being used as is.
        FontSizeManager.fontAdaptive(this) {
            textSize = FontSizeManager.toFontSize(18f)
        }
        setTextColor(ContextCompat.getColor(context, R.color.config_color_gray_0))
        // Sides share 20dp. The 14dp top and 1dp bottom keep the title close to the rows below it.
        val padding = dip(20)
        setPadding(
                padding,
                dip(14),
                padding,
                dip(1)
        )
    }

    override fun render(note: Note, position: Int, isLastInChapter: Boolean) {
        setText(note.toString())
    }
}
