/*
 * Installs the book lookup that GiftService uses when it rebuilds stored gift details.
 */
package com.tencent.calvaza.giftservice

import com.tencent.calvaza.model.domain.Book

object GiftServiceModule {
    fun init(getBookById:(Int)->Book?){
        GiftService.getBookById = getBookById
    }
}
