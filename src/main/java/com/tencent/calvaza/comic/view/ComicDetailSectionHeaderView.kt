/*
 * Bar shown above the chapter list. It shows the chapter count, either a finished label or the
 * last update time, and an icon button. A tap on the button flips the icon between 0 and 180
 * degrees and notifies the listener. The rotation is kept only on the view, so
 * updateOperateIconState lets the caller set the icon to match the expanded state.
 */
package com.tencent.calvaza.comic.view

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.qmuiteam.qmui.arch.h
import com.tencent.calvaza.aidl.R
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.Chapter
import com.tencent.calvaza.ui._WRLinearLayout
import com.tencent.calvaza.ui.topbar.WRImageButton

import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.wrapContent

class ComicDetailSectionHeaderView(context: Context) : _WRLinearLayout(context) {

    private val mIconPadding = h.b(context, 7)
    private val mTextView: TextView
    private val mUpdateView: TextView
    private val mOperateIcon: WRImageButton
    var actionListener: ActionListener? = null

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        // Fixed bar height.
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h.b(context, 48))
        backgroundResource = R.color.app_bg
        val padding = resources.getDimensionPixelOffset(R.dimen.content_padding_horizontal)
        // The right padding is reduced by the icon's own padding, so the padding inside the button
        // makes up the difference.
        setPadding(padding, 0, padding - mIconPadding, 0)
        mTextView = textView {
            textSize = 15f
            textColor = ContextCompat.getColor(context, com.tencent.calvaza.ui.R.color.config_color_gray_2)
        }.lparams(width = 0, height = wrapContent) {
            weight = 1f
        }

        mUpdateView = textView {
            textSize = 12f
            textColor = ContextCompat.getColor(context, com.tencent.calvaza.ui.R.color.config_color_gray_6)
        }.lparams(width = wrapContent, height = wrapContent) {
            leftMargin = h.b(context, 12)
            rightMargin = h.b(context, 12)
        }

        mOperateIcon = ankoView({ WRImageButton(it) }, 0) {
            setImageResource(com.tencent.calvaza.eink.R.drawable.icon_reading_jump)
            setPadding(mIconPadding, mIconPadding, mIconPadding, mIconPadding)
            setTouchAlphaEnable()
            setOnClickListener { view ->
                view.animate().rotation(if (view.rotation == 180f) 0f else 180f)
                actionListener?.onClickBarOperate()
            }
        }

    }

    fun render(book: Book, data: List<Chapter>) {
        // An empty list leaves the previous texts in place.
        if (data.isEmpty()) {
            return
        }
        // For example, 30 chapters show "目录 · 30话".
        mTextView.text = "目录 · ${data.size}话"
        // The update time comes from the list's last element, so it depends on the order the
        // chapters are passed in.
        mUpdateView.text = if (book.finished) resources.getString(com.tencent.calvaza.eink.R.string.comic_last_page_finish) else "最后更新于 ${BookHelper.formatUpdateTime(data.last().updateTime, true)}"
    }

    interface ActionListener {
        fun onClickBarOperate()
    }

    /**
     * Sets an absolute angle instead of flipping, so it stays correct whatever the icon showed
     * before.
     */
    fun updateOperateIconState(isExpand: Boolean) {
        mOperateIcon.animate().rotation(if (isExpand) 180f else 0f)
    }
}
