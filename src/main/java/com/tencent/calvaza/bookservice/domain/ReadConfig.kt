package com.tencent.calvaza.bookservice.domain

import com.tencent.calvaza.bookservice.model.BookService
import com.tencent.calvaza.serviceholder.ServiceHolder

/**
 * 阅读配置
 */
class ReadConfig : ReadConfigInterface {
    /**
     * Only drawQuote and isOnlyRead start false; every other switch starts true.
     */
    override var drawQuote = false //重点划线
    override var isOnlyRead = false//纯享模式
    override var forceLoading = true // 强制重新加载书籍
    override var needShowQuickJump = true // 快速跳转按钮
    override var needUpdateShelfTime = true // 更新书架时间
    override var addVirtualPage = true // 是否生成虚拟页
    override var needRestoreProgress = true // 恢复阅读进度
    override var needReportProgress = true // 上报阅读进度
    override var needShowReadProgressAlarm = true // 当无法恢复进度后，显示提示
    override var jumpChapterAfterPaid = true // 购买完成之后是否跳转购买章节
    override var supportBuyWin = true // 是否支持购买窗口
    override var allowTts = true // TTS朗读
    override var canDragBack = true // 是否支持侧滑退出
    override var addChapterBlank = true // 每个章节是否添加空白
    override var canTouchReview = true // 书评是否可点击
    override var drawReview = true // 是否绘制想法
    override var showBackGround = true // 是否显示阅读背景
    override var drawReaderBackground = true //是否绘制阅读背景
    /**
     * Read once from account settings when the config is built, so later setting changes don't
     * reach an existing instance.
     */
    override var isLayoutVertically = ServiceHolder.accountSettingManager.isLayoutPageVertically
    override var restoreProgressWhenEnterBackground = true //从后台到前台时是否恢复阅读进度
    override var restoreProgressWhenEnterReader = true //进入阅读页面是否恢复进度
    /**
     * Also sampled at construction; reassign to follow a changed preference.
     */
    override var openEdgeClickTurnPage = BookService.edgeClickTurnPage() //边缘点击翻页

    /**
     * Follows the current isLayoutVertically, so reassigning that property also changes this
     * result.
     */
    override fun canShowCatalogRightIn(): Boolean {
        return isLayoutVertically
    }

    companion object {
        /**
         * The story detail's reading: progress reporting, TTS and reviews stay; no forced reload,
         * quick jump, shelf-time update, virtual pages, progress alarm, jump after paying, buy
         * window, drag back, chapter blanks, quote marks or background; always vertical. (That it
         * is a story the reader learns from its story storage.)
         */
        @JvmStatic
        fun getStoryReadConfig(): ReadConfig {
            val n = ReadConfig()
            n.forceLoading = false
            n.needShowQuickJump = false
            n.needUpdateShelfTime = false
            n.isOnlyRead = false
            n.addVirtualPage = false
            n.needReportProgress = true
            n.needShowReadProgressAlarm = false
            n.jumpChapterAfterPaid = false
            n.supportBuyWin = false
            n.allowTts = true
            n.canDragBack = false
            n.addChapterBlank = false
            n.canTouchReview = true
            n.drawReview = true
            n.drawQuote = false
            n.showBackGround = false
            n.isLayoutVertically = true
            return n
        }
    }
}
