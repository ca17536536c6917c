package com.tencent.calvaza.model.customize

import com.tencent.calvaza.model.domain.Book

/**
 * A shelf book offered for a listening programme: the book pickers of the FM column accept only
 * books of this kind (ShelfSelectFragment's filter tests `is BookWithListenInfo`), and they read
 * it as the Book it is.
 */
open class BookWithListenInfo : Book()
