/*
 * Flattens shelf matches and sectioned store search results into one adapter position space,
 * showing big titles, section headers, books, authors, full-text mentions and load-more or end
 * rows. setData hands the list to the base adapter, then resolveData rebuilds resolvedData, a list
 * of SimpleSearchPart ranges (startPos inclusive, endPos exclusive), and totalCount.
 * getItemViewType and getItem each scan those ranges with the same ordered rules, so
 * onBindViewHolder can cast each item by its view type. Taps are forwarded to the three nullable
 * callbacks set by the host.
 */
package com.tencent.calvaza.bookshelfsearch.fragment

import android.content.Context
import android.text.SpannableStringBuilder
import android.view.ViewGroup

import androidx.compose.runtime.internal.StabilityInferred

import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.layout.QMUIConstraintLayout
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.store.domain.BookContentInfo
import com.tencent.calvaza.storeSearch.adapter.SearchBookAdapter
import com.tencent.calvaza.storeSearch.adapter.SearchBookListForAdapter
import com.tencent.calvaza.storeSearch.domain.SearchBook
import com.tencent.calvaza.storesearchservice.domain.AuthorV3Info
import com.tencent.calvaza.storesearchservice.domain.BookTextV3
import com.tencent.calvaza.storesearchservice.domain.SearchBookInfo
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.util.appendCalvaZaLsBoldSpan

/**
 * When fromShelf is true, a shelf section comes before the store results and the first-part flag
 * of store parts is always false; highlighting is switched on in the config passed to the base
 * adapter.
 */
