/*
 * Adds an audio offset, a progress value, and review and user ids to the shared progress fields.
 */
package com.tencent.calvaza.kvDomain.customize.progress

/**
 * 音频播放的进度
 */
@Suppress("MemberVisibilityCanBePrivate")
class LectureProgressInfo : BaseProgressInfo() {
    var offset: Int = 0
    var reviewId: String = ""
    var progress: Int = 0
    var userVid: String = ""

    override fun toString(): String {
        // BaseProgressInfo does not override toString, so the output starts with the default
        // class-name-and-hash text.
        return super.toString() + "offset: $offset, reviewId: $reviewId, progress: $progress"
    }
}
