/*
 * Runs a store search on an author's name for the write-review flow, and returns the tapped
 * result's book id. Unlike the array list, it reads the id straight from the search result without
 * a database lookup. It then pops to mMutiPopBackData.fromFragment when that is set, or one level
 * otherwise. Tag suggestions open a further search screen, and results from request 100 are
 * relayed upward.
 */
package com.tencent.calvaza.review.write.fragment

import com.tencent.calvaza.home.fragment.MutiPopBackData
import com.tencent.calvaza.storeSearch.fragment.SearchFragment
import com.tencent.calvaza.storesearchservice.domain.SearchBookInfo
import com.tencent.calvaza.storesearchservice.domain.SearchFrom

class WriteReviewAuthorBookListFragment(author: String,
                                        private val mMutiPopBackData: MutiPopBackData?)
    : SearchFragment(author, SearchFrom.SEARCH_FROM_WRITE_REVIEW) {

    init {
        setSearchOnclickListener(object: SearchOnclickListener {
            override fun onBookClick(searchBookInfo: SearchBookInfo, statFrom: String?) {
                val book = searchBookInfo.bookInfo
                val data = HashMap<String, Any?>()
                data["book_id"] = book.bookId
                setFragmentResult(-1, data)
                mMutiPopBackData?.also {
                    popBackStack(it.fromFragment)
                } ?: popBackStack()
            }

            override fun onSuggestTagClick(bookCountInfo: String?, title: String?, type: Int) {
                // The tag search is created with SEARCH_FROM_STORE, not the write-review origin
                // used for this screen.
                startFragment(createSearchFragmentForTag(bookCountInfo, title, type, SearchFrom.SEARCH_FROM_STORE))
            }
        })
    }

    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: HashMap<String, Any?>?) {
        super.onFragmentResult(requestCode, resultCode, data)
        // Passes results from request 100 on as this fragment's own result, chaining the selection
        // back to the opener.
        if (requestCode == 100) {
            setFragmentResult(resultCode, data)
        }
    }
}
