package com.tencent.calvaza.bookshelf.view

import android.content.Context
import android.database.DataSetObservable
import android.database.DataSetObserver
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.GridView
import android.widget.ListAdapter
import android.widget.WrapperListAdapter

/**
 * A GridView that, like a ListView, takes header and footer views. Each header or footer fills a
 * whole row: its cell spans the grid's width and the row's other cells are empty place holders
 * of the same height. The last row of items is padded with empty cells, so footers always start
 * a new row. Positions handed to the item listeners are the wrapped adapter's positions: headers
 * take numColumns positions each, before the items.
 */
open class HeaderFooterGridView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.gridViewStyle
) : GridView(context, attrs, defStyleAttr) {

    private class FixedViewInfo(val view: View, val data: Any?, val isSelectable: Boolean) {
        lateinit var container: ViewGroup
    }

    private val headerViewInfos = ArrayList<FixedViewInfo>()
    private val footerViewInfos = ArrayList<FixedViewInfo>()
    private var wrapperAdapter: HeaderFooterAdapter? = null
    private var columnsInUse = 1

    fun getHeaderViewCount(): Int = headerViewInfos.size

    fun getFooterViewCount(): Int = footerViewInfos.size

    @JvmOverloads
    fun addHeaderView(v: View, data: Any? = null, isSelectable: Boolean = true) {
        headerViewInfos.add(makeInfo(v, data, isSelectable))
        wrapperAdapter?.notifyDataSetChanged()
    }

    @JvmOverloads
    fun addFooterView(v: View, data: Any? = null, isSelectable: Boolean = true) {
        footerViewInfos.add(makeInfo(v, data, isSelectable))
        wrapperAdapter?.notifyDataSetChanged()
    }

    fun removeHeaderView(v: View): Boolean = removeInfo(headerViewInfos, v)

    fun removeFooterView(v: View): Boolean = removeInfo(footerViewInfos, v)

    private fun removeInfo(infos: ArrayList<FixedViewInfo>, v: View): Boolean {
        val index = infos.indexOfFirst { it.view === v }
        if (index < 0) return false
        val info = infos.removeAt(index)
        info.container.removeView(v)
        wrapperAdapter?.notifyDataSetChanged()
        return true
    }

    private fun makeInfo(v: View, data: Any?, isSelectable: Boolean): FixedViewInfo {
        (v.parent as? ViewGroup)?.removeView(v)
        val info = FixedViewInfo(v, data, isSelectable)
        info.container = FullWidthLayout(context).apply { addView(v) }
        return info
    }

    override fun setAdapter(adapter: ListAdapter?) {
        wrapperAdapter?.release()
        val wrapper = if (adapter == null) null else HeaderFooterAdapter(adapter)
        wrapperAdapter = wrapper
        super.setAdapter(wrapper)
    }

    /** The adapter the caller set, without the header and footer wrapping. */
    fun getWrappedAdapter(): ListAdapter? = wrapperAdapter?.getWrappedAdapter()

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // The row layout depends on the column count, which the grid knows only once measured.
        val columns = numColumns.coerceAtLeast(1)
        if (columns != columnsInUse) {
            columnsInUse = columns
            wrapperAdapter?.notifyDataSetChanged()
        }
    }

    /** Spans the grid's inner width whatever cell width the grid offers. */
    private inner class FullWidthLayout(context: Context) : FrameLayout(context) {
        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            val inner = this@HeaderFooterGridView.measuredWidth -
                    this@HeaderFooterGridView.paddingLeft - this@HeaderFooterGridView.paddingRight
            val spec = if (inner > 0) MeasureSpec.makeMeasureSpec(inner, MeasureSpec.EXACTLY) else widthMeasureSpec
            super.onMeasure(spec, heightMeasureSpec)
        }
    }

    /** An empty cell as tall as the view it stands beside (a header, a footer or the row's item). */
    private class PlaceHolderView(context: Context) : View(context) {
        var twin: View? = null

        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            val height = twin?.measuredHeight ?: 0
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height)
        }
    }

    private inner class HeaderFooterAdapter(private val wrappedAdapter: ListAdapter) : WrapperListAdapter {
        private val observable = DataSetObservable()
        private val innerObserver = object : DataSetObserver() {
            override fun onChanged() = observable.notifyChanged()
            override fun onInvalidated() = observable.notifyInvalidated()
        }
        /** The last item view handed out, which the row's padding cells copy in height. */
        private var lastItemView: View? = null

        init {
            wrappedAdapter.registerDataSetObserver(innerObserver)
        }

        fun release() {
            wrappedAdapter.unregisterDataSetObserver(innerObserver)
        }

        fun notifyDataSetChanged() = observable.notifyChanged()

        private val columns: Int get() = columnsInUse

        private val headerCells: Int get() = headerViewInfos.size * columns

        private val itemCells: Int
            get() {
                val count = wrappedAdapter.count
                return if (count == 0) 0 else ((count + columns - 1) / columns) * columns
            }

        override fun getWrappedAdapter(): ListAdapter = wrappedAdapter

        override fun getCount(): Int = headerCells + itemCells + footerViewInfos.size * columns

        private inline fun <R> locate(position: Int,
                                      header: (FixedViewInfo, Boolean) -> R,
                                      item: (Int) -> R,
                                      padding: () -> R,
                                      footer: (FixedViewInfo, Boolean) -> R): R {
            if (position < headerCells) {
                return header(headerViewInfos[position / columns], position % columns == 0)
            }
            val inItems = position - headerCells
            if (inItems < itemCells) {
                return if (inItems < wrappedAdapter.count) item(inItems) else padding()
            }
            val inFooters = inItems - itemCells
            return footer(footerViewInfos[inFooters / columns], inFooters % columns == 0)
        }

        override fun getItem(position: Int): Any? = locate(position,
                { info, first -> if (first) info.data else null },
                { wrappedAdapter.getItem(it) },
                { null },
                { info, first -> if (first) info.data else null })

        override fun getItemId(position: Int): Long = locate(position,
                { _, _ -> -1L }, { wrappedAdapter.getItemId(it) }, { -1L }, { _, _ -> -1L })

        override fun hasStableIds(): Boolean = wrappedAdapter.hasStableIds()

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View = locate(position,
                { info, first -> fixedCell(info, first, parent) },
                { index ->
                    val view = wrappedAdapter.getView(index, convertView, parent)
                    lastItemView = view
                    view
                },
                { PlaceHolderView(parent.context).apply { twin = lastItemView } },
                { info, first -> fixedCell(info, first, parent) })

        private fun fixedCell(info: FixedViewInfo, first: Boolean, parent: ViewGroup): View {
            if (first) return info.container
            return PlaceHolderView(parent.context).apply { twin = info.container }
        }

        override fun getItemViewType(position: Int): Int = locate(position,
                { _, _ -> AdapterView.ITEM_VIEW_TYPE_IGNORE },
                { wrappedAdapter.getItemViewType(it) },
                { AdapterView.ITEM_VIEW_TYPE_IGNORE },
                { _, _ -> AdapterView.ITEM_VIEW_TYPE_IGNORE })

        override fun getViewTypeCount(): Int = wrappedAdapter.viewTypeCount

        override fun isEmpty(): Boolean = wrappedAdapter.isEmpty && headerViewInfos.isEmpty() && footerViewInfos.isEmpty()

        override fun areAllItemsEnabled(): Boolean = false

        override fun isEnabled(position: Int): Boolean = locate(position,
                { info, first -> first && info.isSelectable },
                { wrappedAdapter.isEnabled(it) },
                { false },
                { info, first -> first && info.isSelectable })

        override fun registerDataSetObserver(observer: DataSetObserver) = observable.registerObserver(observer)

        override fun unregisterDataSetObserver(observer: DataSetObserver) = observable.unregisterObserver(observer)
    }
}
