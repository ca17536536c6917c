/*
 * Carries the result of sharing a chapter: a success code, an optional toast text and a share
 * count, and picks the toast length from the text.
 */
package com.tencent.calvaza.reader.domain

import android.widget.Toast

class ShareChapterResult {

    var succ: Int = 0
    var succToast: String? = null
    var shareCount: Int = 0          // 分享次数

    fun hasToast(): Boolean {
        return !succToast.isNullOrEmpty()
    }

    override fun toString(): String {
        return "ShareChapterResult{succ=" + succ +
                ",t=" + succToast +
                ",s=" + shareCount +
                '}'
    }

    fun toastDuration(): Int {
        // Texts longer than 10 characters get the long toast; null, empty or 10-character texts
        // get the short one.
        return if ((succToast ?: "").length > 10) Toast.LENGTH_LONG else Toast.LENGTH_SHORT
    }

}
