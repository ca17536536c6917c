package com.tencent.calvaza.storeSearch.view

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.StyleSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.qmuiteam.qmui.layout.QMUILinearLayout
import com.tencent.calvaza.storesearchservice.domain.SearchBookInfo
import java.util.Locale

/**
 * One suggestion row of the store search that names a book: its title, the parts that match the
 * search in bold, and its author after it in grey. The owner sets the click and the bottom
 * divider.
 */
class BookStoreSearchSuggestItemView(context: Context) : QMUILinearLayout(context) {

    private val titleView = TextView(context).apply {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        setTextColor(Color.BLACK)
        setSingleLine()
        ellipsize = TextUtils.TruncateAt.END
    }

    private val authorView = TextView(context).apply {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
        setTextColor(Color.GRAY)
        setSingleLine()
        ellipsize = TextUtils.TruncateAt.END
    }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        val density = resources.displayMetrics.density
        val hor = (20 * density).toInt()
        val ver = (14 * density).toInt()
        setPadding(hor, ver, hor, ver)
        addView(titleView, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(authorView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            leftMargin = (12 * density).toInt()
        })
    }

    /**
     * Shows the book's title with every occurrence of the keyword and of the highlighted parts
     * (case ignored) in bold, and its author; the author line hides when there is none.
     */
    fun render(info: SearchBookInfo, searchKeyword: String, highLightParts: List<String>?) {
        val book = info.bookInfo
        val title = book.title?.trim() ?: ""
        titleView.text = highlight(title, listOf(searchKeyword) + (highLightParts ?: emptyList()))
        val author = book.author?.trim()
        if (author.isNullOrEmpty()) {
            authorView.visibility = View.GONE
        } else {
            authorView.text = author
            authorView.visibility = View.VISIBLE
        }
    }

    /**
     * A suggestion row of the row layout: its shown title (else its keyword, else its name) with
     * the keyword and highlighted parts in bold, and its author. The row has no image, so the
     * fetcher is not used.
     */
    fun render(detail: SuggestDetail, imageFetcher: com.tencent.calvaza.ui.imgloader.ImageFetcher, searchKeyword: String, highLightParts: List<String>?) {
        val title = detail.showTitle.ifEmpty { detail.keyword.ifEmpty { detail.name } }.trim()
        titleView.text = highlight(title, listOf(searchKeyword) + (highLightParts ?: emptyList()))
        val author = detail.author.trim()
        if (author.isEmpty()) {
            authorView.visibility = View.GONE
        } else {
            authorView.text = author
            authorView.visibility = View.VISIBLE
        }
    }

    private fun highlight(text: String, parts: List<String>): CharSequence {
        val spannable = SpannableString(text)
        val lower = text.lowercase(Locale.ROOT)
        // Lower-casing may change the length of a few letters; positions would not match then.
        if (lower.length != text.length) return spannable
        for (part in parts) {
            val needle = part.trim().lowercase(Locale.ROOT)
            if (needle.isEmpty()) continue
            var from = lower.indexOf(needle)
            while (from >= 0) {
                spannable.setSpan(StyleSpan(Typeface.BOLD), from, from + needle.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                from = lower.indexOf(needle, from + needle.length)
            }
        }
        return spannable
    }
}
