/*
 * Shows a single account header cell in the book store. The cell renders the currently logged-in
 * account and calls the bookshelf callback when tapped. A null banner is replaced by an empty
 * BookStoreBanner so the base adapter always receives one. The class also implements
 * GetAccountInfoAction.
 */
package com.tencent.calvaza.store.adapter

import android.content.Context
import android.view.ViewGroup
import com.alibaba.android.vlayout.m.j
import com.alibaba.android.vlayout.m.l
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.store.cursor.BookStoreClickCallback
import com.tencent.calvaza.store.model.BookStoreBanner
import com.tencent.calvaza.ui.AccountInformationView
import com.tencent.calvaza.ui.AccountInformationViewConfig
import com.tencent.calvaza.ui.recyclerview.VH
import com.tencent.calvaza.ui.imgloader.ImageFetcher
import com.tencent.calvaza.ui.kotlin.onClick
import com.tencent.calvaza.util.action.GetAccountInfoAction

class BookStoreBookshelfAccountAdapter(context: Context, banner: BookStoreBanner?, imageFetcher: ImageFetcher,
                                       callback: BookStoreClickCallback)
    : BookStoreRecyclerAdapter(context, banner ?: BookStoreBanner(), imageFetcher, callback), GetAccountInfoAction {

    override fun createLayoutHelper(): j = l()

    /**
     * The adapter always holds exactly one cell.
     */
    override fun getItemCount() = 1

    override fun getItemViewType(position: Int) = 20

    override fun onBindViewHolder(viewHolder: VH, position: Int) {
        val view = viewHolder.itemView as AccountInformationView
        // The non-null assertion throws if no account is logged in, so this cell must only be
        // bound while a login account exists.
        view.render(AccountManager.getInstance().currentLoginAccount!!, mImageFetcher)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val view = AccountInformationView(mContext,
                AccountInformationViewConfig(mContext, mContext.resources.getDimensionPixelSize(R.dimen.bookstore_horizontal_padding))).apply {
            // The right action view takes its pressed and other states from the whole cell, so it
            // shows feedback when any part is tapped.
            rightActionView.isDuplicateParentStateEnabled = true
            onClick {
                // Tapping anywhere on the cell opens the bookshelf through the callback, passing
                // null as the argument.
                mCallback.onBookshelfClick(null)
            }
        }
        return VH(view)
    }
}
