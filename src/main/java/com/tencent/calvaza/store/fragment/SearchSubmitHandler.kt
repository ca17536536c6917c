/*
 * Handles a submitted search by opening a SearchFragment marked as coming from the store, seeded
 * with the text, then reporting a search-bar touch event.
 */
package com.tencent.calvaza.store.fragment

import android.os.Bundle
import com.tencent.calvaza.osslog.kvLog.KVLog
import com.tencent.calvaza.storeSearch.fragment.SearchFragment
import com.tencent.calvaza.storesearchservice.domain.SearchFrom

private object SearchSubmitHandler : (String) -> Unit {
    override fun invoke(searchText: String) {
        val searchFragment = SearchFragment.createSearchFragment(SearchFrom.SEARCH_FROM_STORE)
        // The search text reaches the new fragment under the "title" argument key.
        searchFragment.arguments = Bundle().apply {
            putString("title", searchText)
        }
        searchFragment.startFragment(searchFragment)
        KVLog.EInkLauncher.Bookstore_Search_Bar_Touch.report()
    }
}
