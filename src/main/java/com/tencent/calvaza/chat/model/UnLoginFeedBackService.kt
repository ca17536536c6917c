/*
 * Sends feedback for a user who is not logged in. The user is identified by a stored numeric id
 * and a name, with a generated id or a fixed name as fallbacks. The send method reads the id once
 * and sends through FeedbackManager. On each response it may upload the local log under that same
 * id, stamping the upload time first.
 */
package com.tencent.calvaza.chat.model

import android.text.TextUtils
import com.tencent.calvaza.feedback.model.FeedbackManager
import com.tencent.calvaza.feedback.FeedbackMsgData
import com.tencent.calvaza.feedback.domain.FeedbackResponse
import com.tencent.calvaza.feedback.FeedbackUtils
import com.tencent.calvaza.preferences.DeviceInfoDeviceStorage
import com.tencent.calvaza.prefs.DevicePrefs
import com.tencent.calvaza.prefs.Preferences
import java.util.Random
import rx.Observable

object UnLoginFeedBackService {
    private const val FEEDBACK_NAME_UNIFY = "登录失败用户"

    private val lastLoginVid: String
        get() {
            var lastLoginVid = Preferences.of(DevicePrefs::class.java).lastLoginVid
            if (TextUtils.isEmpty(lastLoginVid)) {
                // nextInt(9999) gives 0..9998, so the generated id falls in 1..9999. It is written
                // to device storage.
                lastLoginVid = (Random(System.currentTimeMillis()).nextInt(9999) + 1).toString()
                DeviceInfoDeviceStorage.lastLoginVid.set(lastLoginVid)
            }
            return lastLoginVid
        }

    val lastLoginName: String
        get() {
            val lastLoginName = Preferences.of(DevicePrefs::class.java).lastLoginName
            return if (TextUtils.isEmpty(lastLoginName)) {
                FEEDBACK_NAME_UNIFY
            } else lastLoginName
        }

    fun sendFeedbackForUnLogin(content: String, datatype: Int): Observable<FeedbackResponse> {
        val data = FeedbackMsgData()

        data.datatype = datatype
        data.content = content
        // Read once so that sender, sendMsg and the log upload all use one id, because each getter
        // call may generate a new random id. toInt throws if the stored id is not numeric.
        val feedbackVid = lastLoginVid
        data.sender = feedbackVid.toInt()
        data.localtime = System.currentTimeMillis()
        return FeedbackManager.sendMsg("", feedbackVid, lastLoginName, data)
                .doOnNext {
                    if (!FeedbackUtils.canUploadLog()) {
                        return@doOnNext
                    }
                    DeviceInfoDeviceStorage.feedbackUpLog.set(System.currentTimeMillis())
                    FeedbackUtils.uploadLocalLog("", feedbackVid, false, false)
                }
    }
}
