/*
 * init copies four caller-supplied lambdas, for reading and saving BookExtra and ShelfItem
 * records, into UserHelper's properties. Each later init call overwrites the previous set.
 */
package com.tencent.calvaza.userservice

import com.tencent.calvaza.model.domain.BookExtra
import com.tencent.calvaza.model.domain.ShelfItem

object UserServiceModule {


    fun init(getBookExtra: (bookId: String) -> BookExtra?,
             saveBookExtra: (BookExtra) -> Unit,
             getShelfItem: (bookId: String, userVid: String, type: Int) -> ShelfItem?,
             saveShelfItem: (ShelfItem) -> Unit) {
        UserHelper.getBookExtra = getBookExtra
        UserHelper.saveBookExtra = saveBookExtra
        UserHelper.getShelfItem = getShelfItem
        UserHelper.saveShelfItem = saveShelfItem
    }

}
