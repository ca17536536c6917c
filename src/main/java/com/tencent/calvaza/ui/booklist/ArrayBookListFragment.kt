/*
 * Shows books handed in at construction through an ArrayBookListAdapter; nothing is fetched, so
 * loadData is empty and render and notifyDataSetChanged only redraw the current rows.
 */
package com.tencent.calvaza.ui.booklist

import com.tencent.calvaza.model.domain.Book

/**
 * 由数组动态生成的 ArrayBookListAdapter , 用于 booklist 界面显示。 子界面可以选择实现 ListBookOnClickListener 来接收书的点击回调
 *
 */
open class ArrayBookListFragment(protected var mBooks: List<Book>) : BaseBookListFragment<Book>() {
    private var mAdapter: ArrayBookListAdapter? = null
    var bookOnClickListener: ListBookOnClickListener? = null

    public override fun initBookListDataSource() {
        mAdapter = onInitBookListAdapter()
        mBooksRecyclerView.adapter = mAdapter
    }

    protected fun notifyDataSetChanged() {
        mAdapter?.notifyDataSetChanged()
    }

    /**
     * bookOnClickListener is copied into the adapter here, and this runs from onCreateView, so the
     * listener must be set before then; later changes do not reach this adapter.
     */
    protected open fun onInitBookListAdapter(): ArrayBookListAdapter {
        return ArrayBookListAdapter(mBooks, bookOnClickListener)
    }

    override fun render(refreshState: Int) {
        mAdapter?.notifyDataSetChanged()
    }

    override fun loadData(isLoadMore: Boolean) {}
}
