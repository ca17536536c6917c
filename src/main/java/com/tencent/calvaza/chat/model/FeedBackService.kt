package com.tencent.calvaza.chat.model

import android.util.Log
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.feedback.model.FeedbackManager
import com.tencent.calvaza.feedback.FeedbackMsgData
import com.tencent.calvaza.feedback.FeedbackUtils
import com.tencent.calvaza.feedback.SendFeedbackResult
import com.tencent.calvaza.model.customize.WRChatMessage
import com.tencent.calvaza.model.domain.ChatMessage
import com.tencent.calvaza.preferences.DeviceInfoDeviceStorage
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.user.UserHelper
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.callback.OnError
import com.tencent.calvaza.util.callback.OnSuccess
import rx.Observable

abstract class FeedBackService : ChatService(), BaseChatService {

    private fun sendFeedback(content: String?, datatype: Int) {
        val data = FeedbackMsgData()

        data.datatype = datatype
        data.content = content
        // The vid is parsed with toInt(), so it must be numeric.
        data.sender = AccountManager.getInstance().currentLoginAccount !!.vid.toInt()
        data.localtime = System.currentTimeMillis()

        val user = AccountManager.getInstance().currentLoginAccount
        if (user != null) {
            val userVid = user.vid
            val token = user.accessToken
            val userName = UserHelper.getUserNameShowForMySelf(user)
            // The send runs on the background scheduler and is not returned, so errors are only
            // logged and never reach the caller.
            FeedbackManager.sendMsg(token, userVid, userName, data)
                    .compose(FeedbackManager.instance!!.handleFeedBackResponse(data))
                    .subscribeOn(WRSchedulers.background())
                    .subscribe(object : OnSuccess<SendFeedbackResult>() {
                        // The local log is uploaded only after a successful send that got an
                        // auto-reply, and only when canUploadLog allows it.
                        override fun onSuccess(sendFeedbackResult: SendFeedbackResult?) {
                            if (sendFeedbackResult == null || !sendFeedbackResult.isSucc) {
                                return
                            }

                            if (sendFeedbackResult.autoReplyData == null) {
                                return
                            }
                            if (!FeedbackUtils.canUploadLog()) {
                                return
                            }
                            // The upload time is stored before the upload starts.
                            DeviceInfoDeviceStorage.feedbackUpLog.set(System.currentTimeMillis())
                            FeedbackUtils.uploadLocalLog(user.accessToken, user.vid, false, true)
                        }
                    }, object : OnError() {
                        override fun onError(throwable: Throwable) {
                            WRLog.log(Log.ERROR, TAG, "Error on sending feedback," + throwable.toString())
                        }
                    })
        }
    }

    /**
     * Each sent text is also forwarded to feedback as datatype 1; images use 6.
     */
    override fun sendText(content: String): Observable<WRChatMessage> {
        return super.sendText(content).doOnNext(object : OnSuccess<WRChatMessage>() {
            @Throws(Exception::class)
            override fun onSuccess(wrChatMessage: WRChatMessage) {
                // Runs once per emitted message and leaves the returned stream unchanged.
                sendFeedback(wrChatMessage.message().text, 1)
            }
        })
    }

    fun sendImage(file: String, vid: String): Observable<ChatMessage> {
        // The image goes to vid through toUser, then its uploaded URL is forwarded as datatype 6.
        return super.sendImage(file).compose(toUser(vid)).doOnNext(object : OnSuccess<ChatMessage>() {
            @Throws(Exception::class)
            override fun onSuccess(chatMessage: ChatMessage) {
                sendFeedback(chatMessage.content.imgUrl, 6)
            }
        })
    }
}
