/*
 * Visible char range and chapter uids; -1 means the value is not set.
 */
package com.tencent.calvaza.reader.container.pagecontainer

class VisibleInterval {
    var startPosInChar = -1
    var endPosInChar = -1
    var chapterUidList: ArrayList<Int> = ArrayList()
}
