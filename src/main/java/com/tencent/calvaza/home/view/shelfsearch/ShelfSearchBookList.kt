/*
 * Search result list of the shelf search: the store search fields plus the shelf books that
 * matched. convertFrom sets a new list's authors, author infos, more flag, suggestions, parts and
 * books to those of a store result. shelfBooks stays empty until the caller sets it.
 */
package com.tencent.calvaza.home.view.shelfsearch

import com.tencent.calvaza.shelfservice.model.ShelfBook
import com.tencent.calvaza.storeSearch.adapter.SearchBookListForAdapter

class ShelfSearchBookList : SearchBookListForAdapter() {

    var shelfBooks: List<ShelfBook> = ArrayList<ShelfBook>()



    companion object {
        fun convertFrom(searchBookList: SearchBookListForAdapter): ShelfSearchBookList {
            val shelfSearchBookList = ShelfSearchBookList()
            shelfSearchBookList.authors = searchBookList.authors
            shelfSearchBookList.authorinfos = searchBookList.authorinfos
            shelfSearchBookList.isHasMore = searchBookList.isHasMore
            shelfSearchBookList.suggestDetails = searchBookList.suggestDetails
            shelfSearchBookList.parts = searchBookList.parts
            shelfSearchBookList.setBooks(searchBookList.books)
            return shelfSearchBookList
        }

    }

}
