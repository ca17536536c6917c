/*
 * Runs the same QR sign-in flow as the authorization dialog, with two constructor switches. check
 * changes the subtitle, and onlyLogin makes loginWithCode stop after saving the LoginInfo instead
 * of going on to LoginService.onUserLogin. On show, qrCodeLogin fetches a signed ticket off the
 * main thread and hands it to oauth.auth. The SDK answers through onAuthGotQrcode, which decodes
 * and displays the code, and through onAuthFinish, which routes the result either to loginWithCode
 * or to a retry or refresh button that restarts qrCodeLogin. mOperationSubject receives one
 * LoginInfo and then completes, and the SDK handle is released on dismiss.
 */
package com.tencent.calvaza.login.fragment

import android.content.DialogInterface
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
import com.tencent.calvaza.qr.fragment.QRDialogFragment
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.toastutil.Toasts
import com.tencent.calvaza.util.WRLog
import rx.Observable
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers

/**
 * check is read only by getSubTitle; onlyLogin is read only in loginWithCode.
 */
open class QRLoginDialogFragment constructor(private val check: Boolean = false,
                                             val onlyLogin: Boolean = false): QRDialogFragment<Any>(), OAuthListener {

    /**
     * Shared by every qrCodeLogin attempt and released in onDismiss.
     */
    private val oauth: IDiffDevOAuth = DiffDevOAuthFactory.getDiffDevOAuth()


    override fun getTitle(): String {
        return "微信扫码"
    }

    override fun getSubTitle(): String {
        // check true picks the identity-verification subtitle; false gives the default one.
        return if (check) {
            "使用微信扫码确认登录以验证身份"
        } else {
            "登录微信读书"
        }
    }

    override fun onQrcodeScanned() {

    }

    private fun qrCodeLogin() {
        showLoading()
        LoginService.wxTicket().subscribeOn(WRSchedulers.background()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<TicketResult>() {
                    override fun onCompleted() {}

                    override fun onError(e: Throwable) {
                        WRLog.log(Log.DEBUG, TAG, "wxTicket onError:$e")
                        this@QRLoginDialogFragment.toastFailAndRetry()
                    }

                    override fun onNext(ticketResult: TicketResult) {
                        val signature = ticketResult.signature
                        // A null or empty signature is handled like a failed ticket request: the
                        // retry button is offered.
                        if (signature.isNullOrEmpty()) {
                            WRLog.log(Log.ERROR, TAG, "get qrCode fail:$ticketResult")
                            this@QRLoginDialogFragment.toastFailAndRetry()
                            return
                        }
                        WRLog.log(Log.DEBUG, TAG, "authRet:" + oauth.auth(CALVAZA_APP_ID, "snsapi_userinfo,snsapi_friend,snsapi_favorites", LoginService.genNonceStr(), ticketResult.timeStamp, signature, this@QRLoginDialogFragment))
                    }
                })
    }

    private fun showRefreshButton() {
        showRetryButton(R.string.login_qr_code_expire, R.string.login_qr_code_click_refresh, View.OnClickListener { qrCodeLogin() })
    }

    private fun showRetryButton() {
        showRetryButton(R.string.login_get_qrcode_fail, R.string.login_qr_code_click_refresh, View.OnClickListener { qrCodeLogin() })
    }

    private fun toastFailAndRetry() {
        showRetryButton()
    }

    /**
     * The LoginInfo is saved in doOnNext before flatMap, so it is stored in both modes. Example:
     * with onlyLogin true, Observable.just re-emits the same LoginInfo at once; with false, the
     * subscriber gets whatever onUserLogin emits.
     */
    fun loginWithCode(code: String) {
        LoginService.login(code).doOnNext { t ->
            LoginService.saveLoginInfo(t)
        }.flatMap { t ->
            if (onlyLogin) {
                Observable.just(t)
            } else {
                LoginService.onUserLogin(t)
            }
        }.subscribeOn(WRSchedulers.background()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<LoginInfo>() {
                    override fun onCompleted() {}

                    override fun onError(err: Throwable) {
                        WRLog.log(Log.DEBUG, TAG, "qr scan login fail:$err")
                        // Errors from login, saving or onUserLogin all land here; the subject is
                        // neither fed nor completed on this path.
                        LoginService.handleLoginFail(err)
                    }

                    override fun onNext(loginInfo: LoginInfo) {
                        mOperationSubject.onNext(loginInfo)
                        // Completing right after the value means observers see a single LoginInfo
                        // and then the end of the stream.
                        mOperationSubject.onCompleted()
                        this@QRLoginDialogFragment.dismiss()
                    }
                })
    }

    override fun onAuthFinish(errCode: OAuthErrCode, authCode: String?) {
        // This only logs; the rest of the method runs whether or not the fragment is attached.
        if (!isAttachedToActivity()) {
            WRLog.log(Log.DEBUG, TAG, "onAuthFinish but not attached to activity")
        }
        WRLog.log(Log.DEBUG, TAG, "onAuthFinish oAuthErrCode:$errCode,authCode:${if (authCode != null) "***" else null}")
        // The generic text is kept only for codes that reach else. Err_OK, Err_Timeout and
        // Err_Cancel clear it, and Err_NetworkErr swaps in the network text, so a cancel, for
        // example, shows the refresh button with no toast.
        var errMsg: String? = resources.getString(R.string.login_req_fail)
        when (errCode) {
            OAuthErrCode.WechatAuth_Err_OK -> {
                errMsg = null
                // A success with a null auth code ends here with no toast and no button.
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

    override fun onAuthGotQrcode(qrcodeImgPath: String?, bytes: ByteArray?) {
        if (!isAttachedToActivity()) {
            WRLog.log(Log.DEBUG, TAG, "onAuthGotQrcode but not attached to activity")
        }
        val bmp = when {
            // A non-empty path takes priority; the bytes are decoded only when there is no path,
            // and a missing path with null bytes gives null.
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
        // BitmapFactory returns null for an unreadable file or byte array, so missing and corrupt
        // images both lead to the retry button.
        if (bmp == null) {
            WRLog.log(Log.DEBUG, TAG, "onAuthGotQrcode bmp null")
            toastFailAndRetry()
            return
        }
        baseView.imageView.setImageBitmap(QRUtil.removeBitmapSpace(bmp))
        showQrCodeImageView()
    }

    override fun onDialogShow() {
        qrCodeLogin()
        super.onDialogShow()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Clearing listeners and detaching on each dismiss stops the SDK from calling back into
        // this fragment once the dialog is gone.
        oauth.removeAllListeners()
        oauth.detach()
    }

    companion object {
        const val TAG = "QRLoginDialogFragment"
        private const val CALVAZA_APP_ID = "YOUR_WECHAT_APP_ID"
    }
}
