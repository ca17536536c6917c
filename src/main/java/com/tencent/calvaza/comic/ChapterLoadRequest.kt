/*
 * Describes one chapter load as exactly one kind (reload, update, or load-more in a direction);
 * the private constructor and factories keep the flags from conflicting.
 */
package com.tencent.calvaza.comic

class ChapterLoadRequest private constructor(
    val chapterUid: Int, // 真正请求的chapterUid
    val isReloadChapter: Boolean = false,
    private val loadAfterChapter: Boolean = false,
    val isUpdateChapter: Boolean = false,
) {
    /**
     * Starts equal to chapterUid but is mutable, so it can differ from the requested uid.
     */
    var realChapterUid = chapterUid
    val isLoadMore: Boolean
        get() = !isReloadChapter && !isUpdateChapter
    val isLoadAfterChapter: Boolean
        get() = isLoadMore && loadAfterChapter
    /**
     * Both direction flags require isLoadMore: reload(5) is neither, while more(5, false) is
     * before.
     */
    val isLoadBeforeChapter: Boolean
        get() = isLoadMore && !loadAfterChapter

    companion object {
        fun reload(chapterUid: Int) : ChapterLoadRequest {
            return ChapterLoadRequest(chapterUid, true)
        }

        fun update(chapterUid: Int) : ChapterLoadRequest {
            return ChapterLoadRequest(chapterUid, isUpdateChapter = true)
        }

        fun more(chapterUid: Int, loadAfterChapter: Boolean) : ChapterLoadRequest {
            return ChapterLoadRequest(chapterUid, loadAfterChapter = loadAfterChapter)
        }
    }
}
