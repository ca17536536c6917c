/*
 * Builds the book-store search screen as a FrameLayout whose child views are declared through
 * bindView with ids from the layout. init inflates bookstore_search_fragment into this frame and
 * then calls WRKotlinKnife.bind on it.
 */
package com.tencent.calvaza.storeSearch.view

import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ListView

import com.tencent.calvaza.eink.R
import com.tencent.calvaza.ui.WRSearchBar
import com.tencent.calvaza.ui.base.WRKotlinKnife
import com.tencent.calvaza.ui.base.WRListView
import com.tencent.calvaza.ui.base.bindView
import com.tencent.calvaza.ui.emptyView.EmptyView
import com.tencent.calvaza.ui.topbar.TopBar

class SearchView(context: Context): FrameLayout(context) {
    protected val mEmptyView: EmptyView by bindView(R.id.search_empty_view)
    protected val mSearchBar: WRSearchBar by bindView(R.id.searchbar)
    protected val mSearchBooksListView: ListView by bindView(R.id.search_book_list)
    protected val mSearchSuggestListView: WRListView by bindView(R.id.search_suggest_list)
    /**
     * Reads mSearchBar only on first access, not while the constructor runs.
     */
    private val mSearchEditText: EditText by lazy { mSearchBar.editText }
    private val mTopBar: TopBar by bindView(R.id.topbar)
    private val mBookNotFoundTips: View by bindView(R.id.not_found_tips)

    init {
        // Inflation comes before binding so that the layout's child views are already under this
        // frame when bind runs.
        View.inflate(context, R.layout.bookstore_search_fragment, this)
        WRKotlinKnife.bind(this, this)
    }
}
