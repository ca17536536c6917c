/*
 * Lays out a page that does not scroll. The first headerCount children are headers stacked at the
 * top. After them come as many adapter items as fit in the remaining space, and there can be a
 * footer that shows when some items are left out. Each onLayout detaches the previous item views
 * into mActiveViews. measureAndLayoutVertical or measureAndLayoutHorizontal then chooses the items
 * that fit, passing each parked view back to the adapter as convertView for the same position.
 * Whatever was not reused is removed at the end. Vertical mode stacks full-width rows; horizontal
 * mode fills half-width columns top to bottom, then left to right.
 */
package com.tencent.calvaza.reader.container.pageview

import android.content.Context
import android.database.DataSetObservable
import android.database.DataSetObserver
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.util.QMUIDrawableHelper
import com.tencent.qbar.R
import com.tencent.calvaza.reader.theme.ThemeManager
import com.tencent.calvaza.reader.theme.ThemeViewInf
import com.tencent.calvaza.util.DevRuntimeException
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent

abstract class FixedContentLayout : ViewGroup, ThemeViewInf {

    /**
     * Must be assigned before the first layout, because onLayout reads it and the getter throws
     * while it is unset. The setter registers dataSetObserver on every assignment.
     * DataSetObservable rejects an observer that is already registered, so assigning the same
     * adapter twice throws.
     */
    protected var adapter: Adapter
        get() = adapterOrNull ?: throw UninitializedPropertyAccessException("lateinit property adapter has not been initialized")
        set(adapter) {
            adapter.registerDataSetObserver(dataSetObserver)
            adapterOrNull = adapter
        }
    private var adapterOrNull: Adapter? = null

    /**
     * Invoked from onAddItemView for each item after it is attached and before it is positioned;
     * pos is the adapter position.
     */
    var onAddItemListener: ((pos: Int, view: View) -> Unit)? = null

    /**
     * Vertical mode shows a footer only for these two values. Horizontal mode adds it up front
     * only for SHOW_FOOTER_ALWAYS, and otherwise only when items are left over.
     */
    var footerState: Int = SHOW_FOOTER_AUTO  // SHOW_FOOTER_AUTO or SHOW_FOOTER_ALWAYS

    /**
     * onLayout treats every value other than 1 as horizontal, while getFooter gives the footer
     * horizontal params only for exactly 2.
     */
    open var orientation: Int = 1 // 1: vertical, 2: horizontal

    /**
     * Gap between consecutive items in a column; dispatchDraw places each divider inside it.
     */
    var itemSpacing: Int = 0

    /**
     * Headers stay attached across layouts and are never passed to the adapter.
     */
    var headerCount: Int = 0

    private var footerView: View? = null

    /**
     * Read only when getFooter first creates a vertical footer, so later changes do not reach an
     * existing footer.
     */
    var footerTopMargin: Int = 0

    /**
     * Gravity.START puts the vertical footer directly below the last item; any other value pins it
     * to the bottom padding edge. Horizontal mode ignores it.
     */
    var footerGravity: Int = 0

    /**
     * Reacts to notifyDataSetChanged by scheduling a new layout, which fetches every item from the
     * adapter again.
     */
    private val dataSetObserver = object : DataSetObserver() {
        override fun onChanged() {
            requestLayout()
            invalidate()
        }
    }

    /**
     * Setting a drawable overwrites dividerHeight with its intrinsic height, or 0 for null.
     * dispatchDraw dereferences divider whenever dividerHeight is positive, so a positive height
     * needs a non-null divider.
     */
    var divider: Drawable? = null
        set(value) {
            field = value
            dividerHeight = value?.intrinsicHeight ?: 0
        }

    /**
     * Reused by dispatchDraw for every divider, so drawing allocates no Rect.
     */
    private val temptRect: Rect = Rect()

    var justifyContent: Boolean = false

    var columnSpacing: Int = 0

    var dividerHeight: Int = 0

    /**
     * True when the last child is the footer. onLayout uses it to remove the footer before
     * collecting item views, and dispatchDraw uses it to skip the footer.
     */
    private var hasAddedFooter = false

