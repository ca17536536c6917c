/*
 * Tracks the progress of one loading task, tagged by Loading type, book and an optional chapter
 * uid.
 */
package com.tencent.calvaza.chapter.domain

class LoadingProgress (
        val type:Loading,
        val bookId: String,
        val chapterUid: Int?) {

    var progress: Float = 0f
        set(value) {
            // Caps at 1 and never moves backward: at 0.4, setting 0.2 keeps 0.4 and setting 1.5
            // stores 1.
            field = value.coerceAtMost(1f).coerceAtLeast(field)
        }

    fun progress(): Float {
        return progress
    }

    override fun toString(): String {
        return super.toString() + " [bookId=" +bookId + ", chapterUid=" + chapterUid + ", progress=" + progress + ", type=" + type + "]"
    }

    /**
     * Goes through the clamping setter and returns this for chaining.
     */
    fun update(progress: Float): LoadingProgress {
        this.progress = progress
        return this
    }
}
