/*
 * Shows the book gifts the user has received as a load-more list, using the gift service as its
 * source. The base list class calls loadBookList for each load and then loadDataSuccess or
 * loadDataFailed with a result code. These overrides add an empty view only when that code is 0.
 * When leaving, it clears the gift-history unread state through the pay service.
 */
package com.tencent.calvaza.account.fragment

import android.util.Log
import android.view.View
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.gift.BookGiftWatcher
import com.tencent.calvaza.gift.model.GiftService
import com.tencent.calvaza.model.domain.PresentHistory
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.pay.cursor.BookGiftHistoryAdapter
import com.tencent.calvaza.pay.model.PayService
import com.tencent.calvaza.store.adapter.AbstractSearchCursorAdapter
import com.tencent.calvaza.store.fragment.BookStoreFragment
import com.tencent.calvaza.ui.BaseLoadMoreBookListFragment
import com.tencent.calvaza.util.WRLog
import moai.fragment.base.BaseFragmentActivity
import rx.Observable

/**
 * 获赠列表
 */
class BookGiftHistoryFragment : BaseLoadMoreBookListFragment<PresentHistory>(), BookGiftWatcher {

    override fun canLoadDataWhenInit(): Boolean {
        return true
    }

    override fun initBookListDataSource() {
        super.initBookListDataSource()
        mBooksListView.id = R.id.book_gift_history_page

    }

    override fun getTitleText(): CharSequence? {
        return resources.getString(R.string.pay_balance_book_gift_history)
    }

    override fun initBookAdapter(): AbstractSearchCursorAdapter<PresentHistory> {
        return BookGiftHistoryAdapter(baseFragmentActivity as BaseFragmentActivity, object : AbstractSearchCursorAdapter.ActionListener {
            // A load-more request from the adapter goes back through loadData with true; the retry
            // button below uses the same path with false.
            override fun loadMore() {
                loadData(true)
            }
        })
    }

    /**
     * The loadMore flag is ignored, so each load-more request calls the same service method as the
     * first load.
     */
    override fun loadBookList(loadMore: Boolean): Observable<Int> {
        return WRKotlinService.of(GiftService::class.java).loadBookGiftHistories()
    }

    override fun loadDataFailed(resultCode: Int) {
        // Only a result code of 0 shows the error view with a retry button; any other failure code
        // does nothing here.
        if (resultCode == 0) {
            val tip = getString(R.string.load_error);
            showEmptyView(tip, getString(R.string.tryagain), View.OnClickListener {
                WRLog.log(Log.DEBUG, TAG, "loadPresentBook fail. try again");
                loadData(false);
            });
        }
    }

    override fun newUnreadGift() {
        render(0)
    }

    override fun loadDataSuccess(resultCode: Int) {
        // With a result code of 0, the empty view offers a button that opens the book store; other
        // codes add nothing here.
        if (resultCode == 0) {
            val emptyTip = getString(R.string.pay_buy_book_gift_empty)
            val addition = getString(R.string.gift_detail_in_emptyView)
            val buttonText = getString(R.string.bookstore_goto)
            showEmptyView(emptyTip, addition, buttonText, View.OnClickListener {
                startFragment(BookStoreFragment())
            })
        }
    }

    override fun onExit() {
        // Clearing the unread state on exit, not on entry, keeps it set for as long as this page
        // is open.
        WRKotlinService.of(PayService::class.java).clearGiftHistoryUnread()
    }
}
