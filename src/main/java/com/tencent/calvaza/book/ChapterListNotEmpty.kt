/*
 * Returns false only for non-null lists with empty data; a null list or null data passes.
 */
package com.tencent.calvaza.book

import com.tencent.calvaza.book.model.ChapterInfoList

import rx.functions.Func1

private val ChapterListNotEmpty = Func1<ChapterInfoList, Boolean> {
    return@Func1 !(it != null && it.data?.size == 0)
}
