/*
 * Pairs a fixed book id with a chapter index that can change.
 */
package com.tencent.calvaza.bookservice.domain

class SearchState(val bookId: String, var chapterIdx: Int)
