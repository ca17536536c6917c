/*
 * Renders a one-row header for a banner section, with the banner name as the title. When the
 * banner has more items than it shows, a round-button right action is added. For guess-you-like
 * and sign-lecture banners that action reads reload, and for all other types it reads see all. A
 * tap sends the banner and the handler's argument to onRightActionClick. Every bind also reports
 * an exposure event keyed by the banner type.
 */
package com.tencent.calvaza.store.adapter

import android.content.Context
import android.view.ViewGroup
import com.alibaba.android.vlayout.m.j
import com.alibaba.android.vlayout.m.l
import com.tencent.calvaza.bookshelf.view.WRShelfItemSizeCalculator
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.store.cursor.BookStoreClickCallback
import com.tencent.calvaza.store.model.BookStoreBanner
import com.tencent.calvaza.store.view.BookStoreSectionHeaderView
import com.tencent.calvaza.ui.recyclerview.VH
import com.tencent.calvaza.ui.imgloader.ImageFetcher
import com.tencent.calvaza.util.log.kvlog.KVLog

class BookStoreSectionHeaderAdapter(context: Context, bookStoreBanner: BookStoreBanner
                                    , imageFetcher: ImageFetcher, callback: BookStoreClickCallback)
    : BookStoreRecyclerAdapter(context, bookStoreBanner, imageFetcher, callback) {
    override fun createLayoutHelper(): j = l()

    override fun onBindViewHolder(holder: VH, position: Int) {
        val view = holder.itemView as BookStoreSectionHeaderView
        view.title = bookStoreBanner.name
        // The banner's own opt-out is checked first; the count comparison runs only when it is not
        // disabled.
        var showRightAction = !bookStoreBanner.disableShowSeeMore()
        if (showRightAction) {
            if (bookStoreBanner.bannerUIType == BookStoreBanner.UIType.RECOMMEND) {
                // for recommend type, total count is determine by category item
                showRightAction = (bookStoreBanner.getCategoryItem(0)?.totalCount ?: 0) > bookStoreBanner.showItemCount
            } else {
                // Non-recommend types compare against the smaller of the calculator's cover count
                // and showItemCount. For example, totalCount 8, coverCount 4 and showItemCount 6
                // gives 8 > 4, so the action shows.
                showRightAction = bookStoreBanner.totalCount > Math.min(WRShelfItemSizeCalculator.bookstoreDefaultCalculator(mContext).coverCount, bookStoreBanner.showItemCount)
            }
        }
        if (showRightAction) { // show reload when type is guess you like or sign lecture
            view.rightActionTitle = if (bookStoreBanner.bannerUIType == BookStoreBanner.UIType.GUESS_YOU_LIKE || bookStoreBanner.bannerUIType == BookStoreBanner.UIType.SignLectureMaker) {
                view.context.resources.getString(R.string.bookstore_reload_banner)
            } else {
                view.context.resources.getString(R.string.bookstore_see_all)
            }
            view.rightActionStyle = BookStoreSectionHeaderView.RightActionStyle.RoundButton
            // Reassigned on every bind, so a recycled header calls back with the banner it is
            // currently bound to.
            view.onRightAction = {
                mCallback.onRightActionClick(bookStoreBanner, it)
            }
        } else {
            view.rightActionStyle = BookStoreSectionHeaderView.RightActionStyle.None
        }
        // Runs on each bind, so a header scrolled back into view reports again.
        KVLog.BookStore.BookStore_OpenSectionExp.report(bookStoreBanner.type.toString())
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH =
        VH(BookStoreSectionHeaderView(parent.getContext()))

    override fun getItemCount(): Int = 1

    override fun getItemViewType(position: Int): Int = 0
}
