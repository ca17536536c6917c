/*
 * Shows the user's auto-buy records in a RecyclerView backed by a cursor adapter, and lets the
 * user open a record or switch its auto-buy off. The list is loaded through PayService. The
 * success callback gets a count and either refreshes the adapter from its cursor or switches to
 * the empty state. The EmptyPresenter overrides keep the list hidden whenever the loading, empty
 * or error view is showing. onCreateView must bind the views before anything reads the bindView
 * properties, and onDestroy closes the adapter's cursor.
 */
package com.tencent.calvaza.pay.fragment

import android.content.res.Resources
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.book.BookEntrance
import com.tencent.calvaza.book.detail.fragment.BookDetailFrom
import com.tencent.calvaza.book.detail.model.BookDetailEntranceData
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.lecture.fragment.BookLectureFragment
import com.tencent.calvaza.lecture.fragment.BookLectureFrom
import com.tencent.calvaza.lecture.fragment.LectureConstructorData
import com.tencent.calvaza.model.domain.AutoBuyHistory
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.pay.cursor.AutoBuyHistoriesListCursor
import com.tencent.calvaza.pay.model.PayService
import com.tencent.calvaza.pay.view.AutoBuyHistoryItemView
import com.tencent.calvaza.store.adapter.AbstractCursorAdapter
import com.tencent.calvaza.ui.EmptyView
import com.tencent.calvaza.ui.LoadMoreItemView
import com.tencent.calvaza.ui.topbar.TopBar
import com.tencent.calvaza.ui.recyclerview.VH
import com.tencent.calvaza.ui.base.WRKotlinKnife
import com.tencent.calvaza.ui.bindView
import com.tencent.calvaza.ui.kotlin.EmptyPresenter
import com.tencent.calvaza.ui.kotlin.onClick
import com.tencent.calvaza.util.Toasts
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine

import retrofit2.HttpException

/**
 * Implements EmptyPresenter so the shared presenter logic drives the empty view, while the
 * overrides below also toggle the list's visibility.
 */
class AutoBuyHistoryFragment : CalvaZaFragment(false), EmptyPresenter {

    /**
     * Inflated once, lazily, with no parent; the same view is handed to WRKotlinKnife.bind and
     * returned from onCreateView.
     */
    private val mBaseView by lazy {
        LayoutInflater.from(activity)
                .inflate(R.layout.account_auto_buy_history_fragment, null, false)
    }

    /**
     * These bindView properties resolve against the view passed to WRKotlinKnife.bind, so they
     * must not be read before that call in onCreateView.
     */
    private val mTopBar: TopBar by bindView(R.id.topbar)
    internal val mHistoryListView: RecyclerView by bindView(R.id.auto_buy_history_listview)
    /**
     * The adapter's init creates its cursor and refreshes, so that work happens on first access to
     * this property.
     */
    internal val mAutoBuyHistoryAdapter: AutoBuyHistoryAdapter by lazy {
        AutoBuyHistoryAdapter()
    }

    private val mEmptyView: EmptyView by bindView(R.id.auto_buy_history_empty_view)

    /**
     * Pixel offsets set in initTopBar and passed with each scroll position to the top bar's
     * divider and shadow alpha calculation.
     */
    internal var mTopBarAlphaBeginOffset = 0
    internal var mTopBarAlphaTargetOffset = 0
    /**
     * Service proxy shared by the list load and the cancel action.
     */
    private val service = WRKotlinService.of(PayService::class.java)

    override val emptyTitle: String
        get() = getString(R.string.pay_buy_auto_buy_empty)

    /**
     * Each state override calls the presenter's version first, then hides the list; only
     * hideEmptyView makes it visible again.
     */
    override fun showEmpty() {
        super.showEmpty()
        mHistoryListView.visibility = View.GONE
    }

    override fun showErrorView() {
        super.showErrorView()
        mHistoryListView.visibility = View.GONE
    }

    override fun showLoading() {
        super.showLoading()
        mHistoryListView.visibility = View.GONE
    }

    override fun hideEmptyView() {
        super.hideEmptyView()
        mHistoryListView.visibility = View.VISIBLE
    }

