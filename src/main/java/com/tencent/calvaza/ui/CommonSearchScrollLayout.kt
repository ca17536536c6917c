/*
 * Pull-refresh layout whose refresh header is a CommonListSearchView, so pulling down reveals a
 * search bar. The superclass calls createRefreshView to build that header. The header relays
 * search-bar taps to this layout's listener and applies any hint stored earlier. setHint updates a
 * header that already exists and keeps the text for one created later. init sets the target
 * refresh offset to the header's full height.
 */
package com.tencent.calvaza.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup

import com.qmuiteam.qmui.util.e_2
import com.qmuiteam.qmui.widget.pullRefreshLayout.QMUIPullRefreshLayout
import com.tencent.calvaza.eink.R

import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent

class CommonSearchScrollLayout : QMUIPullRefreshLayout {
    private var mCommonListSearchView: CommonListSearchView? = null
    private var mActionListener: ActionListener? = null
    private var mHint: CharSequence? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Called by the superclass; mCommonListSearchView is null until then.
     */
    override fun createRefreshView(): View {
        return CommonListSearchView(context).apply {
            layoutParams = ViewGroup.LayoutParams(matchParent, wrapContent)
            // The relay reads mActionListener at tap time, so setActionListener can be called
            // before or after the header exists.
            setActionListener(object : CommonListSearchView.ActionListener {
                override fun onSearchBarClick() {
                    mActionListener?.onSearchBarClick()
                }
            })
            mHint?.let { mFakeSearchBar.setHint(it) }
            mCommonListSearchView = this
        }
    }

    interface ActionListener {
        fun onSearchBarClick()
    }

    init {
        setRefreshOffsetCalculator(com.qmuiteam.qmui.widget.pullRefreshLayout.c_2())
        setAutoScrollToRefreshMinOffset(e_2.a(context, 28))
        // Twice the outer padding plus the bar height, for example 2 × 8 + 40 = 56 px. This
        // matches the vertical padding CommonListSearchView puts around its bar.
        setTargetRefreshOffset(resources.getDimensionPixelOffset(R.dimen.wr_search_bar_outPaddingVertical) * 2 + resources.getDimensionPixelSize(R.dimen.wr_search_bar_height))
        setToRefreshDirectly()
    }

    fun setActionListener(actionListener: ActionListener) {
        mActionListener = actionListener
    }

    /**
     * The safe call covers a header that is not built yet; mHint keeps the text for
     * createRefreshView.
     */
    fun setHint(text: CharSequence) {
        mCommonListSearchView?.mFakeSearchBar?.setHint(text)
        mHint = text
    }
}
