/*
 * Called as a (Context, LinearLayout) function, this fills a dialog layout with two prefilled text
 * inputs, title first and then author, each with a fixed resource id.
 */
package com.tencent.calvaza.storeSearch.fragment

import android.content.Context
import android.widget.LinearLayout
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.tencent.weread.qr.R
import com.tencent.calvaza.ui.WRSpecInputDialogBuilder

internal class BookSubscribeDialogBuilder(private val bookTitle: String, private val bookAuthor: String): (Context, LinearLayout) -> Unit {
    override fun invoke(context: Context, linearLayout: LinearLayout) {
        val bookTitleInputLayout = WRSpecInputDialogBuilder.createTextInputLayout(context, R.id.dialog_input_book_title_id, "书籍", bookTitle)
        linearLayout.addView(bookTitleInputLayout)
        val bookAuthorInputLayout = WRSpecInputDialogBuilder.createTextInputLayout(context, R.id.dialog_input_book_author_id, "作者", bookAuthor)
        // Only the author field gets explicit params: match-parent width, wrap-content height and
        // a 24 dp top margin converted to pixels, which spaces it below the title field. The title
        // field is added with default params.
        val l: LinearLayout.LayoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT)
        l.topMargin = QMUIDisplayHelper.dp2px(context, 24)
        linearLayout.addView(bookAuthorInputLayout, l)
    }
}
