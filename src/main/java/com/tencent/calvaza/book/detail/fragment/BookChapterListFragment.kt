package com.tencent.calvaza.book.detail.fragment

import com.tencent.calvaza.storesearchservice.domain.SearchFrom
import android.content.Context
import android.content.res.Resources
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.BaseAdapter
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.tencent.calvaza.ReaderFragmentActivity
import com.tencent.calvaza.WRApplicationContext
import com.tencent.calvaza.CalvaZaFragment
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.book.BookService
import com.tencent.calvaza.book.detail.fragment.detailaction.CopyrightAppeal
import com.tencent.calvaza.book.detail.view.BookChapterListChapterHeaderView
import com.tencent.calvaza.book.detail.view.BookChapterListCopyRightView
import com.tencent.calvaza.book.detail.view.BookChapterListIntroView
import com.tencent.calvaza.book.detail.view.BookChapterListItemView
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.BookExtra
import com.tencent.calvaza.model.domain.Chapter
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.pay.cursor.ChapterCursor
import com.tencent.calvaza.storeSearch.fragment.SearchFragment
import com.tencent.calvaza.ui.EmptyView
import com.tencent.calvaza.ui.ObservableListView
import com.tencent.calvaza.ui.topbar.TopBar
import com.tencent.calvaza.ui.base.WRKotlinKnife
import com.tencent.calvaza.ui.bindView
import com.tencent.calvaza.ui.kotlin.EmptyPresenter
import com.tencent.calvaza.util.WRUIUtil
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine
import rx.Observable
import rx.Subscriber
import rx.Subscription
import rx.functions.Action1
import rx.subscriptions.CompositeSubscription

class BookChapterListFragment
/**
 * mExpandIntro is handed to each adapter to set up the intro view, and mScrollToChapter makes
 * every chapter fill scroll the list to the chapter header row.
 */
