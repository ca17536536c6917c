/*
 * Shows the books related to the book mBookId in a list below a top bar, with an empty view that
 * covers the same area and shows loading, empty and error states. onCreateView builds the bar, the
 * list and the empty view, then hides the list and shows loading. initDataSource and reload both
 * run initListDatas, which asks BookService on a background scheduler and handles the answer on
 * the main thread. A non-empty answer fills the adapter and shows the list; otherwise the list is
 * hidden behind the empty or error state. onNext and onError touch mAdapter and mRecyclerView, so
 * onCreateView must have run before the request delivers.
 */
package com.tencent.calvaza.book.fragment

import android.content.res.Resources
import android.graphics.Rect
import android.util.Log
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.qmuiteam.qmui.arch.h
import com.tencent.calvaza.book.BookEntrance
import com.tencent.calvaza.book.BookService
import com.tencent.calvaza.book.model.InterestBookList
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.lecture.fragment.BookLectureFragment
import com.tencent.calvaza.lecture.fragment.BookLectureFrom
import com.tencent.calvaza.lecture.fragment.LectureConstructorData
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.store.domain.StoreBookInfo
import com.tencent.calvaza.ui._WRRecyclerView
import com.tencent.calvaza.ui.base.MatchParentLinearLayoutManager
import com.tencent.calvaza.ui.emptyView.EmptyPresenter
import com.tencent.calvaza.ui.emptyView.EmptyView
import com.tencent.calvaza.ui.topbar.TopBar
import com.tencent.calvaza.ui.topbar.TopBarShadowHelper
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine

import com.qmuiteam.qmui.util.e_2

import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.matchParent

import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.subscriptions.CompositeSubscription

/**
 * mBookId is the only input to the request; emptyView stays null until onCreateView assigns it.
 */
class InterestBookFragment(val mBookId: String): CalvaZaFragment(), EmptyPresenter {
    override var emptyView: EmptyView? = null
    /**
     * Passed in this order after mBookId to getInterestBookList.
     */
    private val MAX_BOOK_COUNT_GET = 20
    private val MAX_BOOK_COUNT_SHOW = 8

    /**
     * The getter always returns the fragment's current resources, and the empty setter ignores any
     * value assigned.
     */
    override var resourcesFetcher: Resources
        get() = resources
        set(value) {}
    lateinit var mTopBar: TopBar
    lateinit var mAdapter: InterestBookAdapter
    lateinit var mRecyclerView: RecyclerView

    /**
     * Runs at construction, so the show event is reported once per instance, whether or not a view
     * is ever built.
     */
    init {
        OsslogCollect.logReport(OsslogDefine.RelatedBooks.RelatedBooks_Show)
    }

    private fun gotoBookDetailFragment(storeBookInfo: StoreBookInfo) {
        BookEntrance.gotoBookDetailFragment(this, storeBookInfo.bookInfo)

    }

    private fun gotoBookLectureFragment(bookId: String) {
        startFragment(BookLectureFragment(LectureConstructorData(bookId, BookLectureFrom.Reader)))
    }

    /**
     * A fresh request is made on each call; nothing here cancels an earlier one still in flight.
     */
    private fun initListDatas() {
        WRKotlinService.of<BookService>(BookService::class.java)
                .getInterestBookList(mBookId, MAX_BOOK_COUNT_GET, MAX_BOOK_COUNT_SHOW)
                .subscribeOn(WRSchedulers.background())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<InterestBookList>() {
                    override fun onCompleted() {}

                    override fun onNext(t: InterestBookList?) {
                        // A null answer, null data and an empty data list all take the else branch
                        // to the empty state.
                        if (t?.data != null && t?.data!!.isNotEmpty()) {
                            mAdapter.setData(t)
                            mRecyclerView.visibility = View.VISIBLE
                            hideEmptyView()
                        } else {
                            mRecyclerView.visibility = View.GONE
                            showEmpty()
                        }
                    }

                    // The error view replaces the list, and reload() sends the same request again.
                    override fun onError(e: Throwable) {
                        mRecyclerView.visibility = View.GONE
                        showErrorView()
                        WRLog.log(Log.ERROR,
                                TAG, "error initBookListDatas():" + e.toString())
                    }
                })
    }

    override fun initDataSource() {
        super.initDataSource()
        this.initListDatas()
    }

    /**
     * Children of the frame are stacked, so the list and the empty view both take a top margin
     * equal to the top bar height to sit below it.
     */
    override fun onCreateView(): View = context!!.frameLayout {
        h.b(this, androidx.core.content.a.a(context, com.tencent.calvaza.aidl.R.color.app_bg))
        mTopBar = ankoView({ TopBar(it) }, 0) {

            // 添加左边的按钮和文字
            addLeftBackImageButton().setOnClickListener {
                popBackStack()
            }
            setTitle(com.tencent.calvaza.eink.R.string.search_fragment_title_when_author_more)
        }.lparams(width = matchParent, height = h.a(context, com.tencent.calvaza.aidl.R.dimen.topbar_height))

        mRecyclerView = ankoView({ _WRRecyclerView(it) }, 0) {
            layoutManager = MatchParentLinearLayoutManager(context)
            mAdapter = InterestBookAdapter(context)
            // For example, an item with type 3 opens the lecture page for its book id, while type
            // 2 or 0 opens the book detail page.
            mAdapter.onBookClick = { storeBookInfo ->
                // type 为 1 或 3 时进入讲书页面，其余进入书籍详情
                when(storeBookInfo.type) {
                    1, 3 ->
                        gotoBookLectureFragment(storeBookInfo.bookInfo.bookId)
                    else ->
                        gotoBookDetailFragment(storeBookInfo)
                }
            }
            adapter = mAdapter
            // Section headers get extra top space except at adapter position 0, so the first
            // header is flush with the top and a header at position 5 is separated from the item
            // above it.
            addItemDecoration(object: RecyclerView.ItemDecoration(){
                override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                    val viewHolder = parent.getChildViewHolder(view)
                    if (viewHolder != null && viewHolder.itemViewType == InterestBookAdapter.ITEM_TYPE_SECTION_HEADER && viewHolder.adapterPosition > 0) {
                        outRect.set(0, e_2.a(this@ankoView.context, 12), 0,0)
                    }
                }
            })
            // Receives both the bar and this list.
            TopBarShadowHelper.init(this@InterestBookFragment.mTopBar, this)
        }.lparams(width = matchParent, height = matchParent) {
            topMargin = h.a(context, com.tencent.calvaza.aidl.R.dimen.topbar_height)
        }
        emptyView = ankoView({ EmptyView(it) }, 0) {}.lparams(width = matchParent, height = matchParent){
            topMargin = h.a(context, com.tencent.calvaza.aidl.R.dimen.topbar_height)
        }
        // Stays hidden with loading shown until the first answer arrives.
        mRecyclerView.visibility = View.GONE
        showLoading()
    }

    override fun reload() {
        this.initListDatas()
    }

    override fun subscribe(subscription: CompositeSubscription) {

    }

    companion object {
        val TAG = "InterestBookFragment"
    }
}
