/*
 * Adapts book search results into one list that begins with a search bar, continues with the books
 * from a shelf search, and ends with the rows of the inherited search adapter. Position 0 is
 * always the search bar; when the data is a ShelfSearchBookList, its shelfBooks fill the next
 * positions, where ArchiveBooks become section titles and other entries become shelf book rows.
 * getItem, getItemViewType and getItemCount all subtract these leading rows in the same way before
 * handing the remaining offset to the parent. In multi-select mode, rows and sections show
 * checkbox states worked out from the config's selectedBooks, and clicks are passed to
 * actionListener.
 */
package com.tencent.calvaza.store.adapter

import android.content.Context
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.bookshelfsearch.fragment.ShelfSearchBookList
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.home.view.ShelfCommonHelper
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.shelfservice.model.ArchiveBooks
import com.tencent.calvaza.shelfservice.model.ShelfBook
import com.tencent.calvaza.storeSearch.adapter.SearchBookAdapter
import com.tencent.calvaza.storeSearch.adapter.SearchBookListForAdapter
import com.tencent.calvaza.storeSearch.view.SmallSearchBookResultListItem
import com.tencent.calvaza.storesearchservice.domain.SearchBookInfo
import com.tencent.calvaza.ui.ListSectionView
import com.tencent.calvaza.ui.booklistitem.BookListSmallItemView
import com.tencent.calvaza.ui.search.WRSearchBar
import com.tencent.calvaza.util.WRLog
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent

