/*
 * Shows a single, non-editable search bar row at the top of a store list. Tapping the row or the
 * bar's text field calls the callback's onSearchClick. The hint comes from AccountSettingManager's
 * store search data, using the first entry, and is read again on each bind. The superclass gets a
 * new BookStoreBanner rather than a passed-in one, because nothing here reads banner data.
 */
package com.tencent.calvaza.store.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout
import com.alibaba.android.vlayout.m.j
import com.alibaba.android.vlayout.m.m
import com.qmuiteam.qmui.arch.h
import com.tencent.calvaza.account.model.AccountSettingManager
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.store.cursor.BookStoreClickCallback
import com.tencent.calvaza.store.model.BookStoreBanner
import com.tencent.calvaza.ui.WRSearchBar
import com.tencent.calvaza.ui.recyclerview.VH
import com.tencent.calvaza.ui.imgloader.ImageFetcher
import com.tencent.calvaza.ui.kotlin.onClick
import org.jetbrains.anko._FrameLayout
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.custom.ankoView

class BookStoreSearchBarAdapter(context: Context, imageFetcher: ImageFetcher, callback: BookStoreClickCallback) : BookStoreRecyclerAdapter(context, BookStoreBanner(), imageFetcher, callback) {
    override fun createLayoutHelper(): j =
        m(true)

    override fun onBindViewHolder(holder: VH, position: Int) {
        val view = holder.itemView as SearchSectionView
        val searchBar = view.searchBar
        // Read on every bind, so a changed hint appears on the next rebind. If either the data or
        // its first entry is null, the bar keeps whatever hint it already has: "搜索" from creation,
        // or an earlier bind's text on a reused view.
        val data = AccountSettingManager.getInstance().getStoreSearchData()
        if (data != null) {
            val data1 = data.getStoreSearchData(0)
            if (data1 != null) {
                searchBar.setHint(data1.text)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val headView = SearchSectionView(parent.getContext())
        // Both the container and the inner edit text get a handler, so a tap landing on either one
        // reaches onSearchClick.
        headView.onClick {
            mCallback.onSearchClick()
        }
        headView.searchBar.mEditText.onClick {
            mCallback.onSearchClick()
        }
        return VH(headView)
    }

    /**
     * Exactly one row.
     */
    override fun getItemCount(): Int = 1

    /**
     * Fixed type 9, distinct from the types 0, 10 and 17 used by the other adapters here.
     */
    override fun getItemViewType(position: Int): Int = 9

    private class SearchSectionView(context: Context) : _FrameLayout(context) {
        var searchBar: WRSearchBar

        init {
            backgroundColor = androidx.core.content.a.a(context, com.tencent.calvaza.aidl.R.color.white)
            h.g(this, h.a(getContext(), R.dimen.bookstore_searchBar_marginTop))
            h.d(this, h.a(getContext(), R.dimen.bookstore_horizontal_padding))
            // -1 is MATCH_PARENT width and -2 is WRAP_CONTENT height.
            this.layoutParams = FrameLayout.LayoutParams(-1, -2)
            searchBar = ankoView(::WRSearchBar, 0) {
                // Non-editable, so the bar acts only as a tap target.
                editable = false
                setHint("搜索")
            }.lparams(-1, h.a(getContext(), R.dimen.wr_search_bar_height))
        }
    }
}
