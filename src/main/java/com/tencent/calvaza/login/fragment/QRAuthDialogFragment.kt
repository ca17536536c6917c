/*
 * Runs a QR-code authorization dialog that signs the user in through the diffdev OAuth SDK. When
 * the dialog is shown, qrCodeLogin fetches a signed ticket from LoginService on a background
 * scheduler and then, on the main thread, passes it to oauth.auth with this fragment as the
 * listener. The SDK calls back onAuthGotQrcode with the image to display, and later onAuthFinish
 * with a result code. A success code sends the auth code to loginWithCode, which logs in, saves
 * and publishes the LoginInfo and then dismisses the dialog. Every failure path ends in a retry or
 * refresh button whose click restarts qrCodeLogin.
 */
package com.tencent.calvaza.login.fragment

import android.graphics.BitmapFactory
import android.util.Log
import android.view.View
import com.tencent.mm.opensdk.diffdev.DiffDevOAuthFactory
import com.tencent.mm.opensdk.diffdev.IDiffDevOAuth
import com.tencent.mm.opensdk.diffdev.OAuthErrCode
import com.tencent.mm.opensdk.diffdev.OAuthListener
import com.tencent.qbar.QRUtil
import com.tencent.calvaza.login.R
import com.tencent.calvaza.loginservice.domain.LoginInfo
import com.tencent.calvaza.loginservice.domain.TicketResult
import com.tencent.calvaza.loginservice.model.LoginService
import com.tencent.calvaza.networkutil.NetworkUtil
import com.tencent.calvaza.qr.fragment.QRDialogFragment
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.toastutil.Toasts
import com.tencent.calvaza.util.WRLog
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers

open class QRAuthDialogFragment : QRDialogFragment<Any>(), OAuthListener {
    /**
     * One SDK handle per fragment, reused by every qrCodeLogin attempt; it keeps this fragment as
     * listener until onDestroy removes listeners and detaches it.
     */
    private val oauth: IDiffDevOAuth = DiffDevOAuthFactory.getDiffDevOAuth()

    override fun getTitle(): String {
        return "微信扫码授权"
    }

    override fun getSubTitle(): String {
        return "授权后，即可阅读微信收藏、浮窗中的文章"
    }

    private fun loginWithCode(code: String) {
        // doOnNext saves the LoginInfo before flatMap runs onUserLogin, so the info is stored even
        // if onUserLogin fails; the subscriber runs on the main thread because it touches the
        // dialog.
        LoginService.login(code).doOnNext { t ->
            LoginService.saveLoginInfo(t)
        }.flatMap { t ->
            LoginService.onUserLogin(t)
        }.subscribeOn(WRSchedulers.background()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<LoginInfo>() {
                    override fun onCompleted() {}

                    override fun onError(err: Throwable) {
                        WRLog.log(Log.DEBUG, TAG, "qr scan login fail:$err")
                        LoginService.handleLoginFail(err)
                    }

                    override fun onNext(loginInfo: LoginInfo) {
                        mOperationSubject.onNext(loginInfo)
                        this@QRAuthDialogFragment.dismiss()
                    }
                })
    }

    override fun onQrcodeScanned() {
    }

    private fun qrCodeLogin() {
        WRLog.log(Log.DEBUG, TAG, "showLoading")
        showLoading()
        LoginService.wxTicket().subscribeOn(WRSchedulers.background()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<TicketResult>() {
                    override fun onCompleted() {}

                    override fun onError(e: Throwable) {
                        WRLog.log(Log.DEBUG, TAG, "wxTicket onError:$e")
                        this@QRAuthDialogFragment.toastFailAndRetry()
                    }

                    override fun onNext(ticketResult: TicketResult) {
                        val signature = ticketResult.signature
                        // Without a signature the auth request cannot be signed, so the ticket
                        // counts as a failure and the retry button is shown.
                        if (signature.isNullOrEmpty()) {
                            WRLog.log(Log.ERROR, TAG, "get qrCode fail:$ticketResult")
                            this@QRAuthDialogFragment.toastFailAndRetry()
                            return
                        }
                        // Asks for the user-info, friend and favorites scopes with a fresh nonce
                        // and the ticket's timestamp and signature; the return value is only
                        // logged, and the outcome arrives later through the OAuthListener
                        // callbacks.
                        WRLog.log(Log.DEBUG, TAG, "authRet:" + oauth.auth(CALVAZA_APP_ID, "snsapi_userinfo,snsapi_friend,snsapi_favorites", LoginService.genNonceStr(), ticketResult.timeStamp, signature, this@QRAuthDialogFragment))
                    }
                })
    }

