package com.tencent.calvaza.ds.mp

/**
 * The lists of MpService come as (hasMore, items): this gives the items.
 */
fun Pair<Boolean, List<MpChapterItemWithBookId>>.getList(): List<MpChapterItemWithBookId> = second

/**
 * The same count as textLength, for callers that call it as a function.
 */
fun MpTtsTexts.getTextLength(): Int = textLength
