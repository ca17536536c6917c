/*
 * Tests whether a chapter list's first chapter has content.
 */
package com.tencent.calvaza.book

import com.tencent.calvaza.book.model.ChapterInfoList

import rx.functions.Func1

private val ChapterListHasContent = Func1<ChapterInfoList, Boolean> {
    // A null list or null data counts as empty.
    if (it?.data?.size ?:0 <=0) {
        return@Func1 false
    }
    it?.data?.first()?.isContentEmpty() == false
}
