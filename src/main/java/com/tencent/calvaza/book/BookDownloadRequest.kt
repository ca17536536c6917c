/*
 * Describes one chapter download for a book and holds its chapter ids as a compact range string
 * such as "1-2,4-5,7". The companion builds that string from a list of ids, expands it back into a
 * set, and tests a single id against it. All three functions share one format: comma-separated
 * parts, each either a single id or an inclusive min-max run.
 */
package com.tencent.calvaza.book

import com.tencent.calvaza.reader.storage.ReaderStorage

import d.c.b.a.m

/**
 * chapters is built once, at construction, from the constructor's chapterUids; assigning
 * chapterUids later does not rebuild it.
 */
class BookDownloadRequest constructor(val bookId: String, var chapterUids: List<Int>,
                                      val quoteReviewerVid: String,
                                      val isPreload: Boolean,
                                      val bookType: ReaderStorage.BookType) {
    /**
     * @param chapters 1,2,4-5,7
     */
    var chapters = buildChapterIds(chapterUids)
    var isPreview: Boolean = false
    var isOffline: Boolean = false

    /**
     * One run of consecutive ids. max stays Int.MIN_VALUE when the run holds a single id, and
     * buildChapterIds then prints only min.
     */
    private class ChapterRange constructor(var min: Int, var max: Int) {


        override fun toString(): String {
            return "$min,$max"
        }
    }

    companion object {

        /**
         * 转换成聚合之后的chapters表示
         *
         * @param chapterUids 需要下载的章节id
         * @return 聚合之后的chaptersIds
         */
        fun buildChapterIds(chapterUids: List<Int>): String {
            m.a(chapterUids.isNotEmpty(), "chapterUid list should not be empty.")
            val ranges = ArrayList<ChapterRange>()
            // A rangeMin of Int.MAX_VALUE means no run is open yet; a rangeMax of Int.MIN_VALUE
            // means the open run has only its first id.
            var rangeMin = 0x7fffffff
            var rangeMax = -0x80000000
            var lastChapterUid = 0x7fffffff
            for (chapterUid in chapterUids) {
                if (rangeMin != 0x7fffffff) {
                    // The next id extends the run only when it is exactly one above the previous
                    // id. For [1,2,4,5,7] the runs (1,2), (4,5) and (7) give "1-2,4-5,7". Ids are
                    // taken in the order given, so [3,1] gives "3,1".
                    if (++lastChapterUid == chapterUid) {
                        rangeMax = chapterUid
                    } else {
                        ranges.add(ChapterRange(rangeMin, rangeMax))
                        rangeMax = -0x80000000
                        rangeMin = chapterUid
                    }
                } else {
                    rangeMin = chapterUid
                }
                lastChapterUid = chapterUid
            }

            // Closes the last open run, which the loop itself never adds.
            if (rangeMin != 0x7fffffff) {
                ranges.add(ChapterRange(rangeMin, rangeMax))
            }
            val sb = StringBuilder()
            for (i in ranges.indices) {
                val range = ranges[i]
                if (range.max == -0x80000000) {
                    sb.append(range.min)
                } else {
                    sb.append(range.min).append("-").append(range.max)
                }
                if (i != ranges.size - 1) {
                    sb.append(",")
                }
            }
            return sb.toString()
        }

        fun appendChaptersUids(chapters: String, set: HashSet<Int>) {
            val chapterIdArr = chapters.split(",")
            var t: List<String>
            var min: Int
            var max: Int
            for (chapterId in chapterIdArr) {
                // Integer.parseInt throws NumberFormatException for any part that is not a number.
                t = chapterId.split("-")
                when {
                    t.size == 1 -> {
                        set.add(Integer.parseInt(t[0]))
                    }
                    else -> {
                        min = Integer.parseInt(t[0])
                        max = Integer.parseInt(t[1])
                        // Adds every id from min to max inclusive, so "4-6" adds 4, 5 and 6. The
                        // guard keeps a reversed part such as "5-3" from adding anything, and the
                        // post-increment test stops right after max is added.
                        if (min <= max) {
                            do {
                                set.add(min)
                            } while (min++ != max)
                        }
                    }
                }
            }
        }

        fun chapterInUids(chapterUid: Int, chapterUids: String) : Boolean {
            val chapterIdArr = chapterUids.split(",")
            var t: List<String>
            var min: Int
            var max: Int
            for (chapterId in chapterIdArr) {
                t = chapterId.split("-")
                when {
                    t.size == 1 -> {
                        if (Integer.parseInt(t[0]) == chapterUid) {
                            return true
                        }
                    }
                    else -> {
                        min = Integer.parseInt(t[0])
                        max = Integer.parseInt(t[1])
                        // Runs are inclusive, so 5 lies in "4-5". Text after a second dash in a
                        // part is ignored.
                        if (chapterUid in min..max) {
                            return true
                        }
                    }
                }
            }
            return false
        }
    }
}
