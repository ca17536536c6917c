/*
 * Holds the reader's feature switches. The constructor turns on most features and reads vertical
 * layout from the account setting when the instance is created. The two factories build the
 * only-read and story profiles by overwriting those defaults. Each factory call returns a new
 * instance, so changing one config never affects another.
 */
package com.tencent.calvaza.reader.domain

import com.tencent.calvaza.account.model.AccountSettingManager

class ReadConfig {

    /**
     * Only getStoryReadConfig sets this to true; the default and the only-read config leave it
     * false.
     */
    var isStory = false

    var isOnlyRead = false

    //排版方向，是否使用竖排
    var isLayoutVertically = AccountSettingManager.getInstance().isLayoutPageVertically()

    var forceLoading = true

    var needShowQuickJump = true

    var needUpdateShelfTime = true

    //是否添加虚页
    var addVirtualPage = true

    var needReportProgress = true

    var needShowReadProgressAlarm = true

    var jumpChapterAfterPaid = true

    var supportBuyWin = true

    var allowTts = true

    var canDragBack = true

    //卷跳转是否增加空白页
    var addChapterBlank = true

    var canTouchReview = true

    var drawReview = true

    var drawQuote = false

    var showBackGround = true

    /**
     * Reads isLayoutVertically each time it is called, so it follows later changes, such as the
     * story factory forcing vertical layout.
     */
    fun canShowCatalogRightIn(): Boolean {
        return isLayoutVertically
    }

    companion object {

        @JvmStatic
        fun getReadConfig(): ReadConfig {
            // Plain defaults; the layout flag reflects the account setting at the moment of this
            // call.
            return ReadConfig()
        }


        @JvmStatic
        fun getOnlyReadConfig(): ReadConfig {
            // The only-read profile turns off progress, purchase, TTS, review and navigation
            // features but turns on quote drawing. It keeps the account's layout direction.
            val n = ReadConfig()
            n.forceLoading = false
            n.needShowQuickJump = false
            n.needUpdateShelfTime = false
            n.isStory = false
            n.isOnlyRead = true
            n.addVirtualPage = false
            n.needReportProgress = false
            n.needShowReadProgressAlarm = false
            n.jumpChapterAfterPaid = false
            n.supportBuyWin = false
            n.allowTts = false
            n.canDragBack = false
            n.addChapterBlank = false
            n.canTouchReview = false
            n.drawReview = false
            // The only-read profile is the only one that draws quotes.
            n.drawQuote = true
            n.showBackGround = true
            return n
        }

        @JvmStatic
        fun getStoryReadConfig(): ReadConfig {
            // Unlike the only-read profile, the story profile keeps progress reporting, TTS and
            // review touch and drawing, and hides the background.
            val n = ReadConfig()
            n.forceLoading = false
            n.needShowQuickJump = false
            n.needUpdateShelfTime = false
            n.isStory = true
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
            // Overrides the account setting, matching WRStoryReaderCursor, whose
            // isLayoutVertically always returns true.
            n.isLayoutVertically = true
            return n
        }

    }
}
