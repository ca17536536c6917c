/*
 * Takes the pending read post bodies, sets resendReadingInfo to 0 on the one whose bookId matches,
 * and returns the same list instance.
 */
package com.tencent.calvaza.book

import com.tencent.calvaza.model.domain.BookReadPostBody
import rx.functions.Func1

internal class FilterBookReadPostBodyFunc(private val bookId:String):
        Func1<MutableList<BookReadPostBody>, List<BookReadPostBody>> {

    override fun call(bookReadPostBodies: MutableList<BookReadPostBody>): List<BookReadPostBody> {
        for (book in bookReadPostBodies){
            if(book.bookId == this.bookId){
                // 不在重传缓存逻辑中
                book.resendReadingInfo=0
                    // The loop stops at the first match, so a later body with the same bookId
                    // keeps its flag.
                    break
            }
        }
        return bookReadPostBodies
    }

}
