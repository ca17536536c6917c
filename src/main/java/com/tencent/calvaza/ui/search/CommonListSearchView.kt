/*
 * A horizontal, padded row holding a single fake search bar, used as the refresh view of a
 * QMUIPullRefreshLayout. Its refresh callbacks are empty. Taps on the bar go to the ActionListener
 * given through setActionListener. With none set, taps are ignored.
 */
package com.tencent.calvaza.ui.search

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

import com.qmuiteam.qmui.widget.pullRefreshLayout.QMUIPullRefreshLayout
import com.tencent.calvaza.ui.R
import com.tencent.calvaza.ui._QMUILinearLayout

import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent

class CommonListSearchView : _QMUILinearLayout, QMUIPullRefreshLayout.IRefreshView {

    override fun stop() {
    }

    override fun onPull(offset: Int, total: Int, overPull: Int) {
    }

    override fun doRefresh() {
    }

    private var mActionListener: ActionListener? = null

    interface ActionListener {
        fun onSearchBarClick()
    }

    fun setActionListener(actionListener: ActionListener) {
        mActionListener = actionListener
    }

    val mFakeSearchBar: WRFakeSearchBar

    init {
        orientation = HORIZONTAL
        val verticalPadding = context.dimen(R.dimen.wr_search_bar_outPaddingVertical)
        val horizontalPadding = context.dimen(R.dimen.wr_search_bar_marginHorizontalToScreen)
        setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding)
        // ankoView adds the bar as a child with theme 0. The click handler reads mActionListener
        // at tap time, so a listener set after construction still receives clicks.
        mFakeSearchBar = ankoView({ WRFakeSearchBar(it) }, 0) {
            setOnClickListener {
                mActionListener?.onSearchBarClick()
            }
        }.apply {
            layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent)
        }
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
}
