package com.tencent.calvaza.ds.mp

/**
 * Named views of a (hasMore, chapters) pair returned for a page.
 */
val Pair<Boolean, List<MpChapterItemWithBookId>>.hasMore get() = first
val Pair<Boolean, List<MpChapterItemWithBookId>>.list get() = second
