/*
 * A pull-to-refresh container whose refresh header is a CommonListSearchView. createRefreshView
 * builds that view, relays its bar clicks to this layout's ActionListener and applies any stored
 * hint. setHint writes to both the live view and the stored copy, so it works whether it is called
 * before or after the view exists.
 */
package com.tencent.calvaza.ui.search

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup

import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.widget.pullRefreshLayout.QMUIFollowRefreshOffsetCalculator
import com.qmuiteam.qmui.widget.pullRefreshLayout.QMUIPullRefreshLayout
import com.tencent.calvaza.ui.R

class CommonSearchScrollLayout : QMUIPullRefreshLayout {

    init {
        refreshOffsetCalculator = QMUIFollowRefreshOffsetCalculator()
        autoScrollToRefreshMinOffset = QMUIDisplayHelper.dp2px(context, 28)
        // The offset is the search bar's height plus its vertical padding above and below, the
        // full height of CommonListSearchView. For example, 8px padding and a 36px bar give 8*2+36
        // = 52px.
        targetRefreshOffset = resources.getDimensionPixelOffset(R.dimen.wr_search_bar_outPaddingVertical) * 2 + resources.getDimensionPixelSize(R.dimen.wr_search_bar_height)
        setToRefreshDirectly()
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    private var mCommonListSearchView: CommonListSearchView? = null
    private var mActionListener: ActionListener? = null

    interface ActionListener {
        fun onSearchBarClick()
    }

    fun setActionListener(actionListener: ActionListener) {
        mActionListener = actionListener
    }

    fun setHint(text: CharSequence) {
        mCommonListSearchView?.mFakeSearchBar?.hint = text
        mHint = text
    }

    // 避免有时候，create 方法还未调用时，前面又调用了 setHint
    private var mHint: CharSequence? = null

    override fun createRefreshView(): View {
        val context = context
        return CommonListSearchView(context).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            setActionListener(object : CommonListSearchView.ActionListener{
                override fun onSearchBarClick() {
                    // Read at click time, so a listener set after the view is created still
                    // receives clicks.
                    this@CommonSearchScrollLayout.mActionListener?.onSearchBarClick()
                }
            })
            mHint?.let {
                mFakeSearchBar.hint = it
            }
            mCommonListSearchView = this
        }
    }

}