    private fun showRefreshButton() {
        showRetryButton(R.string.login_qr_code_expire, R.string.login_qr_code_click_refresh, View.OnClickListener { qrCodeLogin() })
    }

    private fun showRetryButton() {
        // The toast is only an extra hint; the retry button is shown whether or not the network is
        // connected.
        if (!NetworkUtil.isNetworkConnected()) {
            Toasts.s(R.string.network_invalid)
        }
        showRetryButton(R.string.login_get_qrcode_fail, R.string.login_qr_code_click_refresh, View.OnClickListener { qrCodeLogin() })
    }

    private fun toastFailAndRetry() {
        showRetryButton()
    }

    override fun onAuthFinish(errCode: OAuthErrCode, authCode: String?) {
        // The auth code is masked as *** so it never reaches the log; a null code still prints as
        // null.
        WRLog.log(Log.DEBUG, TAG, "onAuthFinish oAuthErrCode:$errCode,authCode:${if (authCode != null) "***" else null}")
        // resources and getString need a host, so callbacks that arrive after the fragment
        // detaches are ignored.
        if (isAttachedToActivity()) {
            // The generic text survives only for codes that fall to else. Example: Err_Timeout
            // clears it, so the user sees the refresh button and no toast, while an unlisted code
            // shows both the generic failure toast and the retry button.
            var errMsg: String? = resources.getString(R.string.login_req_fail)
            when (errCode) {
                OAuthErrCode.WechatAuth_Err_OK -> {
                    errMsg = null
                    if (authCode != null) {
                        loginWithCode(authCode)
                    }
                }
                OAuthErrCode.WechatAuth_Err_NetworkErr -> {
                    errMsg = getString(R.string.login_fail_network)
                    showRefreshButton()
                }
                OAuthErrCode.WechatAuth_Err_Timeout -> {
                    errMsg = null
                    showRefreshButton()
                }
                OAuthErrCode.WechatAuth_Err_Cancel -> {
                    errMsg = null
                    showRefreshButton()
                }
                else -> showRetryButton()
            }
            if (!errMsg.isNullOrEmpty()) {
                Toasts.l(errMsg)
            }
        }
    }

    override fun onAuthGotQrcode(qrcodeImgPath: String?, bytes: ByteArray?) {
        val bmp = when {
            qrcodeImgPath.isNullOrEmpty() -> {
                if (bytes != null) {
                    BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                } else {
                    null
                }
            }
            else -> {
                BitmapFactory.decodeFile(qrcodeImgPath)
            }
        }
        // BitmapFactory returns null for unreadable input, so missing data and corrupt images both
        // end at the retry button.
        if (bmp == null) {
            WRLog.log(Log.DEBUG, TAG, "onAuthGotQrcode bmp null")
            toastFailAndRetry()
            return
        }
        baseView.imageView.setImageBitmap(QRUtil.removeBitmapSpace(bmp))
        WRLog.log(Log.DEBUG, TAG, "showQrCodeImageView")
        showQrCodeImageView()
    }

    override fun onDestroy() {
        super.onDestroy()
        oauth.removeAllListeners()
        oauth.detach()
    }

    override fun onDialogShow() {
        qrCodeLogin()
        super.onDialogShow()
    }

    companion object {
        private const val TAG = "QRAuthDialogFragment"
        private const val CALVAZA_APP_ID = "YOUR_WECHAT_APP_ID"
    }
}
