/*
 * Adds a Book? property telling whether the book's otherType JSON array holds an entry whose type
 * is epub.
 */
package com.tencent.calvaza.ds.book

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.tencent.calvaza.book.validBook
import com.tencent.calvaza.model.domain.Book

val Book?.hasEpubType: Boolean
    get() {
        return if (validBook(this)) {
            val otherType = this!!.otherType
            if (otherType.isNullOrEmpty()) {
                false
            }else {
                // Malformed JSON makes runCatching yield null, so a parse error reads as no epub
                // instead of throwing.
                val epub = runCatching {
                    JSON.parseArray(otherType, JSONObject::class.java)
                        .filter { it.getString("type") == "epub" }
                        .firstOrNull()
                }.getOrNull()
                epub != null
            }
        }else false
    }
