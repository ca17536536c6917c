/*
 * Shows a paged list of StoreUserInfo for one BookStoreBanner, fetched through StoreService by the
 * banner's store type and type and displayed by SignLectureMakerAdapter. The base fragment drives
 * loading, and this class supplies the request, the adapter, the empty and error views, and the
 * title taken from the banner's name.
 */
package com.tencent.calvaza.store.fragment

import android.view.View
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.model.domain.StoreUserInfo
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.profile.fragment.ProfileFragment
import com.tencent.calvaza.store.adapter.AbstractSearchCursorAdapter
import com.tencent.calvaza.store.model.BookStoreBanner
import com.tencent.calvaza.store.model.StoreService
import com.tencent.calvaza.ui.BaseLoadMoreBookListFragment
import moai.fragment.base.BaseFragmentActivity
import rx.Observable

class SignLectureMakerFragment(private val bookStoreBanner: BookStoreBanner) : BaseLoadMoreBookListFragment<StoreUserInfo>() {

    override fun loadDataSuccess(curSize: Int) {
        // The empty message appears only when nothing was loaded; a success that adds to an
        // existing list changes nothing.
        if (curSize == 0) {
            showEmptyView("没有更多内容", null, null)
        }
    }

    override fun loadDataFailed(curSize: Int) {
        if (curSize == 0) {
            // On failure with an empty list, the retry button reloads from the start rather than
            // as a load-more.
            showEmptyView(getString(R.string.load_error), getString(R.string.tryagain), View.OnClickListener { loadData(false) })
        }
    }

    override fun initBookAdapter(): AbstractSearchCursorAdapter<StoreUserInfo> {
        val adapter = SignLectureMakerAdapter(baseFragmentActivity as BaseFragmentActivity, bookStoreBanner, object : AbstractSearchCursorAdapter.ActionListener {
            // Reaching the footer asks the base fragment for the next page.
            override fun loadMore() {
                loadData(true)
            }
        })
        // Row taps open the user's profile, tagged as coming from the book store lecturer list.
        adapter.goProfile = { user -> startFragment(ProfileFragment(user, ProfileFragment.From.BookStore_Lecturer)) }
        return adapter
    }

    override fun loadBookList(isLoadMore: Boolean): Observable<Int> {
        // isLoadMore is not passed on, so every load sends the same request.
        return WRKotlinService.of(StoreService::class.java).loadRecommendSignUserList(bookStoreBanner.storeType, bookStoreBanner.type)
    }

    override fun initBookListDataSource() {
        super.initBookListDataSource()
        // The adapter is attached after the base setup has run, and the list gets a fixed view id.
        mBooksListView.adapter = booksAdapter
        mBooksListView.id = R.id.recommendbook_list_page
    }

    override fun getTitleText(): CharSequence? =  bookStoreBanner.name
}
