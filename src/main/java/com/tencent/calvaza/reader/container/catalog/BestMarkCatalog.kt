/*
 * Shows hot underline marks in a list catalog. Clicks become RangedBestMarkContent values passed
 * to an ActionListener. render hands data to BestMarkAdapter, or defers it under a named key in
 * mDelayToUI until the list is attached. An adapter observer keeps the empty view in step with
 * each data change.
 */
package com.tencent.calvaza.reader.container.catalog

import android.content.Context
import android.database.DataSetObserver
import android.util.AttributeSet
import android.widget.ListAdapter
import android.widget.ListView
import android.widget.RelativeLayout
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.reader.container.extra.RangedBestMarkContent

class BestMarkCatalog :BaseListCatalog{
    private lateinit var mAdapter: BestMarkAdapter
    var listener: ActionListener? = null

    interface ActionListener {
        fun onItemClick(bestMarkContent: RangedBestMarkContent)
        fun getHighLightId(): String?
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun initEmptyView() {
        super.initEmptyView()
        mCatalogEmptyView.show("暂无热门划线", "")
    }

    override fun initListView(): ListView {
        val listView = ListView(context)
        listView.dividerHeight = 0
        listView.setDivider(null)
        listView.setOnItemClickListener { _, _, position, _ ->
            if (position < mAdapter.dataCount){
                val item = mAdapter.getItem(position)
                val content= RangedBestMarkContent()
                content.cloneFrom(item)
                content.parseRange()
                listener?.onItemClick(content)
            }
        }
        return listView
    }
    override fun initListViewLayoutParams(): RelativeLayout.LayoutParams {
        val params = super.initListViewLayoutParams()
        // Leaves a bottom margin equal to the tab height dimension.
        params.bottomMargin = resources.getDimensionPixelSize(R.dimen.reader_catalog_tab_height)
        return params
    }

    override fun initAdapter(): ListAdapter {
        // This runs from the base class field initializer during construction, which is why
        // mAdapter is lateinit and assigned here.
        mAdapter = BestMarkAdapter()
        mAdapter.registerDataSetObserver(object : DataSetObserver() {
            override fun onChanged() {
                // Each notifyDataSetChanged, including the one from loadFail, recomputes the empty
                // state and never marks it as loading or error.
                toggleEmptyView(mCatalogAdapter.isEmpty, false, false)
            }
        })
        return mAdapter
    }

    fun render(data: List<RangedBestMarkContent>,  book: Book) {
        if (isInited) {
            mAdapter.setData(data, book)
        } else {
            // Before attachment, the data is queued under the "render" key and applied when the
            // deferred work runs.
            mDelayToUI.put("render", Runnable {  -> mAdapter.setData(data, book) })
        }
    }

    fun loadFail() {
        if (isInited) {
            mAdapter.notifyDataSetChanged()
        } else {
            mDelayToUI.put("loadFail", Runnable {  -> mAdapter.notifyDataSetChanged()})
        }
    }

    override fun toggleEmptyView(isEmpty: Boolean, isLoading: Boolean, isError: Boolean) {
        super.toggleEmptyView(isEmpty, isLoading, isError)
    }
}
