/*
 * Holds a text-to-speech invocation report under log id 80000706, written as comma-separated
 * fields after the base item's output.
 */
package com.tencent.calvaza.osslog.define

import com.tencent.calvaza.osslog.base.OssBaseItem

class OSSLOG_TTSInvoke : OssBaseItem(OSSLOGID) {
    var count : Int = 0;
    var bookId : String = "-1";
    var chapterUid: Int = 0;
    var voice : Int = 0;

    override fun append(sb: StringBuilder): StringBuilder {
        val builder = super.append(sb);
        // The order here is voice first and count last.
        builder.append(",").append(voice).append(",").append(bookId).append(",").append(chapterUid)
            .append(",").append(count)
        return builder;
    }

    companion object {
        private const val OSSLOGID = 80000706
    }
}