    /**
     * Holds item views from the previous layout while they are detached, indexed by the position
     * they showed. getActiveView takes views out and recycleActiveViews removes the rest, so every
     * slot is null between layouts.
     */
    private var mActiveViews: Array<View?> = emptyArray()

    /**
     * Called at most once, lazily, from getFooter; the returned view is cached and reused by every
     * later layout.
     */
    protected abstract fun createFooterView(): View

    /**
     * Runs for each laid-out item right after addViewInLayout and before layout; pos starts at 0
     * and matches the adapter position.
     */
    protected open fun onAddItemView(pos: Int, view: View) {
        onAddItemListener?.invoke(pos, view)
    }

    private fun drawDivider(canvas: Canvas, bounds: Rect) {
        divider!!.bounds = bounds
        divider!!.draw(canvas)
    }

    /**
     * The order matters. The footer is removed first so fillActiveViews collects only item views.
     * Items are then detached while headers stay attached, so the measure pass can reattach the
     * chosen items after the headers in adapter order.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        if (hasAddedFooter && childCount > 0) {
            removeViewsInLayout(childCount - 1, 1)
        }
        hasAddedFooter = false
        fillActiveViews()
        detachViewsFromParent(headerCount, childCount - headerCount)

        if (orientation == 1) {
            measureAndLayoutVertical()
        } else {
            measureAndLayoutHorizontal()
        }
        // Whatever the adapter did not reuse is still detached and is dropped here.
        recycleActiveViews()
    }

    /**
     * Copies the children after the headers into mActiveViews. The array only grows, so a smaller
     * item count leaves the tail null.
     */
    private fun fillActiveViews() {
        val activeCount = mActiveViews.size
        val currentCount = childCount - headerCount

        if (currentCount > activeCount) {
            mActiveViews = arrayOfNulls(currentCount)
        }

        for (index in 0 until currentCount) {
            val child = getChildAt(index + headerCount)
            mActiveViews[index] = child
        }
    }

    /**
     * Hands out each parked view at most once. The slot is cleared so recycleActiveViews will not
     * remove a view that was reattached. A position past the array end gives null.
     */
    private fun getActiveView(index: Int): View? {
        if (index < mActiveViews.size) {
            val result = mActiveViews[index]
            mActiveViews[index] = null
            return result
        }
        return null
    }

