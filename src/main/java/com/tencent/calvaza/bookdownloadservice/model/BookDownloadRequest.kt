/*
 * Holds one download request and converts between chapter uid lists and the compact range string
 * the server takes. The range string is built from chapterUids once, when the object is created;
 * buildChapterIds writes that format, and chapterInUids and appendChaptersUids read it back. The
 * offline and preview flags start off and are set after construction.
 */
package com.tencent.calvaza.bookdownloadservice.model

import com.tencent.calvaza.storage.BookType

class BookDownloadRequest(override val bookId: String,
                          override var chapterUids: List<Int>,
                          override val quoteReviewerVid: String,
                          override val isPreload: Boolean,
                          override val bookType: BookType)
    : BookDownloadRequestInterface {

    companion object {
        /**
         * 将chapter uids转为区间字符串，如"1-3,5"
         */
        fun buildChapterIds(chapterUids: List<Int>): String {
            if (chapterUids.isEmpty()) {
                return ""
            }
            // Sorting lets consecutive uids merge, and a range holding a single uid keeps end =
            // Int.MIN_VALUE. For [5,1,2,3] the loop sees 1,2,3,5, records the ranges (1,3) and
            // (5,MIN), and returns "1-3,5".
            val list: MutableList<Int> = chapterUids.sorted().toMutableList()
            var previousChapterUid = 0
            val rangeList: MutableList<ChapterRange> = mutableListOf()
            var begin = Int.MAX_VALUE
            var end = Int.MIN_VALUE
            for (chapterUid in list) {
                if (begin == Int.MAX_VALUE) {
                    begin = chapterUid
                } else if (previousChapterUid + 1 == chapterUid) {
                    end = chapterUid
                } else {
                    // A gap closes the current range; duplicates land here too, so [1,2,2] gives
                    // "1-2,2".
                    rangeList.add(ChapterRange(begin, end))
                    begin = chapterUid
                    end = Int.MIN_VALUE
                }
                previousChapterUid = chapterUid
            }

            // The last open range is added only after the loop ends.
            if(begin!= Int.MAX_VALUE){
                rangeList.add(ChapterRange(begin,end))
            }
            val stringBuilder = StringBuilder()
            rangeList.forEachIndexed {
                index, item ->
                if(item.max == Int.MIN_VALUE){
                    stringBuilder.append(item.min)
                }else{
                    stringBuilder.append(item.min)
                    stringBuilder.append("-")
                    stringBuilder.append(item.max)
                }
                //不是最后一个需要加","
                if(index != rangeList.size - 1){
                    stringBuilder.append(",")
                }
            }
            return stringBuilder.toString()
        }

        /**
         * Parses each comma item as either a single uid or an inclusive a-b range; for "1-3,5", 2
         * and 5 are found and 4 is not. Non-numeric items, including an empty string, make toInt
         * throw.
         */
        fun chapterInUids(chapterUid: Int, chapterUids: String): Boolean {
            chapterUids.split(",").forEach {
                val chapterIds = it.split("-")
                if (chapterIds.size == 1) {
                    if (chapterIds[0].toInt() == chapterUid) {
                        return true
                    }
                } else {
                    if (chapterUid >= chapterIds[0].toInt() && chapterUid <= chapterIds[1].toInt()) {
                        return true
                    }
                }
            }
            return false
        }

        /**
         * Expands each range inclusively into the set, so "1-3,5" adds 1, 2, 3 and 5; entries
         * already in the set are kept.
         */
        fun appendChaptersUids(chapters: String, set: HashSet<Int>) {
            chapters.split(",").forEach {
                val chapterIds: List<String> = it.split("-")
                if (chapterIds.size == 1) {
                    val chapterUid = chapterIds[0].toInt()
                    set.add(chapterUid)
                } else {
                    val begin = chapterIds[0].toInt()
                    val end = chapterIds[1].toInt()
                    for (chapterUid in begin..end) {
                        set.add(chapterUid)
                    }
                }
            }
        }
    }

    override var isOffline: Boolean = false
    override var isPreview: Boolean = false
    /**
     * Computed once at construction; reassigning chapterUids later does not refresh it.
     */
    override var chapters: String = buildChapterIds(chapterUids)

    /**
     * 封装一个章节结构
     */
    private class ChapterRange(var min: Int, var max: Int) {
        override fun toString(): String {
            return "$min,$max"
        }
    }
}
