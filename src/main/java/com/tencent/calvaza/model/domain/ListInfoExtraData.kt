/*
 * Holds three integer counters for list info, each starting at 0.
 */
package com.tencent.calvaza.model.domain

class ListInfoExtraData {
    var chapterTotalCount: Int = 0
    var shareCount: Int = 0
    var offset: Int = 0
}
