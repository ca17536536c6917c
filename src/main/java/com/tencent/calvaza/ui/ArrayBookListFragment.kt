/*
 * A book list fragment over a list fixed at construction. loadData does nothing. The adapter is
 * created when the base class calls initBookListDataSource, and render only re-notifies the
 * adapter.
 */
package com.tencent.calvaza.ui

import com.tencent.calvaza.model.domain.Book

open class ArrayBookListFragment(protected var mBooks: List<Book>) : BaseBookListFragment<Book>() {
    private var mAdapter: ArrayBookListAdapter? = null

    var bookOnClickListener: ListBookOnClickListener? = null

    override fun loadData(b: Boolean) {

    }

    override fun initBookListDataSource() {
        mAdapter = onInitBookListAdapter()
        mBooksListView.adapter = mAdapter
    }

    protected fun notifyDataSetChanged() {
        mAdapter?.notifyDataSetChanged()
    }

    /**
     * Subclasses may override this to supply another adapter. bookOnClickListener is read at this
     * moment, so set it before initBookListDataSource runs.
     */
    protected open fun onInitBookListAdapter() = ArrayBookListAdapter(mBooks, bookOnClickListener)

    override fun render(loadState: Int) {
        // Before initBookListDataSource the adapter is null and this does nothing.
        mAdapter?.notifyDataSetChanged()
    }
}
