/*
 * Chat service whose outgoing text messages are also sent as feedback. sendText passes each
 * message the parent emits to sendFeedback. sendFeedback builds a FeedbackMsgData with the
 * logged-in account as sender and sends it through FeedbackManager on the background scheduler. A
 * successful reply records the time, uploads the log and calls systemFeedBack.
 */
package com.tencent.calvaza.feedback.model

import android.util.Log

import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.chat.model.BaseChatService
import com.tencent.calvaza.chat.model.ChatService
import com.tencent.calvaza.crashreport.WRCrashReport
import com.tencent.calvaza.feedback.domain.FeedbackDefines
import com.tencent.calvaza.feedback.domain.FeedbackResponse
import com.tencent.calvaza.feedback.domain.SendFeedbackResult
import com.tencent.calvaza.model.customize.WRChatMessage
import com.tencent.calvaza.feedback.FeedbackMsgData
import com.tencent.calvaza.preferences.DeviceInfoDeviceStorage
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.serviceholder.ServiceHolder
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.callback.OnError
import com.tencent.calvaza.util.callback.OnSuccess

import rx.Observable

abstract class FeedBackService : ChatService(), BaseChatService {


    /**
     * The subscription is neither returned nor kept, so the caller's stream never waits for the
     * feedback result.
     */
    private fun sendFeedback(text: String?, dataType: Int) {
        WRLog.log(Log.DEBUG, TAG, "sendFeedback")
        val msgData = FeedbackMsgData()
        msgData.datatype = dataType
        msgData.content = text
        val accountManager = AccountManager.getInstance()
        // Integer.valueOf parses vid, so a non-numeric vid throws NumberFormatException.
        msgData.sender = Integer.valueOf(
                accountManager.currentLoginAccount!!.vid)
        // localtime is the device clock in milliseconds at send time.
        msgData.localtime = System.currentTimeMillis()
        val curAccount = accountManager.currentLoginAccount
                ?: return
        val vid = curAccount.vid
        val accessToken = curAccount.accessToken
        val userNameShow = ServiceHolder.userHelper.getUserNameShowForMySelf(curAccount)
        //sendMsg
        FeedbackManager.sendMsg(accessToken, vid, userNameShow, msgData).subscribeOn(WRSchedulers.background())
                .subscribe(object : OnSuccess<FeedbackResponse>() {
                    override fun onSuccess(response: FeedbackResponse) {
                        WRLog.log(Log.DEBUG, TAG, "sendFeedback onSuccess")
                        // Built from the autoreply data, which is null when response.data is null.
                        val result = SendFeedbackResult.createSuccResult(
                                response.data?.getAutoreplydata())
                        // The log upload and systemFeedBack run only when this result reports
                        // success.
                        if (!result.isSucc) {
                            return
                        }
                        // 反馈上传日志
                        DeviceInfoDeviceStorage.feedbackUpLog.set(System.currentTimeMillis())
                        // The value the upload hands to its callback goes to
                        // WRCrashReport.reportToRDM.
                        FeedbackManager.uploadLogToQCloudCos { WRCrashReport.reportToRDM(it) }
                        FeedbackManager.systemFeedBack()
                    }
                }, object : OnError() {
                    // A failed send is only logged, with no retry.
                    override fun onError(throwable: Throwable) {
                        WRLog.log(Log.ERROR, TAG, "Error on sending feedback", throwable)
                    }
                })
    }

    /**
     * The emitted messages pass through unchanged; doOnNext sends feedback for each message as a
     * side effect.
     */
    override fun sendText(content: String): Observable<WRChatMessage> {
        return super.sendText(content).doOnNext(object : OnSuccess<WRChatMessage>() {
            override fun onSuccess(data: WRChatMessage) {
                // this@FeedBackService is needed because plain this here is the anonymous
                // OnSuccess.
                this@FeedBackService.sendFeedback(data.message().text, FeedbackDefines.FEEDBACK_MSG_DATA_TYPE_TXT)
            }
        })
    }
}
