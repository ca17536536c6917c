/*
 * Holds a text-to-speech error report under log id 80000276, written as comma-separated fields
 * after the base item's output.
 */
package com.tencent.calvaza.osslog.define

import com.tencent.calvaza.osslog.base.OssBaseItem

class OSSLOG_TTSError : OssBaseItem(OSSLOGID) {
    var code : Int = 0;
    var content : String = "-1";

    var bookId : String = "-1";
    var chapterUid: Int = 0;
    var voice : Int = 0;

    override fun append(sb: StringBuilder): StringBuilder {
        val builder = super.append(sb);
        // Fields go in the order code, content, bookId, chapterUid, voice; unset ones print their
        // defaults.
        builder.append(",").append(code).append(",").append(content)
            .append(",").append(bookId).append(",").append(chapterUid).append(",").append(voice)
        return builder;
    }

    companion object {
        private const val OSSLOGID = 80000276
    }
}
