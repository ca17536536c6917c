/*
 * A vertical layout that stacks a book grid above a fixed-height footer text view, such as a "view
 * all" link. Callers fill the grid with setBookList and label the footer with setTotalText. Taps
 * on a grid cell or on the footer go to actionListener. The inner adapter reads from the same
 * mBookList, reuses or creates a FriendShelfItemView for each cell, renders the book, and then
 * calls the onRender hook so subclasses can adjust the cell.
 */
package com.tencent.calvaza.profile.view

import android.content.Context
import android.util.TypedValue
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.GridView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.util.QMUIResHelper
import com.tencent.calvaza.shelfservice.model.ShelfBook
import com.tencent.calvaza.bookshelf.view.BaseShelfItemView
import com.tencent.calvaza.bookshelf.view.ShelfGridAdapter
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.ui.base.Recyclable
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.ui.imgloader.ImageFetcher
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine

/**
 * 用户主页书籍网格列表 view 的基类，底部带一个查看全部的入口
 */
@Suppress("Detekt.LeakingThis")
open class ProfileVPagerBaseView constructor(context: Context) : LinearLayout(context) {
    /**
     * When this is null, grid and footer taps do nothing, and the item-click report below is also
     * skipped because it runs inside the apply block.
     */
    var actionListener: ActionListener? = null
    var imageFetcher: ImageFetcher? = null
    private val mGridView: GridView
    /**
     * This view owns the backing list, and the adapter reads from it directly; setBookList copies
     * into it rather than keeping the caller's list.
     */
    private val mBookList = ArrayList<ShelfBook>()
    private val mShelfAdapter: ShelfAdapter
    private val mTotalTv: TextView

    interface ActionListener {
        fun onItemClick(shelfBook: ShelfBook)
        fun onFooterClick()
    }

    init {
        orientation = VERTICAL
        // Wrapping the context with profile_book_gridView lets that style supply the grid's
        // default attributes.
        mGridView = GridView(ContextThemeWrapper(context, R.style.profile_book_gridView))
        // A height of 0 with weight 1 makes the grid take whatever height is left after the footer
        // below it has been measured.
        mGridView.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f)
        mShelfAdapter = ShelfAdapter()
        mGridView.adapter = mShelfAdapter
        // Cell views that scroll out and implement Recyclable are told to release their resources
        // before reuse.
        mGridView.setRecyclerListener { view: View? -> if (view is Recyclable) view.recycle() }
        mGridView.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(adapterView: AdapterView<*>?, view: View?, position: Int, id: Long) {
                actionListener?.apply {
                    // Position indexes mBookList directly; this is valid because getCount reports
                    // the size of the same list.
                    onItemClick(mBookList[position])
                    OsslogCollect.logReport(OsslogDefine.OfficialArticle.Works_MP_clk)
                }
            }
        }
        addView(mGridView)

        mTotalTv = WRTextView(context).apply {
            layoutParams = LayoutParams(
                LayoutParams.MATCH_PARENT,
                resources.getDimensionPixelSize(R.dimen.profile_section_header_footer_height)
            )
            setBackground(QMUIResHelper.getAttrDrawable(
                context,
                context.theme,
                com.tencent.calvaza.ui.R.attr.qmui_skin_support_s_list_item_bg_2)
            )
            val textPadding = resources.getDimensionPixelSize(
                R.dimen.profile_section_header_footer_padding_horizontal)
            setPadding(textPadding, 0, textPadding, 0)
            gravity = Gravity.CENTER
            setTextColor(ContextCompat.getColor(context, com.tencent.calvaza.ui.R.color.config_color_gray_5))
            setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(
                R.dimen.section_container_header_footer_textSize).toFloat())
            setOnClickListener {
                actionListener?.onFooterClick()
            }
        }
        addView(mTotalTv)
    }

    /**
     * Called only when the grid offers no reusable FriendShelfItemView. It hides the author line
     * and fixes each cell to the store-grid cover width, letting the cell's height wrap its
     * content.
     */
    protected open fun createItemView(): FriendShelfItemView =
        FriendShelfItemView(context).apply {
            initView(context)
            bookAuthorView.visibility = GONE
            val width = context.resources.getDimensionPixelSize(
                R.dimen.book_cover_width_in_store_grid)
            layoutParams = AbsListView.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT)
        }

    /**
     * The list is cleared and then refilled, so a sublist passed in is copied rather than kept.
     * notifyDataSetChanged makes the grid redraw with the new contents.
     */
    fun setBookList(bookList: List<ShelfBook>) {
        mBookList.clear()
        mBookList.addAll(bookList)
        mShelfAdapter.notifyDataSetChanged()
    }

    fun setTotalText(text: CharSequence) {
        mTotalTv.text = text
    }

    /**
     * Runs after the default render of every cell, both new and reused; the base version does
     * nothing.
     */
    protected open fun onRender(itemView: BaseShelfItemView, book: ShelfBook?) {}

    protected inner class ShelfAdapter : BaseAdapter() {
        override fun getCount(): Int = mBookList.size
        override fun getItem(position: Int): ShelfBook? = mBookList.getOrNull(position)
        /**
         * The id is simply the position, so ids do not follow a book when the list changes.
         */
        override fun getItemId(position: Int): Long = position.toLong()

        /**
         * A convertView of any other type is ignored and a new cell is built; getItem returns null
         * for an out-of-range position, and that null reaches both render and onRender.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View =
                ((convertView as? FriendShelfItemView) ?: createItemView()).apply {
            render(getItem(position), ShelfGridAdapter.RenderMode.NORMAL, 0)
                    onRender(this, getItem(position))
                }
    }
}
