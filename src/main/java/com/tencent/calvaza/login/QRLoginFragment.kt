/*
 * Shows a WeChat QR code and turns a successful scan into an app login. qrCodeLogin fetches a
 * signed ticket and passes it to oauth.auth with this fragment as listener. The SDK then reports
 * back through onAuthGotQrcode, onQrcodeScanned and onAuthFinish, and on success loginWithCode
 * exchanges the auth code for login info. The view fields are set in onCreateView before the first
 * qrCodeLogin call, and mReLogin decides whether the result goes back to the caller or through the
 * normal success path.
 */
package com.tencent.calvaza.login

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.qmuiteam.qmui.widget.QMUILoadingView
import com.tencent.mm.opensdk.diffdev.DiffDevOAuthFactory
import com.tencent.mm.opensdk.diffdev.IDiffDevOAuth
import com.tencent.mm.opensdk.diffdev.OAuthErrCode
import com.tencent.mm.opensdk.diffdev.OAuthErrCode.WechatAuth_Err_Cancel
import com.tencent.mm.opensdk.diffdev.OAuthErrCode.WechatAuth_Err_NetworkErr
import com.tencent.mm.opensdk.diffdev.OAuthErrCode.WechatAuth_Err_OK
import com.tencent.mm.opensdk.diffdev.OAuthErrCode.WechatAuth_Err_Timeout
import com.tencent.mm.opensdk.diffdev.OAuthListener
import com.tencent.calvaza.account.PrivacyDialogFragment
import com.tencent.calvaza.account.model.LoginService
import com.tencent.calvaza.chat.fragment.UnLoginFeedBackFragment
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.ui.topbar.TopBar
import com.tencent.calvaza.util.Toasts
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine
import rx.android.schedulers.AndroidSchedulers

/**
 * mReLogin is true only through createQRLoginFragmentForReLogin; the public no-argument
 * constructor passes false.
 */
class QRLoginFragment private constructor(var mReLogin: Boolean) : CalvaZaFragment(), OAuthListener {
    /**
     * One OAuth instance per fragment, reused for every refresh and released in onDestroy.
     */
    private val oauth: IDiffDevOAuth = DiffDevOAuthFactory.getDiffDevOAuth()

