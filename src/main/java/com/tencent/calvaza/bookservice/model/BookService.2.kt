package com.tencent.calvaza.bookservice.model

import com.tencent.calvaza.network.WRKotlinService

/**
 * Every call goes through WRKotlinService.of; this function keeps no instance of its own.
 */
fun bookService(): BookService = WRKotlinService.of(BookService::class.java)

/**
 * Maps true to "open" and false to "close".
 */
val Boolean.foreignTranslateStatus: String
    get() {
        return if (this)
            "open"
        else
            "close"
    }

/**
 * Maps true to "simplified" and false to "traditional".
 */
val Boolean.traditionalTranslateStatue: String
    get() = if (this)
        "simplified"
    else
        "traditional"
