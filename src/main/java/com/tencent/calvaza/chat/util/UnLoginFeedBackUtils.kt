/*
 * Sends a feedback message when no user is logged in, using the stored last-login vid as the
 * sender, or a random vid that is created and saved. When the send emits, a log upload for the
 * same vid may also run, if FeedbackUtils allows it.
 */
package com.tencent.calvaza.chat.util

import com.tencent.calvaza.feedback.domain.FeedbackResponse
import com.tencent.calvaza.feedback.model.FeedbackManager
import com.tencent.calvaza.feedback.model.FeedbackUtils
import com.tencent.calvaza.feedback.FeedbackMsgData
import com.tencent.calvaza.preferences.DeviceInfoDeviceStorage
import java.util.Random
import rx.Observable

object UnLoginFeedBackUtils {
    fun sendFeedbackForUnLogin(content: String, dataType: Int): Observable<FeedbackResponse> {
        val feedbackMsg = FeedbackMsgData()
        feedbackMsg.setDatatype(dataType)
        feedbackMsg.setContent(content)
        val vid: String = getLastLoginVid()
        // The vid must be decimal integer text, or toInt throws before anything is sent.
        feedbackMsg.setSender(vid.toInt())
        feedbackMsg.setLocaltime(System.currentTimeMillis().toLong())
        return FeedbackManager.sendMsg("",
                vid,
                FeedbackUtils.getLastLoginName(),
                feedbackMsg)
                .doOnNext {
                    if (!FeedbackUtils.canUploadLog()) {
                        return@doOnNext
                    }
                    // The upload time is stored before the upload starts.
                    DeviceInfoDeviceStorage.feedbackUpLog.set(System.currentTimeMillis())
                    FeedbackUtils.uploadLocalLog("", vid, false)
                }
    }

    /** 获取上次登陆的vid，没有时生成一个随机值并保存 */
    private fun getLastLoginVid(): String {
        // Uses the storage default when the key-value store holds no vid.
        var vid: String = DeviceInfoDeviceStorage.lastLoginVid.run {
            val default = defaultValue
            getFromKV() ?: default
        }
        if (vid.isNullOrBlank()) {
            // 先生成一个随机的vid
            vid = (Random(System.currentTimeMillis()).nextInt(9999) + 1).toString()
            DeviceInfoDeviceStorage.lastLoginVid.set(vid)
        }
        return vid
    }
}
