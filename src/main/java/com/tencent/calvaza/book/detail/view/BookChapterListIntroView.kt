/*
 * Builds the intro section above a book's chapter list: a vertical layout with a fixed "简介" header
 * row, a face-capable text view holding the intro, and a placeholder that is created only when
 * needed. render chooses between the intro and the placeholder, and it changes the top padding
 * based on the footer count. When the view is not offline, a line-count listener collapses long
 * intros and shows a "展开" action. expand() removes that cap, and a long press offers a single copy
 * item that puts the intro text on the clipboard.
 */
package com.tencent.calvaza.book.detail.view

import android.content.Context
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.a_2

import com.qmuiteam.qmui.c.f
import com.qmuiteam.qmui.qqface.QMUIQQFaceView
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.ui.WRTextView
import com.tencent.calvaza.ui.qqface.WRQQFaceView
import com.tencent.calvaza.clipboardutil.ClipBoardUtil

public class BookChapterListIntroView(context: Context, isOffline: Boolean) : LinearLayout(context) {
    /**
     * Set only by expand() and never reset, so once the user expands, later line recalculations
     * and new render calls leave the intro uncollapsed.
     */
    private var hasClickExpand: Boolean = false
    /**
     * Stays null until render first sees an empty intro.
     */
    private var mIntroEmptyView: TextView? = null
    private val mIntroView: WRQQFaceView

    init {
        orientation = LinearLayout.VERTICAL
        setBackgroundResource(R.drawable.list_divider_inset_both)
        setPadding(resources.getDimensionPixelSize(R.dimen.content_padding_horizontal), f.dpToPx(8),
                   resources.getDimensionPixelSize(R.dimen.content_padding_horizontal), f.dpToPx(22))
        val titleRow = LinearLayout(context)
        titleRow.orientation = LinearLayout.HORIZONTAL
        addView(titleRow, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        run {
            val textView = WRTextView(context)
            textView.setTextColor(a_2.o(context, R.color.config_color_gray_0))
            textView.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.book_chapterList_sectionHeader_textSize).toFloat())
            textView.text = "简介"
            titleRow.addView(textView, LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).also { it.weight = 1.0F })
        }
        this.mIntroView = WRQQFaceView(context)
        this.mIntroView.setTextSize(f.dpToPx(16))
        this.mIntroView.setTextColor(a_2.o(context, R.color.config_color_gray_4))
        this.mIntroView.setLineSpace(f.dpToPx(4))
        // Offline views get no listener, so no line cap is applied and the "more" action is not
        // wired.
        if (!isOffline) {
            this.mIntroView.setListener(object : QMUIQQFaceView.b_2 {
                override fun onCalculateLinesChange(lines: Int) {
                    // An intro of 13 lines is cut to 10, while one of 12 lines is shown whole, so
                    // a collapse never hides just one or two lines.
                    if(!hasClickExpand && lines > 12) {
                        mIntroView.maxLine = 10
                    }
                }

                override fun onMoreTextClick() {
                    expand()
                }
            })
        }
        this.mIntroView.setMoreActionColor(a_2.o(context, R.color.text_blue))
        this.mIntroView.setMoreActionText("展开")
        // A tap anywhere on the intro expands it as well, separately from the more-action
        // callback.
        this.mIntroView.setOnClickListener(View.OnClickListener { expand() })

        this.mIntroView.setOnLongClickListener {
            val items = arrayOf<CharSequence>(resources.getString(R.string.copy))
            // which is ignored because the list holds only the copy item.
            QMUIDialog.e(context).a(items) { dialog, which ->
                dialog.dismiss()
                ClipBoardUtil.setContent(context, mIntroView.text.toString())
            }.show()
            return@setOnLongClickListener true
        }

        val params = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        params.topMargin = f.dpToPx(12)
        addView(this.mIntroView, params)
    }

    private fun showIntroEmptyView(show: Boolean) {
        // The placeholder is built once and appended after the intro view; later calls only toggle
        // its visibility, so repeated renders never add duplicates.
        if (show && this.mIntroEmptyView == null) {
            val view = TextView(context)
            view.setTextColor(a_2.o(context, R.color.config_color_gray_4))
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F)
            view.setPadding(0, f.dpToPx(8), 0, 0)
            view.text = "暂无简介"
            this.mIntroEmptyView = view
            addView(view)
        }
        this.mIntroEmptyView?.visibility = if (show) View.VISIBLE else View.GONE
    }

    private fun expand() {
        this.hasClickExpand = true
        this.mIntroView.maxLine = Int.MAX_VALUE
    }

    fun render(book: Book?, footerCount: Int) {
        // Top padding is 8dp when there are no footers and 20dp otherwise; the other sides keep
        // their init values.
        setPadding(paddingLeft, if (footerCount == 0) f.dpToPx(8) else f.dpToPx(20), paddingRight, paddingBottom)

        val intro = BookHelper.getBookLPushNameAndIntro(book)
        // Null and empty intros are treated alike; the hidden intro view keeps whatever text it
        // last had.
        if (intro == null || intro.isEmpty()) {
            this.mIntroView.visibility = View.GONE
            showIntroEmptyView(true)
        } else {
            this.mIntroView.text = intro
            this.mIntroView.visibility = View.VISIBLE
            showIntroEmptyView(false)
        }
    }
}