    /**
     * These lateinit views are assigned in onCreateView; qrCodeLogin and every SDK callback touch
     * them, so calling either earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var mQrCodeImageView: ImageView
    private lateinit var mQrCodeStatus: TextView
    private lateinit var mQrCodeMask: View
    private lateinit var mQrCodeFailLayout: LinearLayout
    private lateinit var mLoadingView: QMUILoadingView
    private lateinit var mLoginFailFeedBackTV: TextView

    constructor() : this(false)

    override fun render(state: Int) {

    }

    override fun refreshData(): Int {
        return 0
    }

    /**
     * The login request runs on the background scheduler and its result is handled on the main
     * thread. doOnError sends the real-time failure report before the subscriber's error handler
     * runs.
     */
    private fun loginWithCode(code: String) {
        LoginService.login(code).subscribeOn(WRSchedulers.background())
                .doOnError { OsslogCollect.logRealTimeReport(OsslogDefine.RealTimeMonitor.LOGIN_FAIL) }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { loginInfo ->
                            if (mReLogin) {
                                // In relogin mode the info is saved first, then onUserLogin
                                // decides the result: RESULT_OK on success, RESULT_CANCELED on
                                // error. The fragment is popped in both cases.
                                LoginService.saveLoginInfo(loginInfo)
                                LoginService.onUserLogin(loginInfo)
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(
                                                { setFragmentResult(Activity.RESULT_OK, EMPTY_RESULT);popBackStack() },
                                                { setFragmentResult(Activity.RESULT_CANCELED, EMPTY_RESULT);popBackStack()}
                                        )
                            } else if (!loginInfo.userAgreement) {
                                // If the fragment has no activity, neither the privacy dialog nor
                                // the success path runs, and the login info is dropped.
                                activity?.run {
                                    // Each item the dialog emits runs the success path. Its
                                    // completion calls qrCodeLogin, which requests a fresh QR
                                    // code.
                                    PrivacyDialogFragment().show(this)
                                            .doOnCompleted { qrCodeLogin() }
                                            .subscribe {
                                                LoginFragment.onLoginSuccess(requireActivity(), loginInfo, null)
                                                LoginService.onUserLogin(loginInfo).silent()
                                            }
                                }
                            } else {
                                // The user has already accepted the agreement, so success is
                                // handled directly and onUserLogin runs without reporting back.
                                LoginFragment.onLoginSuccess(requireActivity(), loginInfo, null)
                                LoginService.onUserLogin(loginInfo).silent()
                            }

                        },
                        {
                            // The QR area is left as it is. Only the feedback link is revealed,
                            // which opens UnLoginFeedBackFragment.
                            WRLog.log(Log.DEBUG, TAG, "qr scan login fail:$it")
                            LoginService.handleLoginFail(it)
                            mLoginFailFeedBackTV.visibility = View.VISIBLE
                        }
                )
    }

    /**
     * Called from onCreateView, from a click on the fail layout, and after the privacy dialog
     * completes. It shows the spinner and resets the status text before the ticket request.
     */
    fun qrCodeLogin() {
        showLoading()

        mQrCodeStatus.setText(R.string.login_wait_for_scan)
        LoginService.wxTicket()
                .subscribeOn(WRSchedulers.background())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        {
                            val sign = it.signature
                            // A null or empty signature cannot be used for auth, so it is treated
                            // like a failed request and the retry state is shown.
                            if (sign.isNullOrEmpty()) {
                                WRLog.log(Log.ERROR, TAG, "get qrCode fail:${it}")
                                toastFailAndRetry()
                            } else {
                                // The SDK result arrives through the OAuthListener callbacks on
                                // this fragment; authRet is only logged.
                                val authRet = oauth.auth(CALVAZA_APP_ID, DEFAULT_AUTH_SCOPE, LoginService.genNonceStr(), it.timeStamp, sign, this)
                                WRLog.log(Log.DEBUG, TAG, "authRet:$authRet")
                            }

                        },
                        {
                            WRLog.log(Log.DEBUG, TAG, "wxTicket onError:$it")
                            toastFailAndRetry()
                        }
                )
    }

    /**
     * The show methods each set the same four views. The loading state hides the QR image, and the
     * other states keep it visible.
     */
    private fun showLoading() {
        mLoadingView.visibility = View.VISIBLE
        mQrCodeImageView.visibility = View.GONE
        mQrCodeFailLayout.visibility = View.GONE
        mQrCodeMask.visibility = View.GONE
    }

    private fun showQrCodeImageView() {
        mLoadingView.visibility = View.GONE
        mQrCodeImageView.visibility = View.VISIBLE
        mQrCodeFailLayout.visibility = View.GONE
        mQrCodeMask.visibility = View.GONE
    }

    /**
     * The old QR image stays visible under the mask. The fail layout is clickable and restarts
     * qrCodeLogin.
     */
    private fun showRefreshButton() {
        mLoadingView.visibility = View.GONE
        mQrCodeImageView.visibility = View.VISIBLE
        mQrCodeFailLayout.visibility = View.VISIBLE
        mQrCodeMask.visibility = View.VISIBLE

        mQrCodeFailLayout.findViewById<TextView>(R.id.textview_expire).setText(R.string.login_qr_code_expire)
        mQrCodeFailLayout.findViewById<TextView>(R.id.textview_retry).setText(R.string.login_qr_code_click_refresh)
    }

    private fun showRetryButton() {
        mLoadingView.visibility = View.GONE
        mQrCodeImageView.visibility = View.VISIBLE
        mQrCodeFailLayout.visibility = View.VISIBLE
        mQrCodeMask.visibility = View.VISIBLE

        mQrCodeFailLayout.findViewById<TextView>(R.id.textview_expire).setText(R.string.login_qr_code_expire)
        mQrCodeFailLayout.findViewById<TextView>(R.id.textview_retry).setText(R.string.login_qr_code_click_refresh)
    }

    private fun toastFailAndRetry() {
        Toasts.s(getString(R.string.login_get_qrcode_fail))
        showRetryButton()
    }

    override fun onAuthFinish(errCode: OAuthErrCode, authCode: String?) {
        WRLog.log(Log.DEBUG, TAG, "onAuthFinish oAuthErrCode:$errCode,authCode:$authCode")
        // A null or empty toastMsg suppresses the toast. For example, OK with a null authCode
        // keeps this default message, so the toast is shown and no login starts.
        var toastMsg: CharSequence? = getString(R.string.login_req_fail)
        when (errCode) {
            WechatAuth_Err_OK -> {
                if (authCode != null) {
                    loginWithCode(authCode)
                    toastMsg = null
                }
            }
            WechatAuth_Err_NetworkErr -> {
                showRefreshButton()
                toastMsg = getString(R.string.login_fail_network)
            }
            WechatAuth_Err_Cancel, WechatAuth_Err_Timeout -> {
                showRefreshButton()
                // An empty string hides the toast for cancel and timeout, while the refresh state
                // is still shown.
                toastMsg = ""
            }
            else -> {
                showRetryButton()
            }
        }
        if (!toastMsg.isNullOrEmpty()) {
            Toasts.l(toastMsg)
        }
        // Every non-OK code is sent to error tracking with its numeric code. OK is never reported,
        // even when authCode was null.
        if (errCode != WechatAuth_Err_OK) {
            OsslogCollect.logErrorTracking("QRCodeLogin", errCode.code, 0.toString(), "")
        }
    }

    override fun onAuthGotQrcode(fileUrl: String?, image: ByteArray?) {
        // A non-empty file path takes priority over the byte array. A decode failure returns null,
        // which leads to the retry state.
        val bmp: Bitmap? = if (!fileUrl.isNullOrEmpty()) {
            BitmapFactory.decodeFile(fileUrl)
        } else if (image != null) {
            BitmapFactory.decodeByteArray(image, 0, image.size)
        } else {
            null
        }
        if (bmp == null) {
            WRLog.log(Log.DEBUG, TAG, "onAuthGotQrcode bmp null")
            toastFailAndRetry()
            return
        }
        mQrCodeImageView.setImageBitmap(bmp)
        showQrCodeImageView()
    }


    /**
     * The QR image stays in place; only the status text asks the user to confirm on the phone.
     */
    override fun onQrcodeScanned() {
        mQrCodeStatus.setText(R.string.login_click_ok_to_login)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The fragment is dropped as listener before the SDK instance is detached.
        oauth.removeAllListeners()
        oauth.detach()
    }

    override fun onCreateView(): View {
        // The view is inflated with no parent, so it is returned unattached for the base fragment
        // to place.
        val mMainView = LayoutInflater.from(activity).inflate(R.layout.login_fragment_qr_code, null)
        mQrCodeImageView = mMainView.findViewById(R.id.imageview_qrcode)
        mQrCodeMask = mMainView.findViewById(R.id.qrcode_mask)
        mQrCodeFailLayout = mMainView.findViewById(R.id.qrcode_fail)
        mQrCodeFailLayout.setOnClickListener {
            WRLog.log(Log.DEBUG, TAG, "qrcode click refresh")
            qrCodeLogin()
        }
        mLoadingView = mMainView.findViewById(R.id.loading_view)
        mQrCodeStatus = mMainView.findViewById(R.id.textview_qr_status)
        mLoginFailFeedBackTV = mMainView.findViewById(R.id.textview_qr_login_fail_feedback)
        mLoginFailFeedBackTV.setOnClickListener {
            startFragment(UnLoginFeedBackFragment())
        }

        // The top-bar back button and onBackPressed both set RESULT_BACK, so the caller can tell
        // backing out apart from OK or CANCELED.
        mMainView.findViewById<TopBar>(R.id.topbar).addLeftBackImageButton().setOnClickListener {
            setFragmentResult(RESULT_BACK, EMPTY_RESULT)
            popBackStack()
        }
        // This must stay after all view fields are assigned, because qrCodeLogin reads them right
        // away.
        qrCodeLogin()
        return mMainView
    }

    override fun onBackPressed() {
        setFragmentResult(RESULT_BACK, EMPTY_RESULT)
        super.onBackPressed()
    }

    companion object {
        private const val CALVAZA_APP_ID = "YOUR_WECHAT_APP_ID"
        private const val AUTH_FRIEND = "snsapi_friend"
        /**
         * The requested scope joins user info with the friend scope, for example
         * "snsapi_userinfo,snsapi_friend".
         */
        private const val DEFAULT_AUTH_SCOPE = "snsapi_userinfo,$AUTH_FRIEND"

        fun createQRLoginFragmentForReLogin(): CalvaZaFragment {
            return QRLoginFragment(true)
        }
    }

}