    override fun onCreateView(): View? {
        // Binding comes first because initTopBar and the scroll listener read views resolved by
        // bindView.
        WRKotlinKnife.bind(this, mBaseView)
        initTopBar()
        mHistoryListView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // On each scroll event, the list's own scrollY is passed to the top bar together
                // with the two offsets.
                val scrollY = mHistoryListView.scrollY
                mTopBar.computeAndSetDividerAndShadowAlpha(scrollY,
                        mTopBarAlphaBeginOffset,
                        mTopBarAlphaTargetOffset)
            }
        })
        mHistoryListView.adapter = mAutoBuyHistoryAdapter
        // The first load runs as soon as the view is built, and its result decides which state is
        // shown.
        loadAutoBuyHistory()
        return mBaseView
    }

    private fun initTopBar() {
        mTopBarAlphaBeginOffset = resources.getDimensionPixelSize(R.dimen.book_detail_alpha_begin_offset)
        mTopBarAlphaTargetOffset = resources.getDimensionPixelSize(R.dimen.topbar_seperator_alpha_target_offset)
        mTopBar.setTitle(R.string.pay_balance_auto_buy_history)
        // Tapping the top bar scrolls the list back to the first row; the scroll is posted so it
        // runs after the current click has been handled.
        mTopBar.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                mHistoryListView.post(Runnable {
                    mHistoryListView.smoothScrollToPosition(0)
                })
            }
        })
        // The back button pops this fragment off the stack.
        mTopBar.addLeftBackImageButton().setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                popBackStack()
            }
        })
    }

    /**
     * The setters ignore their value, so the presenter always gets the bound empty view and the
     * fragment's resources.
     */
    override var emptyView: EmptyView?
        get() = mEmptyView
        set(value) {}

    override var resourcesFetcher: Resources
        get() = resources
        set(value) {}

    /**
     * Retry from the error view runs the same load again.
     */
    override fun reload() {
        loadAutoBuyHistory()
    }

    internal fun loadAutoBuyHistory() {
        // The loading overlay appears only when there are no rows, so a reload or load-more leaves
        // the existing rows on screen.
        if (mAutoBuyHistoryAdapter.getItemCount() == 0) {
            showLoading()
        }
        // Success receives an Int count. For example, 3 hides the empty view and refreshes the
        // adapter, 0 shows the empty state, and any error shows the error view.
        bindObservable(service.loadAutoBuyHistories(),
                { userCount: Int ->
                    if (userCount > 0) {
                        hideEmptyView()
                        mAutoBuyHistoryAdapter.refresh()
                    } else {
                        showEmpty()
                    }
                },
                { showErrorView() })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closes the adapter's cursor before the views are unbound.
        mAutoBuyHistoryAdapter.close()
        WRKotlinKnife.unBind(this)
    }

    internal fun gotoBookDetail(book: Book) {
        // Opens book detail with PayRecord as the entrance source.
        BookEntrance.gotoBookDetailFragment(this, book, BookDetailEntranceData(BookDetailFrom.PayRecord))
    }

    internal fun gotoBookLecture(bookId: String, userVid: String) {
        // A blank book id makes this a no-op, so no lecture page opens.
        if (!bookId.isBlank()) {
            val data = LectureConstructorData(bookId, BookLectureFrom.Pay)
            data.userVid = userVid
            startFragment(BookLectureFragment(data))
        }
    }

    /**
     * Inner class, so it can reach the fragment's service, dialogs, navigation and load method.
     */
    inner class AutoBuyHistoryAdapter : AbstractCursorAdapter<AutoBuyHistory>() {
        init {
            // The cursor is assigned before refresh so the first refresh has a data source.
            cursor = AutoBuyHistoriesListCursor()
            refresh()
        }

        override fun close() {
            cursor?.close()
        }

        override fun getItemViewType(position: Int): Int {
            // Picks the load-more type only when the cursor reports more data and the position is
            // at or past itemCount; every other position gets the history type.
            return if (cursor?.canLoadMore() == true && position >= itemCount) {
                LISTVIEW_ITEM_TYPE_LOADMORE
            } else {
                LISTVIEW_ITEM_TYPE_HISTORY
            }
        }

        /**
         * Every row reports the same id, 0.
         */
        override fun getItemId(position: Int): Long {
            return 0
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
            when (viewType) {
                LISTVIEW_ITEM_TYPE_LOADMORE -> {
                    val context = parent.context
                    val loadMoreItemView = LoadMoreItemView(context)
                    // The load-more row spans the full width at a fixed height taken from a
                    // dimension resource.
                    val height = context.resources.getDimensionPixelSize(R.dimen.loadmore_item_height)
                    loadMoreItemView.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
                    // Starts out not loading and enabled, so the row can be tapped.
                    loadMoreItemView.showLoading(false)
                    loadMoreItemView.isEnabled = true
                    return VH(loadMoreItemView)
                }
                else -> {
                    val context = parent.context
                    return VH(AutoBuyHistoryItemView(context))
                }
            }
        }

        override fun onBindViewHolder(holder: VH, position: Int) {
            if (holder.itemView is LoadMoreItemView) {
                // Tapping the load-more row reruns loadAutoBuyHistory; because rows already exist,
                // no loading overlay appears.
                holder.itemView.onClick {
                    //加载更多
                    loadAutoBuyHistory()
                }
            } else if (holder.itemView is AutoBuyHistoryItemView) {
                // A null item leaves the row unrendered, but the click handlers below are still
                // attached.
                val item = getItem(position)
                if (item != null) {
                    (holder.itemView as AutoBuyHistoryItemView).render(item, position)
                }
                holder.itemView.onClick click@{
                    // The position is read from the clicked view's tag; a missing or non-Int tag
                    // ends the click silently.
                    val position = it.tag as? Int ?: return@click
                    val history = cursor?.getItem(position)
                    if (history != null) {
                        // Type 0 opens book detail; types 1 and 2 open the book's lecture page for
                        // that record's user vid; any other type does nothing.
                        when (history.getType()) {
                            0 -> {
                                gotoBookDetail(history.getBook())
                            }
                            1, 2 -> {
                                val bookId = history.getBook().getBookId()
                                val userVid = history.getUser().getUserVid()
                                gotoBookLecture(bookId, userVid)
                            }
                        }
                    }
                }

                (holder.itemView as AutoBuyHistoryItemView).closeAutoBuyBtn.onClick click@{
                    // Uses the same tag lookup as the row click, and logs the report event before
                    // the confirmation dialog opens.
                    val position = it.tag as? Int ?: return@click
                    OsslogCollect.logReport(OsslogDefine.LectureList.CLOSE_AUTOBUY_IN_MYACCOUNT)

                    // Confirmation dialog: the cancel action only dismisses it, and the confirm
                    // action starts the cancellation.
                    QMUIDialog.f(activity)
                            .setTitle(R.string.auto_buy_close_confirm_title)
                            .dU(R.string.auto_buy_close_confirm)
                            .addAction(R.string.cancel) { dialog, index ->
                                dialog.dismiss()
                            }
                            .addAction(R.string.sure) { dialog, index ->
                                val cursor = cursor
                                // The record is read again from the cursor at confirm time, using
                                // the tagged position.
                                val autoBuyHistory = cursor?.getItem(position) as AutoBuyHistory?
                                if (autoBuyHistory != null) {
                                    // After cancelAutoBuy succeeds, map marks the book's auto-buy
                                    // as closed through the service, then passes the response on
                                    // unchanged to the success handler.
                                    bindObservable(
                                            service.cancelAutoBuy(autoBuyHistory)
                                                    .map {
                                                        service.updateAutoBuyBookClosed(autoBuyHistory.book.bookId);
                                                        it
                                                    }
                                            ,
                                            {
                                                // Types 1 and 2 get a fixed lecture-specific
                                                // message; every other type gets the generic success
                                                // string.
                                                if (autoBuyHistory.type == 1 || autoBuyHistory.type == 2) {
                                                    Toasts.s("关闭后，收听到该讲书人关于本书的付费音频时，将不再自动收费")
                                                } else {
                                                    Toasts.s(getString(R.string.auto_buy_close_success));
                                                }
                                                val refreshAction = Runnable {
                                                    mAutoBuyHistoryAdapter.refresh()
                                                    if (mAutoBuyHistoryAdapter.getItemCount() == 0){
                                                        showEmpty()
                                                    }
                                                }
                                                val removedPositions = ArrayList<Int>()
                                                removedPositions.add(position)
                                            },
                                            {
                                                // For an HttpException, the toast appends the HTTP
                                                // code and errorCode; a 403, for example, gives the
                                                // fail text + ":403," + errorCode.
                                                WRLog.log(Log.DEBUG, TAG, "cancelAutoBuyBook error");
                                                if (it is HttpException) {
                                                    Toasts.s(getString(R.string.auto_buy_cancel_fail) + ":" + (it as HttpException).code() + "," + (it as HttpException).errorCode)
                                                } else {
                                                    Toasts.s(getString(R.string.auto_buy_cancel_fail))
                                                }
                                            })
                                }
                                // The dialog is dismissed as soon as the request starts, without
                                // waiting for its result.
                                dialog.dismiss()
                            }.show()
                }
            }
        }
    }

    companion object {
        /**
         * Log tag used by the cancel error path.
         */
        private val TAG = AutoBuyHistoryFragment::class.java.simpleName

        /**
         * View types returned by getItemViewType and switched on in onCreateViewHolder.
         */
        private val LISTVIEW_ITEM_TYPE_HISTORY = 0
        private val LISTVIEW_ITEM_TYPE_LOADMORE = 1
    }
}