@JvmOverloads constructor(private val mBookId: String,
                          private var mExpandIntro: Boolean = false,
                          private var mScrollToChapter: Boolean = false) : CalvaZaFragment(false), CopyrightAppeal, EmptyPresenter {

    // Lazily built cursor over this book's chapters; the same instance is refreshed on every
    // update and closed in onDestroy.
    private val mCursor by lazy { ChapterCursor(mBookId) }
    private val mInflater by lazy { LayoutInflater.from(activity) }
    // Inflated once and returned from onCreateView; the bindView fields below are resolved against
    // it by WRKotlinKnife.bind in initDataSource and released in onDestroy.
    private val mBaseView by lazy { mInflater.inflate(R.layout.book_chapter_fragment, null) }
    private val mListView: ObservableListView by bindView(R.id.book_chapter_listview)
    private val mEmptyView: EmptyView by bindView(R.id.chapter_list_empty_view)
    private val mTopBar: TopBar by bindView(R.id.topbar)

    private var mBook: Book? = null
    private var mAdapter: BookChapterAdapter? = null

    // Read once when the fragment is constructed and passed to every adapter, where it feeds the
    // outer-book checks.
    private val mBookExtra: BookExtra? = WRKotlinService.of(BookService::class.java).getBookExtra(mBookId)

    // The EmptyPresenter setters ignore assignments, so the presenter always works with the bound
    // empty view and this fragment's resources.
    override var emptyView: EmptyView?
        get() = mEmptyView
        set(view) {}

    override var resourcesFetcher: Resources
        get() = resources
        set(value) {}

    // Wraps the Kotlin lambdas in Action1 so the fragment's Action1-based bindObservable handles
    // the subscription.
    override fun <T> bindObservable(observable: Observable<T>, onNext: (T) -> Unit, onError: (Throwable) -> Unit): Subscription {
        return bindObservable(observable, Action1 { onNext(it) }, Action1 { onError(it) })
    }

    // Retrying from the empty view reruns the whole load: it rebinds the views and opens both
    // subscriptions again.
    override fun reload() {
        initDataSource()
    }

    override fun onCreateView(): View {
        initTopBar()
        return mBaseView
    }

    // Installs a callback that captures this book and adapter, then attaches the adapter to the
    // list; it is called with each new adapter, so older callbacks leave with their adapter.
    private fun updateAdapter(adapter: BookChapterAdapter, book: Book) {
        adapter.callback = object: BookChapterAdapter.Callback {
            override fun onChapterClick(chapter: Chapter) {
                // Chapter taps are ignored for outer books, so the reader is never opened for them
                // from this list.
                if (BookHelper.isOuterBook(book, null)) {
                    return
                }
                val intent = ReaderFragmentActivity.createIntentForReadBookWithChapterUid(
    					activity, mBookId,
    					book.type, chapter.chapterUid)
	            startActivity(intent)
            }

            override fun onSeeMoreClick() {
                showCopyrightAppealDialog(context, mBookId, book.title)
            }

            override fun onPublisherClick(publisher: String) {
                gotoSearchPublisher(publisher)
            }

            override fun onScrollToBottomClick() {
                WRUIUtil.scrollListViewToBottom(mListView, adapter.count)
            }
        }

        mListView.adapter = adapter
    }

    // Does nothing until book info has loaded. Both dialog listeners dismiss the dialog before
    // starting the next screen or dialog, so it never stays open underneath.
    private fun onCopyRightClick() {
        val book = mBook ?: return
        val showCopyRightDialogFragment = BookCopyRightDialogFragment(book)
        val baseFragmentActivity = baseFragmentActivity
        showCopyRightDialogFragment.show(baseFragmentActivity.supportFragmentManager, "CopyRight")
        showCopyRightDialogFragment.copyrightAppealCallback = View.OnClickListener {
            showCopyRightDialogFragment.dismiss()
            showCopyrightAppealDialog(context, mBookId, book.title)
        }
        showCopyRightDialogFragment.onPublisherListener = object: BookCopyRightDialogFragment.OnPublisherClickListener {
            override fun onPublisherClick(publisher: String) {
                showCopyRightDialogFragment.dismiss()
                gotoSearchPublisher(publisher)
            }
        }
        OsslogCollect.logReport(OsslogDefine.BookDetail.VIEW_COPYRIGHT)
    }

    // Silently does nothing if book info has not loaded, because the search needs the book id as
    // well as the publisher.
    private fun gotoSearchPublisher(publisher: String) {
        val book = mBook
        if (book != null) {
            val searchFragment = SearchFragment.createSearchFragmentForPublisher(
                    publisher, SearchFrom.SEARCH_FROM_BOOK_DETAIL, true, book.bookId)
            startFragment(searchFragment)
        }
    }

    private fun initTopBar() {
        mTopBar.setTitle(mBook?.title)
        mTopBar.addLeftBackImageButton().setOnClickListener { popBackStack() }
        mTopBar.setOnClickListener { WRUIUtil.scrollListViewToTop(mListView) }
        // Sets the top bar divider and shadow from how far the list has scrolled: with the first
        // row at top -30 it passes 30, and once the first row is off screen it passes the fixed
        // target offset.
        mListView.setOnScrollListener(object: AbsListView.OnScrollListener {
            override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
            }

            override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
                // An empty list has no child to measure, so the alpha falls back to 0.
                if (visibleItemCount == 0) {
                    mTopBar.computeAndSetDividerAndShadowAlpha(0)
                    return
                }
                if (visibleItemCount > 0) {
                    if (firstVisibleItem == 0) {
                        mTopBar.computeAndSetDividerAndShadowAlpha(-view.getChildAt(0).top)
                    } else {
                        mTopBar.computeAndSetDividerAndShadowAlpha(resources.getDimensionPixelSize(R.dimen.topbar_seperator_alpha_target_offset))
                    }
                }
            }
        })
    }

    // The loading state appears and the list is hidden only when the cursor holds no chapters yet,
    // so chapters already stored stay visible while the update runs.
    override fun initDataSource() {
        WRKotlinKnife.bind(this, mBaseView)
        if (mCursor.count == 0) {
            this.showLoading()
            mListView.visibility = View.GONE
        }

        // Each emission builds a new adapter that has no chapter data until ChapterSubscriber
        // calls setData, and it replaces whatever adapter the list had.
        bindObservable(WRKotlinService.of(BookService::class.java).getLocalBookInfo(mBookId), { book: Book ->
            mBook = book
            mTopBar.setTitle(mBook?.title)
            val adapter = BookChapterAdapter(context, book, mBookExtra, mExpandIntro)
            updateAdapter(adapter, book)

            mAdapter = adapter
        })

        // The cursor's update result goes to ChapterSubscriber, which decides whether to refill
        // the adapter.
        bindObservable(mCursor.update(), ChapterSubscriber())
    }

    override fun subscribe(subscription: CompositeSubscription) {
        // The passed composite is not used here; the method only logs the click stream.
        OsslogCollect.logClickStream("1012")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches the adapter before the cursor is closed, so the list does not render rows from
        // the closed cursor.
        mListView.adapter = null
        mCursor.close()
        WRKotlinKnife.unBind(this)
    }

    // Turns cursor update results into adapter refreshes and takes the list out of its loading or
    // error state.
    private inner class ChapterSubscriber : Subscriber<Boolean>() {
        override fun onNext(aBoolean: Boolean) {
            // Updates that arrive before book info has created the adapter are dropped.
            val adapter = mAdapter ?: return
            // Refills when the cursor reports a change, and also on the first result even if it is
            // false, because a new adapter has hasData false; after that, false results leave the
            // list as it is.
            if (aBoolean || !adapter.hasData) {
                hideEmptyView()
                // The cursor is refreshed before setData so the adapter's counts, comic word total
                // and empty flag come from the new rows.
                mCursor.refresh()
                mAdapter?.setData(mCursor)
                // 滚动到章节列表头部
                if (mScrollToChapter) {
                    mListView.smoothScrollToPositionFromTop(adapter.chapterHeaderAdapterPosition, 0)
                }
            }
        }

        override fun onError(e: Throwable) {
            // The error view is shown only while the loading state is up, that is, when no stored
            // chapters were displayed; otherwise the old list stays.
            if (isLoading()) {
                showErrorView()
            }
        }

        override fun onCompleted() {
            // Makes the list visible again in case initDataSource hid it for an empty cursor.
            hideEmptyView()
            mListView.visibility = View.VISIBLE
        }
    }

    class BookChapterAdapter(private val mContext: Context, private val mBook: Book, private val mBookExtra: BookExtra?, private var mNeedExpandIntro: Boolean) : BaseAdapter() {

        private var mCursor: ChapterCursor? = null
        private var mNeedShowChapterEmpty: Boolean = false
        private var mComicWordCount: Int = 0
        /**
         * Both flags are computed once in init from the book and book extra and do not change when
         * chapter data changes.
         */
        private val mNeedShowUpdateTime: Boolean
        private val mNeedShowCopyRight: Boolean

        internal var callback: Callback? = null

        /**
         * Set on the first setData and never cleared; ChapterSubscriber uses it to force the first
         * fill.
         */
        var hasData: Boolean = false

        val chapterHeaderAdapterPosition: Int
            get() {
                val count = count
                var index = 0
                while (index >= 0) {
                    if (getItemViewType(index) == ITEM_TYPE_CHAPTER_HEADER) {
                        return index
                    }
                    ++index
                    if (index == count) {
                        return 0
                    }
                }
                return 0
            }

        init {
            this.mNeedShowUpdateTime = needShowUpdateTime()
            this.mNeedShowCopyRight = needShowCopyRight()
        }

        fun setData(cursor: ChapterCursor) {
            this.mCursor = cursor
            updateComicWordCount()
            mNeedShowChapterEmpty = cursor.count.toInt() == 0
            hasData = true
            notifyDataSetChanged()
        }

        private fun updateComicWordCount() {
            mComicWordCount = 0
            if (BookHelper.isComicBook(mBook)) {
                val cursor = mCursor
                if (cursor != null) {
                    val count = cursor.count
                    for (i in 0 until count) {
                        mComicWordCount += cursor.getItem(i)?.wordCount ?: 0
                    }
                }
            }
        }

        /**
         * Article books always show the update time; other books show it only when they are not
         * sold out, outer, published or buy-unit books.
         */
        private fun needShowUpdateTime(): Boolean {
            if (BookHelper.isArticleBook(mBook)) {
                return true
            }
            return (!BookHelper.isSoldOut(mBook)
                    && !BookHelper.isOuterBook(mBook, mBookExtra) && !BookHelper.isPublishedBook(mBook)
                    && !BookHelper.isBuyUnitBook(mBook))
        }

        private fun needShowCopyRight(): Boolean {
            return !BookHelper.isArticleBook(mBook) && !BookHelper.isOuterBook(mBook, mBookExtra)
        }

        override fun getCount(): Int {
            // intro + chapter header
            var count = 1 + 1
            // copyright
            if (mNeedShowCopyRight) {
                count++
            }
            // chapter empty
            if (mNeedShowChapterEmpty) {
                count++
            }
            // chapter list
            if (mCursor != null) {
                count += mCursor?.count?.toInt() ?: 0
            }
            return count
        }

        override fun getItem(position: Int): Any? {
            var position = position
            // intro
            if (position == 0) {
                return null
            }
            --position
            // copyright
            if (mNeedShowCopyRight) {
                if (position == 0) {
                    return null
                }
                --position
            }
            // chapter header
            if (position == 0) {
                return null
            }
            --position
            // chapter empty
            if (mNeedShowChapterEmpty) {
                if (position == 0) {
                    return null
                }
                --position
            }

            // chapter item
            return mCursor?.getItem(position)
        }

        /**
         * All rows report id 0, so ids cannot tell rows apart.
         */
        override fun getItemId(position: Int): Long {
            return 0
        }

        override fun getViewTypeCount(): Int {
            return ITEM_TYPE_COUNT
        }

        /**
         * Follows the same walk as getItem, so a position maps to the same row here and there.
         */
        override fun getItemViewType(position: Int): Int {
            var position = position
            // intro
            if (position == 0) {
                return ITEM_TYPE_INTRO
            }
            --position
            // copyright
            if (mNeedShowCopyRight) {
                if (position == 0) {
                    return ITEM_TYPE_COPYRIGHT
                }
                --position
            }
            // chapter header
            if (position == 0) {
                return ITEM_TYPE_CHAPTER_HEADER
            }
            --position
            // chapter empty
            if (mNeedShowChapterEmpty) {
                if (position == 0) {
                    return ITEM_TYPE_CHAPTER_EMPTY
                }
                --position
            }
            // chapter item
            return ITEM_TYPE_CHAPTER_ITEM
        }

        /**
         * A recycled view is reused only when one is passed in, and every view is rendered again,
         * because recycled rows keep state from their last position.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val itemType = getItemViewType(position)
            var view = convertView
            if (view == null) {
                view = createItemView(itemType, parent)
            }

            renderItemView(position, itemType, view)
            return view
        }

        /**
         * The parameter named position receives the item view type from getView, not a list
         * position.
         */
        private fun createItemView(position: Int, parent: ViewGroup): View {
            when (position) {
                ITEM_TYPE_CHAPTER_HEADER -> {
                    return BookChapterListChapterHeaderView(mContext).also {
                        it.setOnScrollButtonClickListener(View.OnClickListener {
                            callback?.onScrollToBottomClick()
                        })
                    }
                }

                ITEM_TYPE_CHAPTER_EMPTY -> {
                    // The empty tip is a plain TextView styled from dimension and color resources,
                    // with equal vertical padding above and below.
                    with(parent.context) {
                        return TextView(this).also {
                            it.setTextColor(ContextCompat.getColor(parent.context, R.color.config_color_gray_4))
                            it.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.book_chapter_name_text_size_large).toFloat())
                            val hor = resources.getDimensionPixelSize(R.dimen.content_padding_horizontal)
                            val vet = resources.getDimensionPixelSize(R.dimen.book_chapter_name_paddingVer)
                            it.setPadding(hor, vet, hor, resources.getDimensionPixelSize(R.dimen.book_chapter_name_paddingVer))
                        }
                    }
                }

                ITEM_TYPE_INTRO -> {
                    return BookChapterListIntroView(mContext, mNeedExpandIntro)
                }

                ITEM_TYPE_COPYRIGHT -> {
                    return BookChapterListCopyRightView(mContext).also {
                        it.callback = object: BookChapterListCopyRightView.Callback {
                            override fun onSeeMoreClick() {
                                callback?.onSeeMoreClick()
                            }
                            override fun onPublisherClick(publisher: String) {
                                callback?.onPublisherClick(publisher)
                            }
                        }
                    }
                }

                else -> {
                    return BookChapterListItemView(parent.context)
                }
            }
        }

        private fun renderItemView(position: Int, itemType: Int, view: View) {
            when (itemType) {
                ITEM_TYPE_CHAPTER_HEADER -> {
                    (view as BookChapterListChapterHeaderView).render(mBook, mNeedShowUpdateTime, mCursor?.count?.toInt() ?: 0, position)
                }

                // A chapter row is hidden when there is no cursor or the cursor has no item at
                // that index.
                ITEM_TYPE_CHAPTER_ITEM -> {
                    val item = getItem(position) as Chapter?
                    val cursor = mCursor
                    if (cursor != null) {
                        if (item != null) {
                            (view as BookChapterListItemView).render(item, cursor.isBookChapterHasTitle,
                                    cursor.isEPub() || cursor.isComic())
                            // The listener is set again on each render because a recycled view
                            // would otherwise still open the chapter it showed before.
                            view.setOnClickListener { callback?.onChapterClick(item) }
                        }
                        if (item == null) {
                            view.visibility = View.GONE
                        }
                    } else {
                        view.visibility = View.GONE
                    }
                }

                ITEM_TYPE_CHAPTER_EMPTY -> {
                    // Non-article books show the fixed tip; article books format a resource string
                    // with the author, using a fallback name when the author is null.
                    var tip = "暂无目录"
                    if (BookHelper.isArticleBook(mBook)) {
                        val document = WRApplicationContext.sharedInstance().getString(R.string.article_reading_empty)
                        tip = String.format(document, mBook.author ?: "作者")
                    }
                    (view as TextView).text = tip
                }

                ITEM_TYPE_INTRO -> {
                    (view as BookChapterListIntroView).render(mBook, position)
                }

                ITEM_TYPE_COPYRIGHT -> {
                    (view as BookChapterListCopyRightView).render(mBook, mComicWordCount, position)
                }
            }
        }

        interface Callback {
            fun onChapterClick(chapter: Chapter)
            fun onSeeMoreClick()
            fun onPublisherClick(publisher: String)
            fun onScrollToBottomClick()
        }

        companion object {

            /**
             * View type values must stay from 0 to ITEM_TYPE_COUNT - 1, as ListView requires for
             * getItemViewType, and ITEM_TYPE_COUNT must grow with any new type.
             */
            private const val ITEM_TYPE_CHAPTER_HEADER = 0
            private const val ITEM_TYPE_CHAPTER_EMPTY = 1
            private const val ITEM_TYPE_CHAPTER_ITEM = 2
            private const val ITEM_TYPE_INTRO = 3
            private const val ITEM_TYPE_COPYRIGHT = 4
            private const val ITEM_TYPE_COUNT = 5
        }
    }

    companion object {
        private val TAG = BookChapterListFragment::class.java.simpleName
    }
}
