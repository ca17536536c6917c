// Stand-in for vlayout (com.alibaba.android.vlayout 1.2.x, not served at a version that resolves), under the minified names the callers use: written from the project's callers on androidx RecyclerView 1.3.
package com.alibaba.android.vlayout

import android.graphics.Rect
import android.util.Pair
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.util.WeakHashMap

/**
 * DelegateAdapter (minified `a`): one RecyclerView adapter made of sub-adapters, each laid out
 * as its LayoutHelper says. Span sizes go to the VirtualLayoutManager's grid; margins, paddings
 * and gaps become item offsets. With hasConsistItemType the sub-adapters' own view types are used
 * as they are (they must not clash); otherwise each sub-adapter's types are kept apart.
 */
open class a @JvmOverloads constructor(
    private val layoutManager: VirtualLayoutManager,
    private val hasConsistItemType: Boolean = false
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /** DelegateAdapter.Adapter: a sub-adapter that names its own LayoutHelper. */
    abstract class a<VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>() {
        abstract fun onCreateLayoutHelper(): LayoutHelper
    }

    /** DelegateAdapter.Adapter under its other minified name. */
    abstract class a_2<VH : RecyclerView.ViewHolder> : a<VH>()

    /** A sticky helper under the name one caller uses; jz() gives its stuck view. */
    open class n @JvmOverloads constructor(stickyStart: Boolean = true) :
        com.alibaba.android.vlayout.layout.StickyLayoutHelper(stickyStart) {
        /**
         * Always null here, because this stub's StickyLayoutHelper never sets fixedView and its
         * block scrolls like any other. In vlayout the sticky helper gives the view it holds at
         * the edge while that view is stuck.
         */
        fun jz(): View? = a()
    }

    private class Entry(val adapter: a<*>, val helper: LayoutHelper, var start: Int, var count: Int) {
        lateinit var observer: RecyclerView.AdapterDataObserver
    }

    private val entries = ArrayList<Entry>()
    private var total = 0
    private var spanTotal = 1
    private val typeOwners = HashMap<Int, Pair<Entry, Int>>()
    private val holderOwners = WeakHashMap<RecyclerView.ViewHolder, a<*>>()
    /**
     * Margins, paddings and gaps are applied only as item offsets, so a block gets no background
     * view; in vlayout each helper lays out its own range and can add a background view.
     */
    private val decoration = object : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            var pos = parent.getChildAdapterPosition(view)
            if (pos == RecyclerView.NO_POSITION) pos = parent.getChildLayoutPosition(view)
            itemOffsets(outRect, pos, parent.width - parent.paddingLeft - parent.paddingRight)
        }
    }

    init {
        // Every position is placed through one span lookup of a GridLayoutManager, so each block
        // is just rows of a shared grid. In vlayout the layout manager hands each range to its own
        // LayoutHelper to lay out.
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int = spanSizeOf(position)
        }
    }

    val adaptersCount: Int get() = entries.size

    open fun setAdapters(adapters: List<a<*>>?) {
        for (e in entries) {
            e.adapter.unregisterAdapterDataObserver(e.observer)
        }
        entries.clear()
        typeOwners.clear()
        adapters?.forEach { addEntry(it) }
        recount()
        notifyDataSetChanged()
    }

    fun addAdapter(adapter: a<*>) {
        addEntry(adapter)
        recount()
        notifyDataSetChanged()
    }

    fun clear() = setAdapters(null)

    private fun addEntry(adapter: a<*>) {
        val entry = Entry(adapter, adapter.onCreateLayoutHelper(), 0, 0)
        entry.observer = object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() = changed()
            override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
                if (entry.count == adapter.itemCount) {
                    notifyItemRangeChanged(entry.start + positionStart, itemCount)
                } else changed()
            }
            override fun onItemRangeChanged(positionStart: Int, itemCount: Int, payload: Any?) {
                if (entry.count == adapter.itemCount) {
                    notifyItemRangeChanged(entry.start + positionStart, itemCount, payload)
                } else changed()
            }
            // Inserts, removes and moves rebuild every start offset and refresh the whole list
            // through notifyDataSetChanged. vlayout's DelegateAdapter instead passes them on as
            // range notifications, shifted by the sub-adapter's start position.
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) = changed()
            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) = changed()
            override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) = changed()
        }
        adapter.registerAdapterDataObserver(entry.observer)
        entries.add(entry)
    }

    private fun changed() {
        recount()
        notifyDataSetChanged()
    }

    private fun recount() {
        var start = 0
        var lcm = 1
        for (e in entries) {
            e.start = start
            e.count = e.adapter.itemCount
            start += e.count
            lcm = lcm(lcm, e.helper.spanCount)
        }
        total = start
        spanTotal = lcm
        layoutManager.spanCount = lcm
        layoutManager.spanSizeLookup.invalidateSpanIndexCache()
    }

    private fun gcd(x: Int, y: Int): Int = if (y == 0) x else gcd(y, x % y)
    private fun lcm(x: Int, y: Int): Int = x / gcd(x, y) * y

    private fun entryIndexAt(position: Int): Int {
        if (position < 0 || position >= total) return -1
        var lo = 0
        var hi = entries.size - 1
        while (lo <= hi) {
            val mid = (lo + hi) ushr 1
            val e = entries[mid]
            when {
                position < e.start -> hi = mid - 1
                position >= e.start + e.count -> lo = mid + 1
                else -> return mid
            }
        }
        return -1
    }

    private fun entryAt(position: Int): Entry? = entryIndexAt(position).takeIf { it >= 0 }?.let { entries[it] }

    /** The observer and sub-adapter that hold this position, or null. */
    fun findAdapterByPosition(position: Int): Pair<RecyclerView.AdapterDataObserver, a<*>>? {
        val e = entryAt(position) ?: return null
        return Pair(e.observer, e.adapter)
    }

    fun findAdapterByIndex(index: Int): a<*>? = entries.getOrNull(index)?.adapter

    fun findAdapterPositionByIndex(index: Int): Int = entries.getOrNull(index)?.start ?: -1

    fun findOffsetPosition(absolutePosition: Int): Int {
        val e = entryAt(absolutePosition) ?: return -1
        return absolutePosition - e.start
    }

    private fun spanSizeOf(position: Int): Int {
        val e = entryAt(position) ?: return spanTotal
        val columns = e.helper.spanCount
        if (columns <= 1) return spanTotal
        val per = spanTotal / columns
        val offset = position - e.start
        val col = offset % columns
        // The last item of an incomplete row takes the rest of the row, so the next block starts
        // on a new row.
        return if (offset == e.count - 1) spanTotal - col * per else per
    }

    private fun itemOffsets(out: Rect, position: Int, width: Int) {
        val e = entryAt(position)
        if (e == null) {
            out.set(0, 0, 0, 0)
            return
        }
        val h = e.helper
        val left = h.margins[0] + h.paddings[0]
        val top = h.margins[1] + h.paddings[1]
        val right = h.margins[2] + h.paddings[2]
        val bottom = h.margins[3] + h.paddings[3]
        val offset = position - e.start
        val columns = h.spanCount
        if (columns <= 1) {
            out.left = left
            out.right = right
            out.top = if (offset == 0) top else h.vGap
            out.bottom = if (offset == e.count - 1) bottom else 0
            return
        }
        val col = offset % columns
        val row = offset / columns
        val rows = (e.count + columns - 1) / columns
        val gap = h.hGap
        // Each column gives up the same share of width, so the columns stay equal.
        val share = (left + right + (columns - 1) * gap) / columns
        out.left = left + col * (gap - share)
        val lastCol = if (offset == e.count - 1) columns - 1 else col
        var r = share - (left + lastCol * (gap - share))
        if (lastCol != col && !h.autoExpand) {
            // Not stretched: the empty columns of the last row stay empty.
            r += (lastCol - col) * (width / columns)
        }
        out.right = r
        out.top = if (row == 0) top else h.vGap
        out.bottom = if (row == rows - 1) bottom else 0
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        layoutManager.attachRecyclerView(recyclerView)
        recyclerView.removeItemDecoration(decoration)
        recyclerView.addItemDecoration(decoration)
        for (e in entries) e.adapter.onAttachedToRecyclerView(recyclerView)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        recyclerView.removeItemDecoration(decoration)
        for (e in entries) e.adapter.onDetachedFromRecyclerView(recyclerView)
    }

    override fun getItemCount(): Int = total

    override fun getItemViewType(position: Int): Int {
        val index = entryIndexAt(position)
        if (index < 0) return RecyclerView.INVALID_TYPE
        val e = entries[index]
        val subType = e.adapter.getItemViewType(position - e.start)
        val type = if (hasConsistItemType) subType else (index shl 16) or (subType and 0xFFFF)
        typeOwners[type] = Pair(e, subType)
        return type
    }

    override fun getItemId(position: Int): Long {
        val e = entryAt(position) ?: return RecyclerView.NO_ID
        return e.adapter.getItemId(position - e.start)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val owner = typeOwners[viewType] ?: throw IllegalStateException("no sub-adapter for view type ")
        val holder = owner.first.adapter.onCreateViewHolder(parent, owner.second)
        holderOwners[holder] = owner.first.adapter
        return holder
    }

    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val e = entryAt(position) ?: return
        holderOwners[holder] = e.adapter
        (e.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>).onBindViewHolder(holder, position - e.start)
    }

    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        val e = entryAt(position) ?: return
        holderOwners[holder] = e.adapter
        (e.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>).onBindViewHolder(holder, position - e.start, payloads)
    }

    @Suppress("UNCHECKED_CAST")
    private fun ownerOf(holder: RecyclerView.ViewHolder): RecyclerView.Adapter<RecyclerView.ViewHolder>? =
        holderOwners[holder] as RecyclerView.Adapter<RecyclerView.ViewHolder>?

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        ownerOf(holder)?.onViewAttachedToWindow(holder)
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        super.onViewDetachedFromWindow(holder)
        ownerOf(holder)?.onViewDetachedFromWindow(holder)
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)
        ownerOf(holder)?.onViewRecycled(holder)
    }
}

/**
 * DelegateAdapter under the other minified name one caller uses (a_2, with its Adapter as a_3).
 */
open class a_2 @JvmOverloads constructor(layoutManager: VirtualLayoutManager, hasConsistItemType: Boolean = false) :
    a(layoutManager, hasConsistItemType) {
    abstract class a_3<VH : RecyclerView.ViewHolder> : a.a<VH>()
}
