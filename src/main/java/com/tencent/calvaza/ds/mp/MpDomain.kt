/*
 * Helpers that turn item records into chapter entries and map list types to and from prefixed
 * string ids; paramBookId and parseMpListType round-trip each other.
 */
package com.tencent.calvaza.ds.mp

const val MP_LIST_TYPE_COLLECTION = 0

const val MP_LIST_TYPE_FLOATING = 1

const val REVIEW_TYPE_MP = 16

fun MpInfo.asChapterItem(reviewId: String): MpChapterItem =
    MpChapterItem(reviewId, time, SimpleMpInfo(payType, picUrl, title))

val MpListType.paramBookId: String
    get() = "mplist_" + name

val MpTtsTexts.textLength: Int
    get() = texts.sumOf { it.text.length }

fun String.parseMpListType(): MpListType? {
    if (!startsWith("mplist_")) return null
    val typeName = substring("mplist_".length)
    // An unmatched suffix gives null; for example, bare "mplist_" matches no enum name.
    return MpListType.values().firstOrNull { it.name == typeName }
}

fun ReviewMpContent.asChapterItem(): MpChapterItemWithBookId =
    MpChapterItemWithBookId(belongBookId, reviewId, mpInfo.time, SimpleMpInfo(mpInfo.payType, mpInfo.picUrl, mpInfo.title))
