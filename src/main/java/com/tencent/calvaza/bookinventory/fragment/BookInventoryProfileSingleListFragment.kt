/*
 * Lists a given user's book inventories on a profile page, built on
 * BookInventorySingleListFragment. Inventories load from the service for the user's vid. For list
 * type 1, entries marked collected are dropped. Both collect sources emit one empty list. Tapping
 * a BookInventory row opens its detail fragment with request code 100 and logs an entry report.
 * The top bar has a back button and a title formatted with the user's shown name.
 */
package com.tencent.calvaza.bookinventory.fragment

import android.widget.AdapterView
import com.tencent.calvaza.bookinventory.adapter.BookInventoryListAdapter
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.model.customizeDomain.BookInventory
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.user.UserHelper
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine
import rx.Observable

class BookInventoryProfileSingleListFragment(user: User) : BookInventorySingleListFragment(user) {

    override fun getBookInventoryListObs(bookInventoryListType: Int): Observable<List<BookInventory>> {
        return mBookInventoryService.getBookInventoryList(mUser.userVid, bookInventoryListType)
                .map {
                    // The filter runs only for type 1. For example, three inventories with one
                    // collected leave two. Any other type, or an empty list, passes through
                    // unchanged.
                    if (it.isNotEmpty() && bookInventoryListType == 1) {
                        it.filter { !it.isCollected }
                    } else {
                        it
                    }
                }
    }

    override fun getLocalCollectObs(): Observable<List<BookInventory>> {
        // Emits a single empty list, so this fragment adds no locally collected inventories.
        return Observable.just(EMPTY_LIST)
    }

    override fun getSyncCollectObs(): Observable<List<BookInventory>> {
        return Observable.just(EMPTY_LIST)
    }

    override fun initAdapter(): BookInventoryListAdapter {
        return BookInventoryListAdapter(requireActivity(), mUser, false)
    }

    override fun initListView() {
        mListView.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
            val obj = mAdapter.getItem(position)
            // Rows whose item is not a BookInventory ignore clicks.
            if (obj is BookInventory) {
                val fragment = BookInventoryDetailFragment(obj)
                startFragmentForResult(fragment, 100)
                OsslogCollect.logReport(OsslogDefine.BookInventory.BooklistDetail_Enterance_From_Booklists)
            }
        }
    }

    override fun initTopBar() {
        mTopBar.addLeftBackImageButton().setOnClickListener { v -> popBackStack() }
        mTopBar.setTitle(String.format(getString(R.string.book_inventory_someone_inventory),
                UserHelper.getUserNameShowForMySelf(mUser)))
    }

    companion object {
        private val EMPTY_LIST =  mutableListOf<BookInventory>()
    }
}
