/*
 * Runs the scan-to-login dialog. Showing the dialog calls qrCodeLogin, which fetches a ticket on a
 * background scheduler and then, on the main thread, starts oauth.auth with this fragment as
 * listener. The SDK's callbacks drive the UI: onAuthGotQrcode displays the image, and onAuthFinish
 * either passes the code to loginWithCode or shows a refresh or retry state whose button reruns
 * qrCodeLogin. A successful login saves the result, dismisses the dialog and emits the LoginInfo.
 */
package com.tencent.calvaza.account.qrlogin.fragment

import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log
import android.view.View

import com.tencent.mm.opensdk.diffdev.DiffDevOAuthFactory
import com.tencent.mm.opensdk.diffdev.IDiffDevOAuth
import com.tencent.mm.opensdk.diffdev.OAuthErrCode
import com.tencent.mm.opensdk.diffdev.OAuthListener
import com.tencent.calvaza.account.domain.LoginInfo
import com.tencent.calvaza.account.domain.TicketResult
import com.tencent.calvaza.account.model.LoginService
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.util.Toasts
import com.tencent.calvaza.util.WRLog

import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers

open class QRLoginDialogFragment : QRDialogFragment<Any>(), OAuthListener {

    companion object {
        const val TAG = "QRLoginDialogFragment"
    }

    /**
     * Created once per fragment and reused by every retry; it is released only in onDismiss.
     */
    private val oauth: IDiffDevOAuth

    init {
        oauth = DiffDevOAuthFactory.getDiffDevOAuth()
    }

    private fun qrCodeLogin() {
        showLoading()
        // Results are observed on the main thread because both callbacks touch views.
        LoginService.wxTicket()
                .subscribeOn(WRSchedulers.background())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<TicketResult>() {
                    // Left empty; only onNext and onError change the UI.
                    override fun onCompleted() {

                    }

                    override fun onError(e: Throwable) {
                        WRLog.log(Log.DEBUG, TAG, "wxTicket onError:$e")
                        toastFailAndRetry()
                    }

                    override fun onNext(t: TicketResult) {
                        val signature = t.signature
                        // A null or empty signature shows the retry state and never reaches
                        // oauth.auth.
                        if (signature.isNullOrEmpty()) {
                            WRLog.log(Log.ERROR, TAG, "get qrCode fail:$t")
                            toastFailAndRetry()
                            return
                        }

                        // Each attempt generates a fresh nonce; the returned value is only logged,
                        // and the outcome arrives later through the listener callbacks.
                        val authRet = oauth.auth("YOUR_WECHAT_APP_ID", "snsapi_userinfo,snsapi_timeline,snsapi_friend",
                                LoginService.genNonceStr(), t.timeStamp, signature, this@QRLoginDialogFragment)
                        WRLog.log(Log.DEBUG, TAG, "authRet:$authRet")
                    }

                })
    }

    override fun getTitle(): String = "微信扫码"

    override fun getSubTitle(): String = "登录微信读书"

    /**
     * No UI change on scan; the dialog waits for onAuthFinish.
     */
    override fun onQrcodeScanned() {

    }

    override fun onAuthFinish(errCode: OAuthErrCode, s: String?) {
        WRLog.log(Log.DEBUG, TAG, "onAuthFinish oAuthErrCode:$errCode,authCode:$s")
        // The branches that set errMsg to null show no toast; for example, a network error shows
        // the refresh button and toasts login_fail_network, while an unmatched code keeps this
        // generic message and shows the retry button.
        var errMsg: String? = getString(R.string.login_req_fail)
        when (errCode) {
            OAuthErrCode.WechatAuth_Err_OK -> {
                errMsg = null
                // An OK result with a null code does nothing, leaving the current view as it is.
                s?.let {
                    loginWithCode(it)
                }
            }
            OAuthErrCode.WechatAuth_Err_Cancel -> {
                errMsg = null
                showRefreshButton()
            }
            OAuthErrCode.WechatAuth_Err_NetworkErr -> {
                errMsg = this.getString(R.string.login_fail_network)
                showRefreshButton()
            }
            OAuthErrCode.WechatAuth_Err_Timeout -> {
                showRefreshButton()
                errMsg = null
            }
            else -> {
                showRetryButton()
            }
        }
        if (!errMsg.isNullOrEmpty()) {
            errMsg?.let {
                Toasts.l(it)
            }

        }

    }

    override fun onAuthGotQrcode(qrCodePath: String?, qrCodeBinary: ByteArray?) {
        var qrcodeBmp: Bitmap? = null
        // A path takes precedence over the byte array; if neither is given or decoding fails, the
        // bitmap stays null.
        if (!qrCodePath.isNullOrEmpty()) {
            qrcodeBmp = BitmapFactory.decodeFile(qrCodePath)
        } else if (qrCodeBinary != null) {
            qrcodeBmp = BitmapFactory.decodeByteArray(qrCodeBinary, 0, qrCodeBinary.size)
        }

        if (qrcodeBmp == null) {
            WRLog.log(Log.DEBUG, TAG, "onAuthGotQrcode bmp null")
            toastFailAndRetry()
            return
        }


        baseView.imageView.setImageBitmap(qrcodeBmp)
        showQrCodeImageView()
    }

    /**
     * Open so QRLoginCodeDialogFragment can replace server login. doOnNext saves the first
     * LoginInfo before flatMap hands it to onUserLogin, whose result is what onNext receives.
     */
    open fun loginWithCode(authCode: String) {
        LoginService.login(authCode)
                .doOnNext { t: LoginInfo -> LoginService.saveLoginInfo(t) }
                .flatMap { LoginService.onUserLogin(it) }
                .subscribeOn(WRSchedulers.background())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<LoginInfo>() {

                    override fun onCompleted() {

                    }

                    // On failure, the error is passed to handleLoginFail and the dialog stays
                    // open, with no retry state shown here.
                    override fun onError(err: Throwable) {
                        WRLog.log(Log.DEBUG, TAG, "qr scan login fail:$err")
                        LoginService.handleLoginFail(err)
                    }

                    override fun onNext(t: LoginInfo) {
                        dismiss()
                        mOperationSubject.onNext(t)
                        mOperationSubject.onCompleted()
                    }
                })

    }

    /**
     * qrCodeLogin runs before the superclass hook.
     */
    override fun onDialogShow() {
        qrCodeLogin()
        super.onDialogShow()
    }

    /**
     * Differs from the retry state only in its strings; both buttons rerun qrCodeLogin.
     */
    private fun showRefreshButton() {
        showRetryButton(R.string.login_qr_code_expire, R.string.login_qr_code_click_refresh,
                View.OnClickListener { qrCodeLogin() })
    }

    private fun showRetryButton() {
        showRetryButton(R.string.login_get_qrcode_fail, R.string.login_qr_code_click_retry,
                View.OnClickListener { qrCodeLogin() })
    }

    /**
     * Shows the generic retry state; no toast is issued here.
     */
    private fun toastFailAndRetry() {
        showRetryButton()
    }

    /**
     * After the base class emits its terminal events, listeners are removed and the OAuth helper
     * is detached, so later SDK callbacks no longer reach this fragment.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        oauth.removeAllListeners()
        oauth.detach()
    }

}
