/*
 * Holds the channel IDs, message type codes and request parameter strings used by the feedback
 * code, all in one singleton object.
 */
package com.tencent.calvaza.feedback.domain

import kotlin.jvm.JvmField

object FeedbackDefines {
    /**
     * 用于反馈列表的channelID
     */
    const val CHANNEL_ID_CHAT_CHANNELD = 4

    /**
     * 用于分享反馈
     */
    const val CHANNEL_ID_CHAT_SHARE_CHANNELD = 5

    /**
     * Channel IDs for local log pushes and reader corrections, passed where a request takes a
     * channelid.
     */
    const val CHANNEL_ID_PUSH_FOR_LOCAL_LOG = 10003
    const val CHANNEL_ID_READER_CORRECTION = 10005

    /**
     * 用于发送性能反馈
     */
    const val CHANNEL_ID_MONITOR = 10009
    const val FEED_BACK_END_POINT = "oss.feedback.example"
    @JvmField
    var ANDROID_PREFIX = "Android "
    const val FEEDBACK_MSG_DATA_TYPE_TXT = 1
    const val FEEDBACK_MSG_DATA_TYPE_PIC = 2
    const val FEEDBACK_MSG_DATA_TYPE_CHAT_PIC = 6
    const val LOGTYPE_QMLOG = 1
    @JvmField
    var INPUTF = "json"
    var INPUTC = "utf-8"
    var OUTPUTC = "utf-8"

    @JvmField
    var FUNC_SYNC_MSG = "SyncMsg"
    var FUNC_READ_MSG = "ReadMsg"
    @JvmField
    var FUNC_OSS_LOG = "OssLog"
    @JvmField
    var FUNC_OSS_LOG_NOAUTH = "OssLogNSid"
    @JvmField
    var FUNC_LOG_UPLOAD = "LogUpload"
    var FUNC_OSS_Cov = "PerformanceLogSaveLocal"
}
