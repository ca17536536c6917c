/*
 * Function object that returns an empty string for every book id and chapter index.
 */
package com.tencent.calvaza.singlereviewservice.model

private object EmptyWonderfulChapterInfo : (String, Int) -> String {
    override fun invoke(bookId: String, chapterIndex: Int): String {
        return ""
    }

}
