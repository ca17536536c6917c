/*
 * Shows a column's bookmarks as a list and opens a recording page when one is tapped. onCreateView
 * inflates the page and binds its views. It then wires the adapter, the item spacing and a scroll
 * listener that forwards to the optional ListViewAction. Finally it shows loading and calls the
 * subclass's syncPickList, then loadPickList. Subclasses report results through showList or
 * showError. onResume redraws rows already loaded, and onDestroy unbinds what onCreateView bound.
 */
package com.tencent.calvaza.fm.fragment

import android.content.Context
import android.content.res.Resources
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.qmuiteam.qmui.c.f
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.fm.model.FMBookMark
import com.tencent.calvaza.ui.EmptyView
import com.tencent.calvaza.ui.recyclerview.VH
import com.tencent.calvaza.ui.base.WRKotlinKnife
import com.tencent.calvaza.ui.base.WRRecyclerView
import com.tencent.calvaza.ui.bindView
import com.tencent.calvaza.ui.kotlin.EmptyPresenter
import com.tencent.calvaza.ui.renderkit.pageview.PageController

abstract class FMPickBaseController(
        fragment: CalvaZaFragment,
        private val mColumnId: String) :
        PageController(fragment), EmptyPresenter {

    protected val mListView: WRRecyclerView by bindView(this, R.id.fm_pick_listView)
    protected val mEmptyView: EmptyView by bindView(this, R.id.fm_pick_emptyView)
    /**
     * Optional; every scroll forward and the tab-selection forward do nothing while it is null.
     */
    private var listViewAction: ListViewAction? = null
    protected val mAdapter: FMPickBookMarkAdapter by lazy {
        FMPickBookMarkAdapter()
    }

    override var emptyView: EmptyView?
        get() = mEmptyView
        set(value) {

        }

    override var resourcesFetcher: Resources
        get() = activity.resources
        set(value) {

        }

    override val emptyTitle: String
        get() = "暂无数据"

    override fun reload() {
        TODO("not implemented")
    }

    override fun onCreateView(context: Context): View {
        val contentView = LayoutInflater.from(activity).inflate(R.layout.fm_pick_page, null, false)
        WRKotlinKnife.bind<View>(this, contentView)

        // Tapping a bookmark opens its recording page
        mAdapter.onItemClickListener = object : WRRecyclerView.OnItemClickListener<VH> {
            override fun onItemClick(itemHolder: VH) {
                // The position is read at click time, so the bookmark taken is the one at that row
                // in the adapter's current list.
                val position = itemHolder.adapterPosition
                val fmBookMark = mAdapter.getItem(position)
                val fmRecordFragment = FMRecordFragment(fmBookMark, mColumnId)
                // The recording page gets the tapped bookmark and this controller's column id, and
                // its result comes back under request code 200.
                startFragmentForResult(fmRecordFragment, 200)
            }
        }
        mListView.adapter = mAdapter
        mListView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                this@FMPickBaseController.listViewAction?.onListScroll(recyclerView)
            }
        })
        mListView.layoutManager = object : LinearLayoutManager(context) {}
        // Each row gets the horizontal content padding on both sides, no top gap and a bottom gap
        // from f.dp2px with 16, so rows are spaced only below.
        mListView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                outRect.left = parent.resources.getDimensionPixelSize(R.dimen.content_padding_horizontal)
                outRect.right = outRect.left
                outRect.top = 0
                outRect.bottom = f.dp2px(parent.context, 16)
            }
        })

        // Loading is shown before either abstract call runs; the subclass's later showList or
        // showError replaces it.
        showLoading()
        syncPickList()
        loadPickList()

        return contentView
    }

    protected abstract fun loadPickList()

    protected abstract fun syncPickList()

    override fun onResume() {
        super.onResume()
        refreshList()
    }

    override fun setTabSelected(tabSelected: Boolean): Boolean {
        val superResult = super.setTabSelected(tabSelected)
        // Only when the superclass accepts the change and the tab becomes selected does the
        // listener get one scroll callback for the current list, as if it had just scrolled.
        if (superResult && tabSelected) {
            listViewAction?.onListScroll(mListView)
        }
        return superResult
    }

    /**
     * Hides the empty view, swaps in the whole new list and rebinds every row.
     */
    protected fun showList(fmBookMarks: List<FMBookMark>) {
        mEmptyView.hide()
        mAdapter.fmBookMarks = fmBookMarks
        mAdapter.fmBookMarks = fmBookMarks
        mAdapter.notifyDataSetChanged()
    }

    protected fun refreshList() {
        // With no rows loaded there is nothing to redraw, so this returns early; otherwise all
        // rows are rebound, for example when onResume runs after the recording page closes.
        if (mAdapter.fmBookMarks.isEmpty())
            return
        mAdapter.notifyDataSetChanged()
    }

    protected fun showError() {
        // Only the empty view changes; rows already in the adapter are left as they were.
        mEmptyView.show("加载失败", null)
    }

    override fun onDestroy() {
        super.onDestroy()
        WRKotlinKnife.unBind(this)
    }

    fun getListViewAction(): ListViewAction? = listViewAction

    fun setListViewAction(listViewAction: ListViewAction?) {
        this.listViewAction = listViewAction
    }

    /**
     * Called with the list view from onScrolled on each scroll and from setTabSelected when the
     * tab becomes selected.
     */
    interface ListViewAction {
        fun onListScroll(recyclerView: RecyclerView?)
    }
}
