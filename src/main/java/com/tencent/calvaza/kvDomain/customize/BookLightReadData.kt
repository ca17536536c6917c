/*
 * Extends BookLightRead with extra book-page data: another book by the author, similar books, a
 * paper-book link, a review and book-list content.
 */
package com.tencent.calvaza.kvDomain.customize

import com.tencent.calvaza.model.customize.BookInventory
import com.tencent.calvaza.model.customize.StoreBookInfo
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.BookInventoryContent
import com.tencent.calvaza.model.domain.BookLightRead
import com.tencent.calvaza.review.model.domain.ReviewItem

class BookLightReadData : BookLightRead() {
    var authorOpus : Book? = null           //作者其他的书
    /**
     * Starts as an empty list, not null, so readers can iterate it without a null check.
     */
    var similar : List<StoreBookInfo> = ArrayList()
    var paperBookUrl : String? = null            //对应书的纸质书链接
    var review : ReviewItem? = null              //书的书评
    var bookInventory : BookInventory? = null    //书单内容

    @Deprecated(message = "业务不要使用，只用来接cgi和db数据")
    var booklist : BookInventoryContent? = null    //书单内容
}
