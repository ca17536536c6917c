/*
 * Builds one horizontal header row for a chapter list: a fixed title, a weighted spacer, an
 * update-time label and a jump icon button that starts hidden. The constructor creates the
 * children once. render then decides, for a given Book, whether the update-time label shows and
 * what it says, whether the icon shows, and how much top padding the row gets.
 * setOnScrollButtonClickListener only attaches a click handler to the icon, so it can be called
 * before or after render.
 */
package com.tencent.calvaza.book.detail.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.a_2
import androidx.legacy.widget.Space

import com.qmuiteam.qmui.c.f
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.ui.topbar.WRImageButton

class BookChapterListChapterHeaderView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {
    private val mScrollToBottomIv: WRImageButton = WRImageButton(context)
    private val mUpdateTimeView: TextView = TextView(context)

    init {
        setGravity(Gravity.CENTER_VERTICAL or Gravity.LEFT)
        setOrientation(HORIZONTAL)
        setPadding(getResources().getDimensionPixelSize(R.dimen.content_padding_horizontal),
                f.dpToPx(20), getResources().getDimensionPixelSize(R.dimen.content_padding_horizontal),
                f.dpToPx(4))
        val tv = TextView(context)
        tv.setTextColor(a_2.o(context, R.color.config_color_gray_0))
        tv.setTextSize(0, getResources().getDimensionPixelSize(R.dimen.book_chapterList_sectionHeader_textSize).toFloat())
        tv.setText(R.string.category_title)
        var lp = LayoutParams(-2, -2)
        lp.rightMargin = f.dpToPx(10)
        addView(tv, lp)
        val space = Space(context)
        // The spacer has weight 1.0, so it takes all leftover width and pushes the update-time
        // label and the icon to the right end of the row.
        lp = LayoutParams(getResources().getDimensionPixelSize(R.dimen.content_padding_horizontal), 0, 1.0f)
        addView(space, lp)
        mUpdateTimeView.setTextSize(2, 12.0f)
        mUpdateTimeView.setTextColor(a_2.o(context, R.color.config_color_gray_6))
        addView(mUpdateTimeView, LayoutParams(-2, -2))
        mScrollToBottomIv.setPadding(f.dpToPx(12), f.dpToPx(6), 0, f.dpToPx(6))
        // The icon stays hidden until render sees more than 50 chapters.
        mScrollToBottomIv.setVisibility(GONE)
        mScrollToBottomIv.setImageResource(R.drawable.icon_reading_jump)
        mScrollToBottomIv.setTouchAlphaEnable()
        addView(mScrollToBottomIv, LayoutParams(-2, -2))
    }

    fun render(book: Book, showUpdateTime: Boolean, chapterCount: Int, position: Int) {
        if (showUpdateTime) {
            // A finished book shows the finish string in place of a date, so the update time is
            // formatted only for unfinished books.
            if (book.getFinished()) {
                this.mUpdateTimeView.setText(getContext().getResources().getString(R.string.book_finish))
            } else {
                this.mUpdateTimeView.setText(String.format(getContext().getResources().getString(R.string.book_information_setial_update_on),
                        BookHelper.formatUpdateTime(book.getUpdateTime())))
            }
            this.mUpdateTimeView.setVisibility(VISIBLE)
        } else {
            this.mUpdateTimeView.setVisibility(GONE)
        }
        // The comparison is strict: 50 chapters keeps the icon hidden, and 51 shows it.
        this.mScrollToBottomIv.setVisibility(if (chapterCount > 50) VISIBLE else GONE)
        // Each call rewrites the top padding from position alone, so earlier calls do not affect
        // it. Position 0 gives dpToPx(8), and any other position gives dpToPx(20), the same value
        // init sets. Left, right and bottom padding keep their current values.
        setPadding(getPaddingLeft(), if (position == 0) f.dpToPx(8) else f.dpToPx(20), getPaddingRight(), getPaddingBottom())
    }

    fun setOnScrollButtonClickListener(onScrollButtonClickListener: OnClickListener) {
        this.mScrollToBottomIv.setOnClickListener(onScrollButtonClickListener)
    }
}
