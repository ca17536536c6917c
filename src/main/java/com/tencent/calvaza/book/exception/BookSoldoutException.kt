/*
 * Sold-out signal; cause is an optional retrofit HttpException.
 */
package com.tencent.calvaza.book.exception

import retrofit2.HttpException

class BookSoldoutException @JvmOverloads constructor(
        override var cause: HttpException? = null) : RuntimeException()
