/*
 * Reports an analytics event, keyed by a ReviewDetail code, for each share target chosen from the
 * review share helper.
 */
package com.tencent.calvaza.home.storyFeed.fragment

import com.tencent.calvaza.review.ReviewShareHelper
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine

private class StoryDetailBookShareListener : ReviewShareHelper.OsslogListener {
    override fun onClickWeibo() {
        OsslogCollect.logReport(OsslogDefine.ReviewDetail.SHARE_LINK_TO_WEIBO)
    }

    /**
     * Friend and moment both map to WeChat codes, but distinct ones (session versus moment), so
     * the two share targets are counted separately.
     */
    override fun onClickFriend() {
        OsslogCollect.logReport(OsslogDefine.ReviewDetail.SHARE_LINK_TO_WECHAT_SESSION)
    }

    override fun onClickMoment() {
        OsslogCollect.logReport(OsslogDefine.ReviewDetail.SHARE_LINK_TO_WECHAT_MOMENT)
    }

    override fun onClickQZone() {
        OsslogCollect.logReport(OsslogDefine.ReviewDetail.SHARE_LINK_TO_QZONE)
    }

    override fun onClickChat() {
        OsslogCollect.logReport(OsslogDefine.ReviewDetail.SHARE_LINK_TO_CHAT)
    }

    override fun onClickPicture() {

    }
}