@StabilityInferred(parameters = 0)
class ShelfSearchBookAdapter(context: Context, val fromShelf: Boolean) : SearchBookAdapter(context, DefaultConfig().apply {
    this.needShowHighlight = true
}) {
    // Receives the part whose load-more row was tapped.
    var onLoadMoreClick: ((part: SimpleSearchPart) -> Unit)? = null
    // Receives the tapped book and, for full-text mention rows, its content info; plain book rows
    // pass null.
    var onShelfBookClick: ((shelfBook: Book, textInfo: BookContentInfo?) -> Unit)? = null
    var onAuthorClick: ((author: AuthorV3Info) -> Unit)? = null

    // Row count set by resolveData; it is 0 until the first setData, so nothing shows before then.
    private var totalCount = 0
    // Ordered, non-overlapping ranges covering 0 until totalCount; position lookups take the first
    // part whose rule matches.
    private val resolvedData: MutableList<SimpleSearchPart> = mutableListOf()

    // Rebuilds the ranges from scratch by moving a cursor, currentPos, forward: each part claims
    // currentPos until endPos, then the cursor moves to endPos. If data is not a
    // ShelfSearchBookList, both lists are null, so only an empty shelf section is produced, and
    // only when fromShelf is true.
    private fun resolveData(searchKeyword: String) {
        val searchV3ResultList = (data as? ShelfSearchBookList)?.searchV3BookList
        val shelfBooks = (data as? ShelfSearchBookList)?.shelfBooks
        resolvedData.clear()
        var currentPos = 0
        if (fromShelf) {
            if (shelfBooks.isNullOrEmpty()) {
                // An empty shelf takes two rows, which getItemViewType resolves as a big title and
                // an empty-state row, at positions 0 and 1.
                resolvedData += SimpleSearchPart("", "", currentPos, currentPos + 2, false, null, null, null, 0, 0, "", true, "书架", true)
                currentPos += 2
            } else {
                // Shelf books are wrapped as SearchBookInfo so the shelf section can use the
                // ITEM_TYPE_BOOK binding, which casts to SearchBookInfo.
                val arr = shelfBooks.map {
                    SearchBookInfo().apply {
                        setBookInfo(SearchBook().apply {
                            title = it.title
                            cover = it.cover
                            bookId = it.bookId
                            newRating = it.newRating
                            author = it.author
                        })
                    }
                }
                // The shelf section has a big title and its books, but no header or trailing row:
                // 3 books take positions 0 to 3, with endPos 4.
                resolvedData += SimpleSearchPart("", "", currentPos, currentPos + 1 + shelfBooks.size, false, arr, null, null, shelfBooks.size, 0, "", true, "书架")
                currentPos += (1 + shelfBooks.size)
            }
        }
        // shit is the server entry count, used only to mark the part built from the last entry.
        val shit = searchV3ResultList?.data?.size ?: 0
        searchV3ResultList?.data?.forEachIndexed { index, searchV3ResultPart ->
            val books = searchV3ResultPart.books
            val authors = searchV3ResultPart.authors
            val bookTexts = searchV3ResultPart.bookTexts
            val t = searchV3ResultPart.title ?: ""
            // Only the first store part after the shelf section gets this big title, because
            // resolvedData then holds just the shelf part; an entry that is skipped or has no
            // items leaves the size at 1, so the next entry takes it.
            var bt = if (fromShelf && resolvedData.size == 1) "书城" else ""

            // jt is the extra row that the big title needs.
            val jt = if (bt.isNotEmpty()) {
                1
            } else {
                0
            }
            // Entries with this title are dropped after bt is computed, so they add no rows.
            if (searchV3ResultPart.title == "待上架") {
                return@forEachIndexed
            }
            // Each part holds one kind of item, chosen in the order books, authors, book texts; an
            // entry with none of them adds nothing.
            if (!books.isNullOrEmpty()) {
                // Without a server hasMore, more results are assumed when scopeCount exceeds what
                // arrived: scopeCount 20 with 5 books gives true, and a null scopeCount gives
                // false.
                val hasMore = searchV3ResultPart.hasMore ?: ((searchV3ResultPart.scopeCount ?: 0) > books.size)
                val startPos = currentPos
                // Rows are an optional big title, a header, the items and one trailing row: after
                // a 3-book shelf section, 5 books with the big title take 4 until 12, with 4 the
                // big title, 5 the header, 6 to 10 the books and 11 the load-more or end row.
                val endPos = currentPos + books.size + 2 + jt
                currentPos = endPos
                // The last two flags are true for the part from the last server entry and, outside
                // shelf mode, for the first part added.
                resolvedData.add(SimpleSearchPart(t, t, startPos, endPos, hasMore, books, null, null, searchV3ResultPart.scopeCount ?: 0, searchV3ResultPart.scope, searchV3ResultList.sid, false, bt, false, index == shit - 1, if (fromShelf) false else resolvedData.isEmpty()))
            } else if (!authors.isNullOrEmpty()) {
                val hasMore = searchV3ResultPart.hasMore ?: ((searchV3ResultPart.scopeCount ?: 0) > authors.size)
                val startPos = currentPos
                val endPos = currentPos + authors.size + 2 + jt
                currentPos = endPos
                resolvedData.add(SimpleSearchPart(t, t, startPos, endPos, hasMore, null, authors, null, searchV3ResultPart.scopeCount ?: 0, searchV3ResultPart.scope, searchV3ResultList.sid, false, bt, false, index == shit - 1, if (fromShelf) false else resolvedData.isEmpty()))
            } else if (!bookTexts.isNullOrEmpty()) {
                val hasMore = searchV3ResultPart.hasMore ?: ((searchV3ResultPart.scopeCount ?: 0) > bookTexts.size)
                val startPos = currentPos
                val endPos = currentPos + bookTexts.size + 2 + jt
                // The mention header ends with the scope count in a bold span; the plain string
                // passed beside it has no count.
                val title = SpannableStringBuilder().also {
                    it.append("全文中提到 $searchKeyword 的书 · ")
                    it.appendCalvaZaLsBoldSpan("${searchV3ResultPart.scopeCount}")
                }
                currentPos = endPos
                resolvedData.add(SimpleSearchPart(title, "全文中提到 $searchKeyword 的书", startPos, endPos, hasMore, null, null, bookTexts, searchV3ResultPart.scopeCount ?: 0, searchV3ResultPart.scope, searchV3ResultList.sid, false, bt, false, index == shit - 1, if (fromShelf) false else resolvedData.isEmpty()))
            }
        }
        // totalCount is where the cursor ends, so every position below it falls in some part.
        totalCount = currentPos
    }

    // Resolves a position to what its row binds: big title or empty text as a CharSequence, the
    // part itself for header and load-more rows, null for end rows, or one book, author or book
    // text. The checks must stay in the same order as getItemViewType, since the first match wins
    // and onBindViewHolder casts by view type.
    override fun getItem(position: Int): Any? {
        resolvedData.forEach { simpleSearchPart ->
            if (position == simpleSearchPart.startPos && simpleSearchPart.bigTitleStr.isNotEmpty()) {
                return simpleSearchPart.bigTitleStr
            }
            // For an empty shelf section, the second row shows the big title text again.
            if (position == simpleSearchPart.startPos + 1 && simpleSearchPart.bigTitleStr.isNotEmpty() && simpleSearchPart.shelfBook && simpleSearchPart.empty) {
                return simpleSearchPart.bigTitleStr
            }
            if (position == simpleSearchPart.startPos + 1 && simpleSearchPart.bigTitleStr.isNotEmpty() && simpleSearchPart.empty) {
                return simpleSearchPart.title
            }
            // With a big title, a store part's header moves to the second row; shelf parts have no
            // header.
            if (position == simpleSearchPart.startPos + 1 && simpleSearchPart.bigTitleStr.isNotEmpty() && !simpleSearchPart.shelfBook) {
                return simpleSearchPart
            }
            if (position == simpleSearchPart.startPos) {
                return simpleSearchPart
            }
            if (position == simpleSearchPart.endPos - 1 && simpleSearchPart.hasMore) {
                return simpleSearchPart
            }
            if (position == simpleSearchPart.endPos - 1 && (!simpleSearchPart.hasMore && !simpleSearchPart.shelfBook)) {
                return null
            }
            // Item rows start after the header (store parts only) and after the big title if there
            // is one: with startPos 4 and a big title, position 6 maps to books[0].
            if (position in simpleSearchPart.startPos until simpleSearchPart.endPos) {
                val bt = if (simpleSearchPart.bigTitleStr.isNotEmpty()) 1 else 0
                if (!simpleSearchPart.books.isNullOrEmpty()) {
                    return simpleSearchPart.books?.getOrNull(position - (simpleSearchPart.startPos + (if (!simpleSearchPart.shelfBook) 1 else 0) + bt))
                } else if (!simpleSearchPart.authors.isNullOrEmpty()) {
                    return simpleSearchPart.authors?.getOrNull(position - (simpleSearchPart.startPos + (if (!simpleSearchPart.shelfBook) 1 else 0) + bt))
                } else if (!simpleSearchPart.bookTexts.isNullOrEmpty()) {
                    return simpleSearchPart.bookTexts?.getOrNull(position - (simpleSearchPart.startPos + (if (!simpleSearchPart.shelfBook) 1 else 0) + bt))
                }
            }
        }
        return null
    }

    override fun getItemCount(): Int {
        return totalCount
    }

    // Mirrors getItem rule by rule; a position that matches no part gives ITEM_TYPE_NONE, which
    // gets a bare layout.
    override fun getItemViewType(position: Int): Int {
        resolvedData.forEach {
            if (position == it.startPos && it.bigTitleStr.isNotEmpty()) {
                return ITEM_TYPE_BIG_TITLE
            }
            if (position == it.startPos + 1 && it.bigTitleStr.isNotEmpty() && it.shelfBook && it.empty) {
                return ITEM_TYPE_EMPTY
            }
            if (position == it.startPos + 1 && it.bigTitleStr.isNotEmpty() && it.empty) {
                return ITEM_TYPE_EMPTY
            }
            if (position == it.startPos + 1 && it.bigTitleStr.isNotEmpty() && !it.shelfBook) {
                return ITEM_TYPE_TITLE
            }
            if (position == it.startPos) {
                return ITEM_TYPE_TITLE
            }
            // The last row is load-more when hasMore is true, otherwise an end row for store
            // parts; in shelf parts, built with hasMore false, it stays an item row.
            if (position == it.endPos - 1 && it.hasMore) {
                return ITEM_TYPE_LOAD_MORE
            }
            if (position == it.endPos - 1 && (!it.hasMore && !it.shelfBook)) {
                return ITEM_TYPE_NO_MORE_BOTTOM
            }
            if (position in it.startPos until it.endPos) {
                if (!it.books.isNullOrEmpty()) {
                    return ITEM_TYPE_BOOK
                } else if (!it.authors.isNullOrEmpty()) {
                    return ITEM_TYPE_AUTHOR
                } else if (!it.bookTexts.isNullOrEmpty()) {
                    return ITEM_TYPE_MENTION
                }
            }
        }
        return ITEM_TYPE_NONE
    }

    // resolveData reads data only after the base call has run, and every position is rebuilt, so
    // the whole list is redrawn.
    override fun setData(searchBookList: SearchBookListForAdapter, isLoadMore: Boolean, searchKeyword: String, needShowSuggestion: Boolean, isSearch: Boolean) {
        super.setData(searchBookList, isLoadMore, searchKeyword, needShowSuggestion, isSearch)
        resolveData(searchKeyword)
        notifyDataSetChanged()
    }

    // Click listeners are set on every bind, replacing any left on a recycled view by its previous
    // row.
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = holder.itemView
        when (holder.itemViewType) {
            ITEM_TYPE_LOAD_MORE -> {
                val part = getItem(position) as? SimpleSearchPart
                if (part != null) {
                    item.onClick {
                        onLoadMoreClick?.invoke(part)
                    }
                    (item as? SectionMoreView)?.render(part)
                } else {
                    (item as WRTextView).text = "更多"
                }
            }

            ITEM_TYPE_TITLE -> {
                val part = getItem(position) as? SimpleSearchPart
                (item as? SectionHeaderView)?.updateTitle(part?.title ?: "", part?.first == true)
            }

            ITEM_TYPE_BIG_TITLE -> {
                (item as? SectionSearchBigTitleView)?.renderTitle(getItem(position) as? CharSequence ?: "", mSearchKeyword)
            }

            ITEM_TYPE_EMPTY -> {
                (item as? SectionSearchEmptyView)?.renderTitle(getItem(position) as? CharSequence ?: "")
            }

            // Mention rows let the third line take two lines; keywords come from the content info,
            // or fall back to the search keyword when they are null.
            ITEM_TYPE_MENTION -> {
                val itemView = (item as? SearchShelfBookListItem)
                itemView?.thirdLineView?.maxLines = 2
                val bookText = getItem(position) as? BookTextV3
                bookText?.let { textV3 ->
                    textV3.bookInfo?.let { book ->
                        itemView?.render(book, textV3.bookContentInfo?.abs ?: "", textV3.bookContentInfo?.keyword
                                ?: listOf(mSearchKeyword))
                        itemView?.setOnClickListener {
                            onShelfBookClick?.invoke(book, textV3.bookContentInfo)
                        }
                    }
                }
            }

            ITEM_TYPE_BOOK -> {
                // Shelf and store books bind the same way; a row whose item is not a
                // SearchBookInfo stays unbound.
                if (item is SearchShelfBookListItem) {
                    val bookInfo = getItem(position) as? SearchBookInfo
                    bookInfo?.let { bookInfo ->
                        val book = bookInfo.bookInfo
                        item.render(book, bookInfo.readingCount)
                        item.setOnClickListener {
                            onShelfBookClick?.invoke(book, null)
                        }
                    }
                }
            }

            ITEM_TYPE_AUTHOR -> {
                (getItem(position) as? AuthorV3Info)?.let { author ->
                    if (item is SearchAuthorItem) {
                        // A missing name or description shows as empty text.
                        item.render(author.userInfo?.name ?: "", author.desc ?: "")
                        item.onClick {
                            onAuthorClick?.invoke(author)
                        }
                    }
                }
            }
            else -> {
                // End rows and unknown types fall through to the base adapter.
                super.onBindViewHolder(holder, position)
            }
        }
    }

    // Each view type gets its own view class, except that mention and book rows share
    // SearchShelfBookListItem; any other type gets a bare layout.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return when (viewType) {
            ITEM_TYPE_BIG_TITLE -> ViewHolder(SectionSearchBigTitleView(context))
            ITEM_TYPE_EMPTY -> ViewHolder(SectionSearchEmptyView(context))
            ITEM_TYPE_MENTION -> ViewHolder(SearchShelfBookListItem(context))
            ITEM_TYPE_BOOK -> ViewHolder(SearchShelfBookListItem(context))
            ITEM_TYPE_AUTHOR -> ViewHolder(SearchAuthorItem(context))
            ITEM_TYPE_LOAD_MORE -> ViewHolder(SectionMoreView(context))
            ITEM_TYPE_NO_MORE_BOTTOM -> ViewHolder(SectionNoMoreBottomView(context))
            ITEM_TYPE_TITLE -> ViewHolder(SectionHeaderView(context))
            else -> ViewHolder(QMUIConstraintLayout(context))
        }
    }

    // View type ids; they must stay distinct, because getItemViewType, onCreateViewHolder and
    // onBindViewHolder all dispatch on them.
    companion object {
        const val ITEM_TYPE_BIG_TITLE = 108
        const val ITEM_TYPE_TITLE = 102
        const val ITEM_TYPE_AUTHOR = 104
        const val ITEM_TYPE_BOOK = 101
        const val ITEM_TYPE_MENTION = 105
        const val ITEM_TYPE_NONE = 200

        const val ITEM_TYPE_LOAD_MORE = 103
        const val ITEM_TYPE_EMPTY = 109
        const val ITEM_TYPE_NO_MORE_BOTTOM = 106
    }
}
