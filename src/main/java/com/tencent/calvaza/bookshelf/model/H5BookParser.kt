/*
 * Maps a JSON string to a Book with fastjson; a parse error is thrown from call, not caught here.
 */
package com.tencent.calvaza.bookshelf.model

import com.alibaba.fastjson.JSON
import com.tencent.calvaza.model.domain.Book

import rx.functions.Func1

object H5BookParser : Func1<String?, Book?> {
    override fun call(bookJsonStr: String?): Book? {
        return JSON.parseObject(bookJsonStr, Book::class.java)
    }
}
