/*
 * Holds list counters for shares, total chapters and an offset, all starting at 0.
 */
package com.tencent.calvaza.model.customize

class ListInfoExtraData {
    var shareCount = 0
    var chapterTotalCount = 0
    var offset = 0
}
