/*
 * Holds a global list of ChapterList groups plus a chapter-paid-changed flag.
 */
package com.tencent.calvaza.book.model

import com.tencent.calvaza.modelComponent.networkDomain.GlobalListInfo

class ChapterInfoList : GlobalListInfo<ChapterList>() {
    override var data: List<ChapterList>? = null

    override var updated: List<ChapterList>? = null

    var isChapterPaidChanged: Boolean = false

}
