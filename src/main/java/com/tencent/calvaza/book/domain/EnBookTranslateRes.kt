/*
 * Carries tips, a stopPoll flag, a chapter uid and offset, a progress number and a list of status
 * entries.
 */
package com.tencent.calvaza.book.domain

import java.util.Date

class EnBookTranslateRes {
    var tips: String? = null

    var stopPoll = 0

    var chapterUid: Int? = null

    var chapterOffset: Long? = null

    var curStatus: List<EnBookTranslateStatus>? = null

    var translationProgress: Int? = null

    class EnBookTranslateStatus {
        var translateVersion = 0

        var cht2sVersion: Int? = null

        /**
         * The uid default is Int.MIN_VALUE rather than 0, so an unset entry stays distinct from
         * uid 0.
         */
        var uid = Int.MIN_VALUE

        var updateTime: Date? = null
    }
}
