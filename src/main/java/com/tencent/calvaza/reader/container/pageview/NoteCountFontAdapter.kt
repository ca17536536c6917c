/*
 * Puts the note count into detailView.noteContentView as a "%d条" spannable. The number is enlarged
 * and set in the bold typeface, in the same way as the day count.
 */
package com.tencent.calvaza.reader.container.pageview

import android.widget.TextView
import com.tencent.calvaza.font.FontRepo
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.util.UIUtil
import org.jetbrains.anko.dip
import org.jetbrains.anko.sp

internal class NoteCountFontAdapter(private val detailView: ReaderDataDetailView, private val noteCount: Int) : (TextView) -> Unit {
    override fun invoke(textView: TextView) {
        // The textView argument only provides the Context. For example, noteCount 7 is shown as
        // "7条", with the 7 at base size 22 and a 2dp spacing value.
        detailView.noteContentView.text =
            UIUtil.makeBigSizeSpannableString(
                "%d条",
                textView.context.sp(FontSizeManager.toFontSize(22)),
                textView.context.dip(2f),
                FontRepo.getTypefaceIfReady("CalvaZaLS-Bold.otf"),
                noteCount
            )
    }
}
