package com.tencent.calvaza.ui

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.util.UIUtil
import com.tencent.calvaza.util.imgloader.Covers
import com.tencent.calvaza.util.imgloader.ImageFetcher

/**
 * One book of the profile share card: its small cover with the title under it, centred, at most
 * two lines. The item keeps no layout params of its own, so the card's FlexboxLayout gives it
 * its own kind when it is added.
 */
class ProfileShareBookItem(context: Context) : LinearLayout(context) {

    private val coverSize = Covers.Size.Small

    private val coverView = ImageView(context).apply {
        scaleType = ImageView.ScaleType.CENTER_CROP
    }

    private val titleView = TextView(context).apply {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
        setTextColor(Color.BLACK)
        gravity = Gravity.CENTER_HORIZONTAL
        maxLines = 2
        ellipsize = TextUtils.TruncateAt.END
    }

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        addView(coverView, LayoutParams(coverSize.width(), coverSize.height()))
        addView(titleView, LayoutParams(coverSize.width(), LayoutParams.WRAP_CONTENT).apply {
            topMargin = UIUtil.dpToPx(8)
        })
    }

    /** Shows the book's cover (loaded through imageFetcher) and its title. */
    fun renderBook(book: Book, imageFetcher: ImageFetcher) {
        coverView.setImageDrawable(null)
        imageFetcher.getCover(book.cover, coverSize, coverView)
        titleView.text = book.title ?: ""
        contentDescription = book.title
    }
}
