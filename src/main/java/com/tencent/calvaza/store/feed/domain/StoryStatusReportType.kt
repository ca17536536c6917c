package com.tencent.calvaza.store.feed.domain

/**
 * 订阅状态上报类型
 */
enum class StoryStatusReportType(val type: Int) {
    /**
     * Doc
     */
    DOC(3),

    /**
     * Video
     */
    VIDEO(4),

    /**
     * 不喜欢
     */
    FEEDBACK(6),

    /**
     * 转发
     */
    SHARE(7),

    /**
     * 视频失败
     */
    VIDEO_FAILED(8)
}
