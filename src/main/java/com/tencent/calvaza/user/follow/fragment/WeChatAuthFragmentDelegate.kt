/*
 * Drives an authorization flow and reports its outcome as an Observable<Boolean>. auth() schedules
 * the work after a delay: the WeChat friends auth, login and save chain if WeChat is installed,
 * otherwise a QR login fragment. The subscriber of the returned Observable is kept in
 * authSubscriber. onLoginSucceed then emits true and completes, while onLoginFail completes with
 * no value. The host fragment must forward its results to onFragmentResult so the QR path can
 * finish.
 */
package com.tencent.calvaza.user.follow.fragment

import android.app.Activity
import android.content.Context
import android.util.Log
import android.widget.Toast
import com.tencent.calvaza.fragment.base.BaseFragment
import com.tencent.calvaza.account.model.LoginService
import com.tencent.calvaza.login.QRLoginFragment
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine
import com.tencent.calvaza.wxapi.WXEntryActivity
import rx.Observable
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import java.util.HashMap
import java.util.concurrent.TimeUnit

class WeChatAuthFragmentDelegate(private val fragment: BaseFragment) {
    private val context: Context?
        get() = fragment.context

    /**
     * Only the latest subscriber is held, and it is cleared after each outcome so a later result
     * does not reach it again.
     */
    private var authSubscriber: Subscriber<in Boolean>? = null

    /**
     * The toast and fail report appear only when isCancel holds; otherwise the failure is just
     * logged and the stream completes empty.
     */
    private fun onLoginFail(e: Throwable?, isCancel: Boolean) {
        if (isCancel) {
            Toast.makeText(context, "授权失败", Toast.LENGTH_SHORT).show()
            OsslogCollect.logReport(OsslogDefine.UserFollow.WECHATFRIENDS_OPEN_AUTOLOGIN_FAIL)
        }
        e?.let { WRLog.log(Log.INFO, TAG, "onLoginFail", it) }
        authSubscriber?.onCompleted()
        authSubscriber = null
    }

    private fun onLoginSucceed() {
        WRLog.log(Log.INFO, TAG, "onLoginSucceed")
        OsslogCollect.logReport(OsslogDefine.UserFollow.WECHATFRIENDS_OPEN_AUTOLOGIN_SUCC)
        authSubscriber?.onNext(true)
        authSubscriber?.onCompleted()
        authSubscriber = null
    }

    /**
     * The emitted false is ignored; it only carries the delay so block runs on the main thread
     * after delay milliseconds.
     */
    private fun runOnMainThread(block: () -> Unit, delay: Long) {
        Observable.just(false)
                .subscribeOn(AndroidSchedulers.mainThread())
                .delay(delay, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .doOnNext { block() }
                .subscribe()
    }

    fun auth(): Observable<Boolean> {
        Toast.makeText(context,  "正在跳转到微信授权朋友关系…", Toast.LENGTH_SHORT).show()
        OsslogCollect.logReport(OsslogDefine.UserFollow.WECHATFRIENDS_OPEN_AUTOLOGIN)
        runOnMainThread({
            if (WXEntryActivity.isWXInstalled()) {
                WRLog.log(Log.INFO, TAG, "WX installed")
                WXEntryActivity.authFriends()
                        .flatMap {
                            WRLog.log(Log.INFO, TAG, "login with code ${it.code}")
                            LoginService.login(it.code)
                        }
                        .doOnNext {
                            WRLog.log(Log.INFO, TAG, "login success")
                            LoginService.saveLoginInfo(it)
                        }
                        .flatMap {
                            LoginService.onUserLogin(it)
                        }
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            onLoginSucceed()
                        }, {
                            // isCancel is true for any error other than AuthException, or for
                            // AuthException with errCode -4; an AuthException with any other code
                            // completes silently.
                            onLoginFail(it, it !is WXEntryActivity.AuthException || it.errCode == -4)
                        })
            } else {
                WRLog.log(Log.INFO, TAG, "start QR login")
                fragment.startFragmentForResult(QRLoginFragment.createQRLoginFragmentForReLogin(),
                        REQUEST_FRIENDS)
            }
        }, 2000)
        // The subscriber is captured on subscription, so an outcome that arrives before anyone
        // subscribes is not delivered.
        return Observable.create {
            authSubscriber = it
        }
    }

    fun onFragmentResult(requestCode: Int, resultCode: Int, data: HashMap<String, Any>?) {
        if (requestCode == REQUEST_FRIENDS) {
            if (resultCode == Activity.RESULT_OK) {
                onLoginSucceed()
            } else {
                // Only RESULT_CANCELED shows the failure toast; any other non-OK code completes
                // quietly.
                onLoginFail(null, resultCode == Activity.RESULT_CANCELED)
            }
        }
    }

    companion object {
        private const val REQUEST_FRIENDS = 10101
        private val TAG = javaClass.simpleName
    }
}
