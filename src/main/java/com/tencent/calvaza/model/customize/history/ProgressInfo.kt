/*
 * Records a chapter id and title; Int.MIN_VALUE marks an unset chapter.
 */
package com.tencent.calvaza.model.customize.history

class ProgressInfo {
    /**
     * 章节的id
     */
    var chapterUid: Int = Int.MIN_VALUE
    /**
     * 章节标题
     */
    var chapterTitle = ""
}
