/*
 * Declares the switches a reader reads for one opening: marks, progress restore and reporting,
 * buying, TTS, gestures, backgrounds and layout. ReadConfig implements it with mutable defaults
 * and a story preset.
 */
package com.tencent.calvaza.bookservice.domain

interface ReadConfigInterface {
    //重点划线
    var drawQuote: Boolean

    //纯享模式
    var isOnlyRead: Boolean

    /**
     * 强制重新加载书籍
     */
    var forceLoading: Boolean

    /**
     * 快速跳转按钮
     */
    var needShowQuickJump: Boolean

    /**
     * 更新书架时间
     */
    var needUpdateShelfTime: Boolean

    /**
     * 是否生成虚拟页
     */
    var addVirtualPage: Boolean

    /**
     * 恢复阅读进度
     */
    var needRestoreProgress: Boolean

    /**
     * 上报阅读进度
     */
    var needReportProgress: Boolean

    /**
     * 当无法恢复进度后，显示提示
     */
    var needShowReadProgressAlarm: Boolean

    /**
     * 购买完成之后是否跳转购买章节
     */
    var jumpChapterAfterPaid: Boolean

    /**
     * 是否支持购买窗口
     */
    var supportBuyWin: Boolean

    var allowTts: Boolean

    var canDragBack: Boolean

    var addChapterBlank: Boolean

    var canTouchReview: Boolean

    var drawReview: Boolean

    var showBackGround: Boolean

    var drawReaderBackground: Boolean

    var isLayoutVertically: Boolean

    /**
     * ReadConfig returns isLayoutVertically here, so this answer changes whenever that flag does.
     */
    fun canShowCatalogRightIn(): Boolean

    /**
     * These two restore flags sit beside needRestoreProgress, and ReadConfig defaults all three to
     * true.
     */
    var restoreProgressWhenEnterBackground: Boolean

    var restoreProgressWhenEnterReader: Boolean

    var openEdgeClickTurnPage: Boolean
}
