/*
 * Builds chapter ids from uids for one bookId; a null uid throws.
 */
package com.tencent.calvaza.book

import com.tencent.calvaza.model.domain.Chapter

import d.c.b.a.h

class ChapterIdMapper(val bookId:String) : h<Int?,Int> {
    override fun apply(t: Int?): Int {
        return Chapter.generateId(t!!, bookId)
    }
}
