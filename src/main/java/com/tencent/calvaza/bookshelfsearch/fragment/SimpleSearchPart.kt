/*
 * Immutable description of one search-result section: its titles, position range and hasMore flag,
 * the books, authors or book texts it shows, and further display flags with defaults. loadMore
 * derives its paging offset from these lists and queries the store with scope and sid.
 */
package com.tencent.calvaza.bookshelfsearch.fragment

import com.tencent.calvaza.storesearchservice.domain.AuthorV3Info
import com.tencent.calvaza.storesearchservice.domain.BookTextV3
import com.tencent.calvaza.storesearchservice.domain.SearchBookInfo

class SimpleSearchPart(val title: CharSequence, val titleForMore: CharSequence, val startPos: Int, val endPos: Int, val hasMore: Boolean,
                       val books: List<SearchBookInfo>?, val authors: List<AuthorV3Info>?,
                       val bookTexts: List<BookTextV3>?,
                       val scopeCount: Int, val scope: Int?, val sid: String?,
                       val shelfBook : Boolean = false, val bigTitleStr: String = "", val empty: Boolean = false,
                       val last: Boolean = false, val first: Boolean = false)
