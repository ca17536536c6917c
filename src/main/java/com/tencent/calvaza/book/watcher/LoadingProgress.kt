/*
 * Holds the loading progress of one chapter of a book for one loading stage.
 */
package com.tencent.calvaza.book.watcher

class LoadingProgress(val type: Loading, val bookId: String, val chapterUid: Int) {

    /**
     * 当前进度
     */
    private var progress: Float = 0.toFloat()

    fun progress(): Float {
        return progress
    }


    /**
     * Caps the input at 1 and never lowers progress: update(0.5f) then update(0.3f) keeps 0.5, and
     * update(2f) gives 1; returns this for chaining.
     */
    fun update(progress: Float): LoadingProgress {
        this.progress = Math.max(Math.min(progress, 1f), this.progress)
        return this
    }

    override fun toString(): String {
        // Appends the fields to the default Object text.
        return super.toString() + " [bookId=" + bookId + ", chapterUid=" + chapterUid + ", progress=" + progress + ", type=" + type + "]"
    }

    enum class Loading {
        LOAD_CHAPTERINFO, //章节信息
        BOOKPROGRESS, //阅读进度
        DOWNLOAD_CHAPTER, //下载章节
        RETYPESETTING //重新排版
    }

    companion object {
        val TAG = LoadingProgress::class.java.simpleName
    }

}