class SelectSearchBookAdapter(context: Context, _config: SelectSearchBookAdapter.Config) :
        SearchBookAdapter(context, _config) {
    private val TAG = "SelectSearchBookAdapter"
    /**
     * Holds the config as the subclass type, so isMulti, hideLecture and selectedBooks can be
     * read; the parent receives the same object through its constructor.
     */
    var _config: SelectSearchBookAdapter.Config = _config
    /**
     * onCreateViewHolder wires this into the search bar only when that bar is created, so set it
     * before the first layout; row click handlers read it again at click time.
     */
    var actionListener: SelectSearchBookAdapter.ActionListener? = null

    override fun getItem(position: Int): Any? {
        if (position == 0) {
            return null
        }
        // Example with three shelfBooks: position 0 is the bar, positions 1 to 3 are
        // shelfBooks[0..2], and position 4 becomes parent offset 0.
        var offset = position - 1

        val data = data
        if (data != null && data is ShelfSearchBookList) {
            if (offset < data.shelfBooks.size) {
                return data.shelfBooks[offset]
            }
            offset -= data.shelfBooks.size
        }
        return super.getItem(offset)
    }

    override fun getItemCount(): Int {
        // The extra 1 is the search bar row.
        var count = super.getItemCount() + 1
        val data = data
        if (data != null && data is ShelfSearchBookList) {
            count += data.shelfBooks.size
        }
        return count
    }

    override fun getItemViewType(position: Int): Int {
        if (position == 0) {
            return SelectSearchBookAdapter.ITEM_TYPE_SEARCHBAR
        }
        var offset = position - 1
        val data = data
        if (data != null && data is ShelfSearchBookList) {
            if (offset < data.shelfBooks.size) {
                val _data = data.shelfBooks[offset]
                if (_data is ArchiveBooks) {
                    return ITEM_TYPE_SECTION_TITLE
                }
                return ITEM_TYPE_SHELF_BOOK
            }
            offset -= data.shelfBooks.size
        }
        // The parent sees only its own offsets, so its view types line up with its own data.
        return super.getItemViewType(offset)
    }

    override fun setData(searchBookList: SearchBookListForAdapter, isLoadMore: Boolean, searchKeyword: String, needShowSuggestion: Boolean, isSearch: Boolean) {
        // Lecture books are removed before the parent stores the list, so counts and positions
        // never include them; an empty list is passed on unchanged.
        if (_config.hideLecture && !searchBookList.books.isEmpty()) {
            val newBooks = mutableListOf<SearchBookInfo>()
            searchBookList.books.forEach {
                if (it.isLectureBook().not()) {
                    newBooks.add(it)
                }
            }
            searchBookList.books = newBooks
        }
        super.setData(searchBookList, isLoadMore, searchKeyword, needShowSuggestion, isSearch)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val target = holder.itemView
        when (target) {
            is SmallSearchBookResultListItem -> {
                (getItem(position) as? SearchBookInfo)?.let { searchBookInfo ->
                    if (searchBookInfo.bookInfo.lectureInfo == null) {
                        // apply returns the same bookInfo, and it now carries the search result's
                        // lectureInfo. Both render and the selection check below can then see it.
                        searchBookInfo.bookInfo = searchBookInfo.bookInfo.apply {
                            lectureInfo = searchBookInfo.lectureInfo
                        }
                    }
                    val item = target
                    item.render(searchBookInfo, mSearchKeyword, highLightParts)
                    item.setOnClickListener {
                        WRLog.log(Log.DEBUG, TAG, "bookOnClick:" + searchBookInfo.bookInfo.bookId +
                                "," + searchBookInfo.bookInfo.title)
                        listener?.onBookClick(searchBookInfo, searchBookInfo.searchIdx)
                    }
                    // Both branches set the flag because item views are recycled, and a reused
                    // view would otherwise keep the previous book's state.
                    if (BookHelper.isOuterBook(searchBookInfo.bookInfo.bookId)) {
                        item.showOuterView(true)
                    } else {
                        item.showOuterView(false)
                    }
                    if (_config.isMulti) {
                        // A row counts as selected when selectedBooks contains its book, with its
                        // lecture info taken into account.
                        item.checkBoxSelected = ShelfCommonHelper.containBookWithLectureInfo(_config.selectedBooks, searchBookInfo.bookInfo)
                        item.isEnabled = true
                    }
                    // The block returns a non-null value, so the elvis log runs only when the item
                    // at this position is null or not a SearchBookInfo.
                    return@let searchBookInfo
                } ?: WRLog.log(Log.ERROR, TAG, "onBindViewHolder, position: " + position)
            }
            is BookListSmallItemView -> {
                (getItem(position) as? ShelfBook)?.let { shelfBook ->
                    val item = target
                    item.render(shelfBook)
                    item.setOnClickListener {
                        // toChecked is the opposite of the current checkbox, and the clicked view
                        // is handed on as well.
                        actionListener?.onItemClick(shelfBook, position, item.checkBoxChecked.not(), it)
                    }
                    if (_config.isMulti) {
                        item.checkBoxChecked = ShelfCommonHelper.containBookWithLectureInfo(_config.selectedBooks, shelfBook)
                        item.isEnabled = true
                    }
                    return@let shelfBook
                } ?: WRLog.log(Log.ERROR, TAG, "onBindViewHolder get shelfBooks, position: " + position)
            }
            is ListSectionView -> {
                (getItem(position) as? ArchiveBooks)?.let { archiveBooks ->
                    val item = target
                    // Position 1 is the first row after the search bar.
                    item.isFirst = position == 1
                    item.text = archiveBooks.archiveName
                    if (_config.isMulti) {
                        // Visits every book in the archive: all selected gives checked, some gives
                        // partChecked, none clears both. An archive with an empty list counts as
                        // fully checked.
                        var hasSelectedItem = false
                        var hasUnseleledItem = false
                        archiveBooks.list.forEach {
                            if (ShelfCommonHelper.containBookWithLectureInfo(_config.selectedBooks, it)) {
                                hasSelectedItem = true
                            } else {
                                hasUnseleledItem = true
                            }
                        }
                        if (hasUnseleledItem.not()) {
                            item.checked = true
                            item.partChecked = false
                        } else if (hasSelectedItem) {
                            item.checked = false
                            item.partChecked = true
                        } else {
                            item.checked = false
                            item.partChecked = false
                        }
                    } else {
                        // partChecked is left untouched here.
                        item.checked = false
                    }
                    item.setOnClickListener {
                        // ArchiveBooks is passed where a ShelfBook is expected. A partly checked
                        // section is not checked, so its toChecked is true.
                        actionListener?.onItemClick(archiveBooks, position, item.checked.not(), item)
                    }
                    return@let archiveBooks
                } ?: WRLog.log(Log.ERROR, TAG, "onBindViewHolder get archiveBooks, position: " + position)
            }
            else -> super.onBindViewHolder(holder, position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return when (viewType) {
            SelectSearchBookAdapter.ITEM_TYPE_SHELF_BOOK -> {
                // The checkbox is shown only in multi-select mode; the state is fixed when the
                // view is created, not when it is bound.
                ViewHolder(BookListSmallItemView(context).apply {
                    checkBoxVisible = _config.isMulti
                })
            }
            SelectSearchBookAdapter.ITEM_TYPE_SEARCHBAR -> {
                ViewHolder(WRSearchBar(context).apply {
                    callback = actionListener
                    editText.setOnEditorActionListener(actionListener)
                    hint = resources.getString(R.string.bookstore_search_hint)
                    val layoutParams = RecyclerView.LayoutParams(matchParent, wrapContent).apply {
                        // 12 dp of side margin and 10 dp above and below, converted to pixels for
                        // this context.
                        leftMargin = context.dip(12)
                        rightMargin = context.dip(12)
                        topMargin = context.dip(10)
                        bottomMargin = context.dip(10)
                    }
                    this.layoutParams = layoutParams
                })
            }
            SelectSearchBookAdapter.ITEM_TYPE_SECTION_TITLE -> {
                ViewHolder(ListSectionView(context, _config.isMulti))
            }
            // Parent view type 0 is built here as a SmallSearchBookResultListItem, so its binding
            // goes through the SearchBookInfo branch above instead of the parent's.
            0 -> {
                ViewHolder(SmallSearchBookResultListItem(context, _config.isMulti))
            }
            else -> {
                super.onCreateViewHolder(parent, viewType)
            }
        }
    }

    companion object {
        /**
         * These values are matched before falling back to the parent, so any parent view type with
         * the same value would be taken over by them.
         */
        const val ITEM_TYPE_SEARCHBAR = 100
        const val ITEM_TYPE_SHELF_BOOK = 101
        const val ITEM_TYPE_SECTION_TITLE = 102
    }

    /**
     * isMulti and selectedBooks drive the checkbox states, and hideLecture drives the filtering in
     * setData.
     */
    interface Config : SearchBookAdapter.Config {
        var isMulti: Boolean
        var hideLecture: Boolean
        val selectedBooks: List<Book>
        val excludeBooks: List<Book>
    }

    /**
     * A single listener acts as the search bar's callback, its editor action handler, and the
     * receiver of row and section clicks.
     */
    interface ActionListener : WRSearchBar.SearchBarCallback, TextView.OnEditorActionListener {
        fun onItemClick(shelfBook: ShelfBook, position: Int, toChecked: Boolean, view: View)
    }
}