    /**
     * Runs first without a footer unless footerState is SHOW_FOOTER_ALWAYS. If items are left
     * over, it calls itself once with withFooter true and reuses the views already fetched in
     * willAddViews. This reuse is needed because getActiveView has emptied those slots, so a
     * second getView would receive no convertView.
     */
    private fun measureAndLayoutHorizontal(withFooter: Boolean = footerState == SHOW_FOOTER_ALWAYS, willAddViews: MutableList<View> = ArrayList()) {

        // m is for measure
        val m_right = width - paddingRight
        val m_left = paddingLeft
        val m_top = paddingTop
        val m_bottom = height - paddingBottom

        val m_child_w = m_right - m_left
        val m_child_h = m_bottom - m_top
        // The footer takes a full-height strip on the right. Its width is exact when its params
        // give a positive width and at most the content width otherwise; its height is the content
        // height less its bottom margin.
        val footerView = if (withFooter) getFooter() else null
        val footerWidth = if (footerView != null) {
            if (footerView.layoutParams.width > 0) {
                View.MeasureSpec.makeMeasureSpec(footerView.layoutParams.width, View.MeasureSpec.EXACTLY)
            } else {
                View.MeasureSpec.makeMeasureSpec(m_child_w, View.MeasureSpec.AT_MOST)
            }.also {
                footerView.measure(it,
                                   View.MeasureSpec.makeMeasureSpec(m_child_h - footerView.getViewMarginBottom(), View.MeasureSpec.EXACTLY))
            }
            footerView.measuredWidth + footerView.getViewLeftMargin()
        } else {
            0
        }

        // Two columns share the width left after columnSpacing and the footer. For example, a
        // content width of 1000, columnSpacing 48 and a 200-wide footer with no margin give (1000
        // - 48 - 200) / 2 = 376.
        val itemWidth = if (footerView != null) {
            ((m_child_w - columnSpacing - footerView.measuredWidth - footerView.getViewLeftMargin()) / 2)
        } else {
            (m_child_w - columnSpacing) / 2
        }

        // With justifyContent the headers span both columns, so both columns start below them.
        // Otherwise headers take only the first column's width, and later columns restart at the
        // top padding.
        val fixedWidth = if (justifyContent) {
            itemWidth * 2 + itemSpacing
        } else {
            itemWidth
        }

        // This first pass only measures the headers, stacked with their margins, to find where the
        // first column starts.
        var offsetTop = m_top

        for (i in 0 until headerCount) {
            val itemView = getChildAt(i)
            if (itemView.visibility == View.GONE) {
                continue
            }
            offsetTop += itemView.getViewMarginTop()
            val heightSpec = if (itemView.layoutParams.height > 0) {
                MeasureSpec.makeMeasureSpec(itemView.layoutParams.height, MeasureSpec.EXACTLY)
            } else {
                View.MeasureSpec.makeMeasureSpec(m_bottom - offsetTop, View.MeasureSpec.AT_MOST)
            }
            itemView.measure(
                             View.MeasureSpec.makeMeasureSpec(fixedWidth, View.MeasureSpec.EXACTLY),
                             heightSpec)
            offsetTop += itemView.measuredHeight + itemView.getViewMarginBottom()
        }

        val itemCount = adapter.getCount()
        var itemAdded = 0
        // curLeft is the right edge of the current column, and a column is usable only while that
        // edge stays within the width left of the footer. With the 376 example: 376 ≤ 800, then
        // 376 + 48 + 376 = 800 ≤ 800, then 1224 breaks.
        var curLeft = m_left + itemWidth
        var lastTop = offsetTop
        val alignY = offsetTop

        while (curLeft <= m_left + m_child_w - footerWidth && itemAdded < itemCount) {

            // On the footer pass, views fetched by the first pass come from willAddViews instead
            // of the adapter.
            val child = willAddViews.getOrNull(itemAdded) ?: getView(itemAdded)
            child.measure(
                          View.MeasureSpec.makeMeasureSpec(itemWidth, View.MeasureSpec.EXACTLY),
                          View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))

            val newTop = lastTop + child.measuredHeight

            // An item that would pass the bottom edge moves to the next column, and lastTop then
            // already includes that item's height.
            if (newTop > m_bottom) {
                curLeft += columnSpacing + itemWidth
                if (curLeft > m_left + m_child_w - footerWidth) {
                    break
                }
                lastTop = if (justifyContent) {
                    alignY + child.measuredHeight + itemSpacing
                } else {
                    m_top + child.measuredHeight + itemSpacing
                }
            } else {
                lastTop = newTop + itemSpacing
            }

            // Only views not yet cached are appended, so the footer pass keeps the first pass's
            // list in order.
            if (itemAdded >= willAddViews.size) {
                willAddViews.add(child)
            }

            itemAdded++
        }

        // withFooter stops the recursion after one level. The first call returns here, so only the
        // footer pass lays anything out.
        if (itemAdded < itemCount && !withFooter) {
            measureAndLayoutHorizontal(true, willAddViews)
            return
        }

        // The second pass positions what was measured, repeating the measuring loop's column
        // breaks.
        offsetTop = m_top
        curLeft = m_left
        for (i in 0 until headerCount) {
            val itemView = getChildAt(i)
            if (itemView.visibility == View.GONE) {
                continue
            }
            offsetTop += itemView.getViewMarginTop()
            itemView.layout(curLeft, offsetTop, curLeft + fixedWidth,
                            offsetTop + itemView.measuredHeight)
            offsetTop += itemView.measuredHeight + itemView.getViewMarginBottom()
        }

        curLeft = m_left
        lastTop = offsetTop
        for (i in 0 until itemAdded) {
            val child = willAddViews[i]
            if (lastTop + child.measuredHeight > m_bottom) {
                curLeft += columnSpacing + itemWidth
                lastTop = if (justifyContent) {
                    offsetTop
                } else {
                    m_top
                }
            }
            val newTop = lastTop + child.measuredHeight
            addViewInLayout(child, -1, child.layoutParams)
            onAddItemView(i, child)
            child.layout(curLeft, lastTop, curLeft + itemWidth, newTop)
            lastTop = newTop + itemSpacing
        }

