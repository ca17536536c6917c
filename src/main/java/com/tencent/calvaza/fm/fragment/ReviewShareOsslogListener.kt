/*
 * Reports share-dialog choices to the audio-column log, one event per share target. Friend,
 * moment, chat, Weibo and QZone clicks each log their own event.
 */
package com.tencent.calvaza.fm.fragment

import com.tencent.calvaza.review.ReviewShareHelper
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine

class ReviewShareOsslogListener : ReviewShareHelper.OsslogListener {

    override fun onClickFriend() {
        OsslogCollect.logReport(OsslogDefine.AudioColumn.SHARE_TO_WECHAT_SESSION)
    }

    override fun onClickMoment() {
        OsslogCollect.logReport(OsslogDefine.AudioColumn.SHARE_TO_WECHAT_MOMENT)
    }

    override fun onClickChat() {
        OsslogCollect.logReport(OsslogDefine.AudioColumn.SHARE_TO_CHAT)
    }

    override fun onClickWeibo() {
        OsslogCollect.logReport(OsslogDefine.AudioColumn.SHARE_TO_WEIBO)
    }

    override fun onClickQZone() {
        OsslogCollect.logReport(OsslogDefine.AudioColumn.SHARE_TO_QZONE)
    }

    /**
     * Picture sharing reports no event.
     */
    override fun onClickPicture() {
    }
}
