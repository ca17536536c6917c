/*
 * Names the kinds of loading that LoadingProgress reports progress for.
 */
package com.tencent.calvaza.chapter.domain

enum class Loading {
    /**
     * 拉取章节文字内容
     */
    LOAD_CHAPTERINFO,

    BOOKPROGRESS,

    DOWNLOAD_CHAPTER,

    /**
     * 分页逻辑中出现的需要等待
     */
    RETYPESETTING,

    /**
     * pdf下载loading
     */
    PDF_DOWNLOAD,
}
