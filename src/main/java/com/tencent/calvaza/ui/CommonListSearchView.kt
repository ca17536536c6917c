/*
 * Horizontal container holding one full-width fake search bar, padded by the search-bar dimension
 * resources. It serves as the refresh header of a pull-refresh layout. Its pull and refresh
 * callbacks are empty, so pulling never changes it. A tap on the bar goes to whatever
 * ActionListener is set at that moment, so the listener may be set after construction.
 */
package com.tencent.calvaza.ui

import android.content.Context
import android.util.AttributeSet

import com.qmuiteam.qmui.arch.h
import com.qmuiteam.qmui.widget.pullRefreshLayout.QMUIPullRefreshLayout
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.store.view.WRFakeSearchBar

import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent

class CommonListSearchView : _WRLinearLayout,
        QMUIPullRefreshLayout.c_2 {
    val mFakeSearchBar: WRFakeSearchBar
    private var mActionListener: ActionListener? = null

    /**
     * Left empty: the header only needs to be revealed by the pull, not react to it.
     */
    override fun doRefresh() {

    }

    override fun onPull(offset: Int, refreshOffset: Int, maxOffset: Int) {
    }

    override fun stop() {

    }

    fun setActionListener(actionListener: ActionListener) {
        mActionListener = actionListener
    }

    interface ActionListener {
        fun onSearchBarClick()
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    init {
        orientation = HORIZONTAL
        // The same vertical padding is used above and below the bar, and the same horizontal
        // padding on both sides.
        val top = h.a(context, R.dimen.wr_search_bar_outPaddingVertical)
        h.a(context, R.dimen.wr_search_bar_marginHorizontalToScreen).let {
            setPadding(it, top, it, top)
        }
        mFakeSearchBar = ankoView({ WRFakeSearchBar(it) }, theme = 0) {
            setOnClickListener { mActionListener?.onSearchBarClick() }
        }.lparams(matchParent, wrapContent)
    }
}
