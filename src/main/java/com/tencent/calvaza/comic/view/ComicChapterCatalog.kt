/*
 * Chapter list panel for the comic reader, built on BaseListCatalog. It creates the
 * ComicChapterAdapter and its divider-free ListView, hands the reader cursor to the adapter and
 * toggles the empty view after data changes. Calls that arrive before isInited are stored in
 * mDelayToUI or mDelayToBackground instead of touching the list. Scrolling reports whether the
 * header should stick, and row clicks are forwarded to an OnChapterClickListener as the chapter
 * index.
 */
package com.tencent.calvaza.comic.view

import android.content.Context
import android.database.DataSetObserver
import android.view.View
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.ListAdapter
import android.widget.ListView
import android.widget.RelativeLayout
import com.qmuiteam.qmui.arch.h
import com.tencent.calvaza.comic.cursor.ComicReaderCursor
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.reader.container.catalog.BaseListCatalog
import com.tencent.calvaza.reader.cursor.WRBookCursor
import com.tencent.calvaza.reader.storage.ComicChapterIndex

class ComicChapterCatalog(context: Context) : BaseListCatalog(context) {
    /**
     * Assigned in initAdapter; doSetCursor, notifyDataSetChanged and the click handler rely on
     * that having run.
     */
    private lateinit var mChapterAdapter: ComicChapterAdapter
    private var mTopAnchorId: Int = 0
    private var onHeaderStickListener: ((stick: Boolean) -> Unit)? = null

    override fun initAdapter(): ListAdapter {
        mChapterAdapter = ComicChapterAdapter(context)
        // After each data change, the empty view follows mCatalogAdapter.isEmpty.
        mChapterAdapter.registerDataSetObserver(object : DataSetObserver() {
            override fun onChanged() {
                toggleEmptyView(mCatalogAdapter.isEmpty, false, false)
            }
        })
        return mChapterAdapter
    }

    override fun doSetCursor(cursor: WRBookCursor) {
        // The cast throws for a cursor that is not a ComicReaderCursor. Assigning it makes the
        // adapter reload its chapters.
        mChapterAdapter.cursor = cursor as ComicReaderCursor
    }

    override fun initEmptyView() {
        super.initEmptyView()
        // The empty view shows the chapter-failure text.
        mCatalogEmptyView.show(resources.getString(R.string.reader_chapter_fail), null)
    }

    override fun initListView(): ListView {
        return ListView(context).apply {
            divider = null
            dividerHeight = 0
            setPadding(0, 0, 0, resources.getDimensionPixelSize(R.dimen.chapter_list_paddingBottom))
            // Lets rows scroll through the bottom padding instead of being clipped above it.
            clipToPadding = false
            setOnScrollListener(object : AbsListView.OnScrollListener {
                private val headerBeginStickOffset = h.b(this@ComicChapterCatalog.context, 16)
                override fun onScrollStateChanged(view: AbsListView?, scrollState: Int) {
                }

                // The header sticks once the first row has scrolled up by more than the offset
                // from h.b, or whenever a later row is first. With an offset of 40, a first child
                // top of -50 sticks and -30 does not. With no children, top counts as 0, so the
                // header does not stick.
                override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
                    val isHeaderStick = if (firstVisibleItem == 0) {
                        -(view.getChildAt(0)?.top ?: 0) > headerBeginStickOffset
                    } else {
                        true
                    }
                    onHeaderStickListener?.invoke(isHeaderStick)
                }
            })
        }
    }

    override fun initListViewLayoutParams(): RelativeLayout.LayoutParams {
        return super.initListViewLayoutParams().apply {
            // A value of 0 means no anchor has been set through setListViewTopAnchor.
            if (mTopAnchorId != 0) {
                addRule(RelativeLayout.BELOW, mTopAnchorId)
            }
            // The bottom margin reserves the height of the catalog tab dimension.
            bottomMargin = resources.getDimensionPixelSize(R.dimen.comic_reader_catalog_tab_height)
        }
    }

    /**
     * Both paths subscribe to the asynchronous refresh and toggle the empty view once the new list
     * is applied. Before init, the work is stored under a fixed key, so a later call replaces a
     * pending one.
     */
    override fun notifyDataSetChanged() {
        if (!isInited) {
            mDelayToUI["notifyDataSetChanged"] = Runnable {
                mChapterAdapter.refreshDataSetChanged().subscribe {
                    toggleEmptyView(mChapterAdapter.isEmpty, false, false)
                }
            }
        } else {
            mChapterAdapter.refreshDataSetChanged().subscribe {
                toggleEmptyView(mChapterAdapter.isEmpty, false, false)
            }
        }
    }

    override fun setSelection() {
        if (!isInited) {
            mDelayToUI["setSelection"] = Runnable({ mChapterAdapter.setSelection(mCatalogListView) })
        } else {
            mChapterAdapter.setSelection(mCatalogListView)
        }
    }

    fun scrollToBottomOrTop(toBottom: Boolean) {
        // Away from the top, the base doScrollBottom or doScrollTop is used. At the top, the list
        // jumps straight to the last or first row.
        if (mCatalogListView.firstVisiblePosition != 0) {
            if (toBottom) {
                doScrollBottom()
            } else {
                doScrollTop()
            }
        } else {
            if (toBottom) {
                mCatalogListView.setSelection(mCatalogAdapter.count - 1)
            } else {
                mCatalogListView.setSelection(0)
            }
        }

    }

    fun setChapterItemClick(listener: OnChapterClickListener?) {
        if (!isInited) {
            // Before init, the call is queued in mDelayToBackground and repeats itself with the
            // same listener.
            mDelayToBackground.add(Runnable { setChapterItemClick(listener) })
        } else {
            if (listener == null) {
                mCatalogListView.onItemClickListener = null
            } else {
                mCatalogListView.onItemClickListener = object : AdapterView.OnItemClickListener {
                    override fun onItemClick(adapterView: AdapterView<*>?, view: View?, position: Int, id: Long) {
                        // Positions at or past the adapter count are ignored, so only real chapter
                        // rows reach the listener.
                        if (position >= mChapterAdapter.count) {
                            return
                        }
                        val listItem = mChapterAdapter.getItem(position)
                        listener.onChapterClickListener(listItem)
                    }
                }
            }
        }
    }

    fun setOnHeaderStickListener(listener: (stick: Boolean) -> Unit) {
        onHeaderStickListener = listener
    }

    fun setListViewTopAnchor(topAnchorId: Int) {
        // The id is kept for initListViewLayoutParams in case layout params do not exist yet. If
        // they do, the rule is added and the params are reassigned so the list is laid out again.
        mTopAnchorId = topAnchorId
        val listView = listView
        if (listView.layoutParams != null) {
            (listView.layoutParams as RelativeLayout.LayoutParams).addRule(RelativeLayout.BELOW, topAnchorId)
            listView.layoutParams = listView.layoutParams
        }
    }

    interface OnChapterClickListener {
        fun onChapterClickListener(chapterIndex: ComicChapterIndex)
    }
}