        // The footer is added last so onLayout finds it as the last child; it is right-aligned
        // from the top padding.
        if (footerView != null) {
            addViewInLayout(footerView, -1, footerView.layoutParams)
            footerView.layout(m_right - footerView.measuredWidth, m_top, m_right, m_top + footerView.measuredHeight)
        }

        hasAddedFooter = footerView != null

    }

    /**
     * With SHOW_FOOTER_ALWAYS, the footer's space is reserved before any items are chosen. With
     * SHOW_FOOTER_AUTO, the footer is measured only after the items run out of room.
     */
    private fun measureAndLayoutVertical() {
        // m is for measure
        val m_left = paddingLeft
        val m_right = width - paddingRight

        val m_child_w = m_right - m_left
        val m_bottom = height - paddingBottom

        var m_top = paddingTop

        var footerView = if (footerState == SHOW_FOOTER_ALWAYS) {
            // measure footer
            getFooter().also {
                val heightSpec = if (it.layoutParams.height > 0) {
                    View.MeasureSpec.makeMeasureSpec(it.layoutParams.height, View.MeasureSpec.EXACTLY)
                } else {
                    View.MeasureSpec.makeMeasureSpec(m_bottom - m_top, View.MeasureSpec.AT_MOST)
                }
                it.measure(View.MeasureSpec.makeMeasureSpec(m_child_w, View.MeasureSpec.EXACTLY),
                           heightSpec)
            }
        } else {
            null
        }

        // Bottom limit for headers and items: the bottom padding edge minus the reserved footer
        // and its top margin.
        val alignBottom = footerView?.let {
            m_bottom - (it.measuredHeight + it.getViewMarginTop())
        } ?: m_bottom

        for (i in 0 until headerCount) {
            val itemView = getChildAt(i)
            if (itemView.visibility == View.GONE) {
                continue
            }
            val layoutParams = itemView.getLayoutParams()
            if (layoutParams is MarginLayoutParams) {
                m_top += layoutParams.topMargin
            }
            val heightSpec = if (layoutParams.height > 0) {
                MeasureSpec.makeMeasureSpec(layoutParams.height, MeasureSpec.EXACTLY)
            } else {
                View.MeasureSpec.makeMeasureSpec(alignBottom - m_top, View.MeasureSpec.AT_MOST)
            }
            itemView.measure(
                             View.MeasureSpec.makeMeasureSpec(m_child_w, View.MeasureSpec.EXACTLY),
                             heightSpec)
            m_top += itemView.measuredHeight

            if (layoutParams is MarginLayoutParams) {
                m_top += layoutParams.bottomMargin
            }
        }

        val itemCount = adapter.getCount()
        var itemAdded = 0

        // measure item and add to [layoutItems]

        val layoutItems = mutableListOf<View>()
        // An item is kept only if it fits entirely. The first item that does not fit ends the
        // loop, so later, shorter items are never tried.
        while (m_top < alignBottom && itemAdded < itemCount) {
            val c = getView(itemAdded)
            c.measure(
                      View.MeasureSpec.makeMeasureSpec(m_child_w, View.MeasureSpec.EXACTLY),
                      View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))

            val newTop = m_top + c.measuredHeight
            if (newTop <= alignBottom) {
                layoutItems.add(c)
                m_top = newTop + itemSpacing
                itemAdded++
            } else {
                break
            }
        }

        // The footer is needed only when some items were left out. For example, with alignBottom
        // 1000, items ending at 960 after the trailing spacing is removed, and an 80-high footer
        // with top margin 10: 960 + 90 > 1000, so the last item is dropped. At most one item is
        // dropped.
        if (layoutItems.size < itemCount && footerState == SHOW_FOOTER_AUTO) { // check if need footer
            footerView = getFooter().also {
                val heightSpec = if (it.layoutParams.height > 0) {
                    View.MeasureSpec.makeMeasureSpec(it.layoutParams.height, View.MeasureSpec.EXACTLY)
                } else {
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                }
                it.measure(View.MeasureSpec.makeMeasureSpec(m_child_w, View.MeasureSpec.EXACTLY),
                           heightSpec)
                if (layoutItems.size > 0) {
                    m_top -= itemSpacing
                } else {
                    // When no item fits, a layout taller than it is wide throws
                    // DevRuntimeException naming its size and orientation.
                    if (width < height) {
                        throw DevRuntimeException("too small: (${width}," +
                                height.toString() + "), " + orientation)
                    }
                }

                if (m_top + it.measuredHeight + it.getViewMarginTop() > alignBottom && layoutItems.size > 0) {
                    layoutItems.removeAt(layoutItems.size - 1)
                }
            }
        }

        // layout items

        m_top = paddingTop
        // Layout restarts from the top padding with the same header heights and margins as the
        // measure pass, so items land where they were checked.
        for (i in 0 until headerCount) {
            val itemView = getChildAt(i)
            if (itemView.visibility == View.GONE) {
                continue
            }
            m_top += itemView.getViewMarginTop()
            itemView.layout(m_left, m_top, m_right,
                            m_top + itemView.measuredHeight)
            m_top += itemView.measuredHeight + itemView.getViewMarginBottom()
        }
        // Items are appended after the headers in adapter order, which is the order
        // fillActiveViews relies on during the next layout.
        layoutItems.forEachIndexed { index, it ->
            addViewInLayout(it, -1, it.layoutParams)
            onAddItemView(index, it)
            it.layout(m_left, m_top, m_right, m_top + it.measuredHeight)
            m_top += it.measuredHeight + itemSpacing
        }

        // Drops the spacing after the last item, so a START footer sits exactly its top margin
        // below that item.
        if (layoutItems.size > 0) {
            m_top -= itemSpacing
        }

        // add footer view

        val measureFooterView = footerView
        if (measureFooterView != null) {
            m_top += measureFooterView.getViewMarginTop()
            addViewInLayout(measureFooterView, -1, measureFooterView.layoutParams)

            when (footerGravity) {
                Gravity.START -> measureFooterView.layout(m_left, m_top, m_right, m_top + measureFooterView.measuredHeight)
                else -> measureFooterView.layout(m_left, m_bottom - measureFooterView.measuredHeight, m_right, m_bottom)
            }
        }
        hasAddedFooter = footerView != null
    }

    /**
     * Passes the view that showed this position in the last layout as convertView. The theme is
     * applied only when there was no view to pass in. Items without params get match-parent width
     * and wrap-content height.
     */
    private fun getView(pos: Int): View {
        val activeView = getActiveView(pos)
        val view = adapter.getView(pos, activeView, this)
        if (activeView == null) {
            ThemeManager.getInstance().applyTheme(view)
        }
        if (view.layoutParams == null) {
            view.layoutParams = LayoutParams(matchParent, wrapContent)
        }
        return view
    }

    /**
     * These margin helpers return 0 for views whose params are not MarginLayoutParams.
     */
    private fun View.getViewLeftMargin(): Int {
        val layoutParams = this.layoutParams
        return if (layoutParams is MarginLayoutParams) {
            layoutParams.leftMargin
        } else {
            0
        }
    }

    private fun View.getViewMarginTop(): Int {
        val layoutParams = this.layoutParams
        return if (layoutParams is MarginLayoutParams) {
            layoutParams.topMargin
        } else {
            0
        }
    }

    private fun View.getViewMarginBottom(): Int {
        val layoutParams = this.layoutParams
        return if (layoutParams is MarginLayoutParams) {
            layoutParams.bottomMargin
        } else {
            0
        }
    }

    /**
     * Creates the footer once and caches it, so its params are fixed by the orientation at that
     * moment. A horizontal footer gets a fixed width from the footer height dimension and a left
     * margin from the footer marginTop dimension. A vertical footer gets a fixed height and
     * footerTopMargin above it.
     */
    private fun getFooter(): View = footerView ?: createFooterView().also {
        footerView = it
        if (orientation == 2) {
            val width = context.dimen(com.tencent.calvaza.eink.R.dimen.reader_recommend_footer_height)
            val layoutParams = MarginLayoutParams(width, matchParent)
            layoutParams.leftMargin = context.dimen(com.tencent.calvaza.eink.R.dimen.reader_recommend_footer_marginTop)
            it.layoutParams = layoutParams
        } else {
            val height = context.dimen(com.tencent.calvaza.eink.R.dimen.reader_recommend_footer_height)
            val layoutParams = MarginLayoutParams(matchParent, height)
            layoutParams.topMargin = footerTopMargin
            it.layoutParams = layoutParams
        }
    }

    /**
     * Removes, without animation, the detached views that getView did not reuse, and clears their
     * slots.
     */
    private fun recycleActiveViews() {
        for (index in 0 until mActiveViews.size) {
            mActiveViews[index]?.let {
                removeDetachedView(it, false)
                mActiveViews[index] = null
            }
        }
    }

    /**
     * Draws a divider under every item except the last one, and also skips the footer when it is
     * the last child. Each divider spans its item's width, and its top is half of itemSpacing
     * below the item. For example, an item bottom of 300 with itemSpacing 20 gives a top of 310.
     */
    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        if (dividerHeight > 0) {
            val count = childCount - if (hasAddedFooter) 2 else 1

            var left: Int
            var right: Int

            val childRect = temptRect

            for (index in headerCount until count) {
                val child = getChildAt(index)
                left = child.left
                right = child.right
                childRect.left = left
                childRect.right = right
                childRect.top = child.bottom + itemSpacing / 2
                childRect.bottom = childRect.top + dividerHeight
                drawDivider(canvas, childRect)
            }
        }
    }

    /**
     * XML attributes produce plain ViewGroup.LayoutParams, which carry no margins, so the margin
     * helpers read 0 for children declared in XML.
     */
    override fun generateLayoutParams(attrs: AttributeSet) = LayoutParams(context, attrs)

    companion object {
        const val SHOW_FOOTER_ALWAYS = 1

        const val SHOW_FOOTER_AUTO = 2
    }

    /**
     * Supplies the item count and item views. getView receives the view that showed the same
     * position in the previous layout, or null. notifyDataSetChanged reaches the layout through
     * its registered observer.
     */
    abstract class Adapter {

        abstract fun getCount(): Int

        abstract fun getView(position: Int, convertView: View?, parent: ViewGroup): View

        private val mDataSetObservable = DataSetObservable()

        fun registerDataSetObserver(observer: DataSetObserver) {
            mDataSetObservable.registerObserver(observer)
        }

        fun unregisterDataSetObserver(observer: DataSetObserver) {
            mDataSetObservable.unregisterObserver(observer)
        }

        fun notifyDataSetChanged() {
            mDataSetObservable.notifyChanged()
        }

        val isEmpty: Boolean
            get() = getCount() == 0
    }

    /**
     * Runs for every constructor, after the superclass constructor and the property initializers
     * above.
     */
    init {
        setupDefaultValues(context)
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    private fun setupDefaultValues(context: Context) {
        // Defaults are a 48dp column gap, a colored divider with the list divider height, and END
        // footer gravity, which bottom-aligns the vertical footer.
        columnSpacing = context.dip(48)
        dividerHeight = context.dimen(R.dimen.list_divider_height)
        mActiveViews = arrayOfNulls(0)
        divider = ColorDrawable(ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_reader_white_11))
        // Set again because assigning divider just above replaced dividerHeight with the
        // drawable's intrinsic height.
        dividerHeight = context.dimen(R.dimen.list_divider_height)
        footerGravity = Gravity.END
    }

    /**
     * Retints the divider with the theme color and rethemes the footer if it supports themes; item
     * views are not touched here.
     */
    override fun updateTheme(themeResId: Int) {
        super.updateTheme(themeResId)
        QMUIDrawableHelper.setDrawableTintColor(divider, ThemeManager.getInstance().getColorInTheme(themeResId, 11))
        invalidate()
        footerView
                ?.let {
                    if (it is ThemeViewInf) {
                        ThemeManager.getInstance().applyTheme(it)
                    }
                }
    }
}
