/*
 * Lists groups of recommended books in a RecyclerView, with each group shown as a header row
 * holding its reason text, followed by one row per book. Every position lookup walks sectionDatas
 * and subtracts each group's row count (books + 1) until the index falls inside a group. setData
 * keeps only groups with a non-empty reason and at least one book. Binding stores the group's
 * reasonId, and for books the item itself, as view tags. The click listener and the attach logging
 * read these tags back, and clicks go out through onBookClick.
 */
package com.tencent.calvaza.book.fragment

import android.content.Context
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.tencent.calvaza.aidl.R
import com.tencent.calvaza.book.model.InterestBookList
import com.tencent.calvaza.store.domain.StoreBookInfo
import com.tencent.calvaza.serviceholder.ServiceHolder
import com.tencent.calvaza.storesearchservice.domain.SearchBookInfo
import com.tencent.calvaza.storeSearch.view.SearchBookResultListItem
import com.tencent.calvaza.ui.base.WRSectionHeaderView
import com.tencent.calvaza.ui.imgloader.ImageFetcher
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine

class InterestBookAdapter(val context : Context) : RecyclerView.Adapter<InterestBookAdapter.VH>(){
    /**
     * ITEM_TYPE_UNKNOW is returned only for positions past the data, and such positions get an
     * empty View.
     */
    companion object {
        val ITEM_TYPE_SECTION_HEADER = 0
        var ITEM_TYPE_BOOK = 1
            private set
        var ITEM_TYPE_UNKNOW = 2
            private set
    }

    /**
     * Receives the book tag stored on the clicked row, and does nothing while it is null.
     */
    var onBookClick : ((StoreBookInfo)->Unit)? = null
    private val mImageFetcher: ImageFetcher = ImageFetcher(context)
    private val sectionDatas = mutableListOf<InterestBookList.InterestBook>()

    //获取所在的分组
    private fun getInterestBook(position:Int): InterestBookList.InterestBook? {
        // Example: groups with 2 and 3 books count 3 and 4 rows. Position 4 passes the first group
        // (4-3=1) and lands in the second group. Past the end it returns null.
        var index = position
        for (it in sectionDatas){
            val count = it.books.size + 1 //it.reason类型统计1个
            if(index < count){
                return it
            }else{
                index -= count
            }
        }
        return null
    }

    //获取item
    private fun getItem(position:Int): Any? {
        // Index 0 inside a group is its reason string, and index k is books[k-1]. Example:
        // position 4 in the groups above gives the second group's books[0].
        var index = position
        for (it in sectionDatas){
            val count = it.books.size + 1 //it.reason类型统计1个
            if(index < count){ //在这个section
                return if (index == 0){
                    it.reason
                } else {
                    it.books[index-1]
                }
            }else{ //跳过这个section
                index -= count
            }
        }
        return null
    }


    override fun getItemCount(): Int {
        // Example: groups with 2 and 3 books give 3+4=7 rows.
        return sectionDatas.map { it.books.size+1 }.sum() //it.reason类型统计1个
    }

    override fun getItemViewType(position: Int): Int {
        // Uses the same walk as getItem, so a position's view type always matches the kind of item
        // getItem returns.
        var index = position
        for (it in sectionDatas){
            val count = it.books.size + 1 //it.reason类型统计1个
            if(index < count){
                return if (index == 0) ITEM_TYPE_SECTION_HEADER else ITEM_TYPE_BOOK
            }else{
                index -= count
            }
        }
        return ITEM_TYPE_UNKNOW
    }
    fun setData(interestBookList: InterestBookList?) {
        sectionDatas.clear()
        // A null list or null data yields no groups, which means zero rows.
        sectionDatas.addAll(interestBookList?.data?.filter { it.reason?.isNotEmpty() == true && it.books.isNotEmpty() } ?: listOf())
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        // Dispatches on the view's class rather than on the view type.
        if (holder.itemView is WRSectionHeaderView) {
            val item = getItem(position) as String
            (holder.itemView as WRSectionHeaderView).setText(item)
            // Only the very first row has no top divider. Every later header gets a divider of
            // list_divider_height.
            val showTopDivider = position != 0
            (holder.itemView as WRSectionHeaderView).onlyShowTopDivider(0, 0, if(showTopDivider) context.resources.getDimensionPixelSize(R.dimen.list_divider_height) else 0, ContextCompat.getColor(context, com.tencent.calvaza.ui.R.color.config_color_separator))
            val tagItem = getInterestBook(position)
            // Read back by onViewAttachedToWindow when it logs the section.
            holder.itemView.setTag(com.tencent.calvaza.ui.R.id.relatedbooks_reason_id_tag, tagItem?.reasonId)
            return
        }
        if (holder.itemView is SearchBookResultListItem) {
            val item = getItem(position) as SearchBookInfo
            (holder.itemView as SearchBookResultListItem).render(item, ServiceHolder.shelfService().isBookInMyShelf(item.bookInfo.bookId))
            // Read back by the click listener to find which book was tapped.
            holder.itemView.setTag(com.tencent.calvaza.ui.R.id.relatedbooks_book_tag, item)
            val tagItem = getInterestBook(position)
            holder.itemView.setTag(com.tencent.calvaza.ui.R.id.relatedbooks_reason_id_tag, tagItem?.reasonId)
            return
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val view = when (viewType) {
            ITEM_TYPE_SECTION_HEADER -> {
                WRSectionHeaderView(parent.context)
            }
            ITEM_TYPE_BOOK -> {
                val item = SearchBookResultListItem(parent.context)
                item.background = ContextCompat.getDrawable(parent.context, com.tencent.calvaza.eink.R.drawable.list_item_bg)
                // The listener is set once per view and reads its tags at click time, so it stays
                // correct after the view is rebound to another book.
                item.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        OsslogCollect.logRelatedBooksItemClick(view.getTag(com.tencent.calvaza.ui.R.id.relatedbooks_reason_id_tag) as String?)
                        OsslogCollect.logReport(OsslogDefine.RelatedBooks.RelatedBooks_Click)
                        val book = view.getTag(com.tencent.calvaza.ui.R.id.relatedbooks_book_tag) as StoreBookInfo
                        onBookClick?.invoke(book)
                    }
                })
                item
            }
            else -> {
                View(parent.context)
            }
        }
        return VH(view)
    }

    //打点统计
    override fun onViewAttachedToWindow(holder: VH) {
        super.onViewAttachedToWindow(holder)
        // Logs a header each time it is attached. Binding runs before attach, so the reasonId tag
        // is already set.
        if (holder.itemView is WRSectionHeaderView) {
            OsslogCollect.logRelatedBooksSectionShow(holder.itemView.getTag(com.tencent.calvaza.ui.R.id.relatedbooks_reason_id_tag) as String?)
        }
    }

    class VH(view: View) : RecyclerView.ViewHolder(view)
}
