/*
 * Serves as the base for chapter-purchase screens: onCreateView builds a ChapterBuyBaseView, fills
 * it with the adapter a subclass supplies and registers this fragment as its listener, so clicks
 * in the view come back here. The fragment keeps the latest balance and a select-all flag for
 * subclasses to read.
 */
package com.tencent.calvaza.pay.fragment

import android.view.View
import android.widget.BaseExpandableListAdapter
import com.tencent.calvaza.eink.R
import rx.subscriptions.CompositeSubscription

abstract class ChapterBuyBaseFragment(mBookId: String) : BaseBuyFragment(false), ChapterBuyBaseView.ChapterBuyViewIf {
    protected var mBalance = 0.0

    protected lateinit var mAdapter: BaseExpandableListAdapter
    protected lateinit var mChapterBuyBaseView: ChapterBuyBaseView
    protected var isAllSelected = false

    /** The same state as isAllSelected, for the subclasses that ask for it as a call. */
    @JvmName("isAllSelectedNow")
    protected fun isAllSelected(): Boolean = isAllSelected
    /**
     * The first format argument fills the placeholder, so 3 gives "3 章".
     */
    protected val SELECTED_CHAPTER_COUNT_STRING = "%1\$s 章"

    enum class TagType {
        Group,
        Child
    }

    abstract fun initAdapter(): BaseExpandableListAdapter

    override fun onClickBackButton() {
        popBackStack()
    }

    override fun onClickPayConfirm() {
        super<ChapterBuyBaseView.ChapterBuyViewIf>.onClickPayConfirm()
    }

    override fun onClickSelectAll() {
        super<ChapterBuyBaseView.ChapterBuyViewIf>.onClickSelectAll()
        // The button shows the action the next click will perform
        mChapterBuyBaseView.setSelectAllBtnText(
            if (isAllSelected) getString(R.string.select_all_btn)
            else getString(R.string.cancle_select_all_btn)
        )

        // The flag flips only after the label is set, so a first click from false shows the cancel
        // label and leaves the flag true.
        isAllSelected = !isAllSelected
    }

    override fun onCreateView(): View {
        mChapterBuyBaseView = ChapterBuyBaseView(context)
        // Both lateinit fields are set here, so click handlers must not run before this view
        // exists.
        mAdapter = initAdapter()

        mChapterBuyBaseView.setAdapter(mAdapter)
        mChapterBuyBaseView.mListener = this

        return mChapterBuyBaseView
    }

    override fun onRefreshBalanceFail(throwable: Throwable) {
    }

    override fun refreshBalanceView(balance: Double) {
        // The balance is only stored; the view is not redrawn here.
        mBalance = balance
    }

    override fun subscribeObserver(subscription: CompositeSubscription) {

    }

    override fun unsubscribeObserver() {

    }

}
