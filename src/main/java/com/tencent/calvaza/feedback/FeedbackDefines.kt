/*
 * Collects the feedback module's shared constants: broadcast extra keys, channel ids, millisecond
 * thresholds, request parameters, URL function names, message type and send status codes, and
 * picture size strings.
 */
package com.tencent.calvaza.feedback

object FeedbackDefines {
    // add for oss broadcast
    const val OSS_BROADCAST_ACTION = "com.tencent.calvaza.OSS"
    const val OSS_BROADCAST_IS_SUC = "isSuc"
    const val OSS_BROADCAST_ERR_MSG = "errMsg"
    const val OSS_BROADCAST_LOG = "log"
    /**
     * In milliseconds: FBDBHelper turns a message that is still sending after this long into an
     * error.
     */
    const val TWENTY_SECONDS = 20000
    const val SYSTEM_ID = 10000
    const val CHANNEL_ID_CHAT_CHANNELD = 4
    const val CHANNEL_ID_CHAT_SHARE_CHANNELD = 5
    const val CHANNEL_ID_COPY_RIGHT_APPLEAL = 10001
    const val CHANNEL_ID_PUSH_FOR_LOCAL_LOG = 10003
    // 针对文字纠错的反馈channel
    const val CHANNEL_ID_READER_CORRECTION = 10005
    const val CHANNEL_ID_MONITOR = 10009
    /**
     * Compared with millisecond timestamps in FBDBHelper, so 300000 means five minutes between
     * time separators.
     */
    const val FIVE_MINUTE_SECONDS = 300000
    const val FEED_BACK_END_POINT = "feedback-log.example"
    const val REPLAY_INTERVAL_DEFAULT: Long = 20000
    const val LOGTYPE_QMLOG = 1
    const val LOGTYPE_ASSERT = 2

    // Request params
    @JvmField
    var INPUTF = "json"
    var INPUTC = "utf-8"
    var OUTPUTC = "utf-8"

    // url path define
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

    @JvmField
    var ANDROID_PREFIX = "Android "


    /**
     * Marks the separator entries that FBDBHelper inserts, whose content holds the timestamp.
     */
    const val FEEDBACK_MSG_DATA_TYPE_TIME = -1//for feedback show
    const val FEEDBACK_MSG_DATA_TYPE_TXT = 1
    const val FEEDBACK_MSG_DATA_TYPE_PIC = 2
    const val FEEDBACK_MSG_DATA_TYPE_VOICE = 3
    const val FEEDBACK_MSG_DATA_TYPE_VIDEO = 4
    const val FEEDBACK_MSG_DATA_TYPE_CHAT_PIC = 6
    const val FEEDBACK_MSG_DATA_SEND_TYPE_SUCC = 0
    const val FEEDBACK_MSG_DATA_SEND_TYPE_SENDING = 1
    const val FEEDBACK_MSG_DATA_SEND_TYPE_ERROR = 2


    //feedback pic paths
    const val IMAGE_HUGE = "640"
    const val IMAGE_LARGE = "290"
    const val IMAGE_MIDDLE = "150"
    const val IMAGE_SMALL = "120"
    const val IMAGE_ORIGAL = "0"

}
