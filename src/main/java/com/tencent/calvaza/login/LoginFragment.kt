/*
 * Drives a QR-code login screen: it asks LoginService for a ticket, passes the ticket's signature
 * to the OAuth SDK, shows the QR bitmap the SDK sends back, and turns the final auth code into
 * LoginInfo before opening the next activity. Control runs qrCodeLogin, then oauth.auth, then the
 * callbacks onAuthGotQrcode, onQrcodeScanned and onAuthFinish, then loginWithCode and finally
 * onLoginSuccess. Failures end in showRetryButton or showRefreshButton, which put the mask and
 * retry layout over the last QR image, and the retry button re-enters qrCodeLogin. The QR bitmap
 * is held in a companion field, so a recreated fragment can redraw it before a new ticket arrives.
 */
package com.tencent.calvaza.login

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.qmuiteam.qmui.widget.QMUILoadingView
import com.tencent.mm.opensdk.diffdev.DiffDevOAuthFactory
import com.tencent.mm.opensdk.diffdev.IDiffDevOAuth
import com.tencent.mm.opensdk.diffdev.OAuthErrCode
import com.tencent.mm.opensdk.diffdev.OAuthListener
import com.tencent.calvaza.LauncherActivity
import com.tencent.calvaza.CalvaZaFragmentActivity
import com.tencent.calvaza.CalvazaFragmentInjectImpl
import com.tencent.calvaza.account.domain.LoginInfo
import com.tencent.calvaza.account.domain.TicketResult
import com.tencent.calvaza.account.model.LoginService
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.fragment.wereadfragment.CalvazaFragmentInjectInterface
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.ui.base.WRButton
import com.tencent.calvaza.ui.base.WRKotlinKnife
import com.tencent.calvaza.ui.base.bindView
import com.tencent.calvaza.ui.bottombar.BottomBar
import com.tencent.calvaza.ui.bottombar.BottomBarButton
import com.tencent.calvaza.ui.kotlin.onClick
import com.tencent.calvaza.util.Toasts
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.WRUIHelper
import com.tencent.calvaza.wxapi.WXEntryActivity

import moai.core.watcher.Watchers

import rx.android.schedulers.AndroidSchedulers

/**
 * This fragment is passed as the OAuthListener to oauth.auth, so the SDK's QR, scan and finish
 * callbacks all land on this instance.
 */
@Suppress("DEPRECATION")
class LoginFragment : CalvaZaFragment(), OAuthListener {

    /**
     * Held for the life of the fragment; each qrCodeLogin call starts a new auth on this same
     * instance.
     */
    private val oauth: IDiffDevOAuth = DiffDevOAuthFactory.getDiffDevOAuth()

    private val mLogo: ImageView by bindView(R.id.app_icon)
    private val mLoadingView: QMUILoadingView by bindView(R.id.login_loading)
    private val mQrCodeImageView: ImageView by bindView(R.id.imageview_qrcode)
    private val mQrCodeMask: View by bindView(R.id.qrcode_mask)
    private val mQrCodeFailLayout: LinearLayout by bindView(R.id.qrcode_fail)
    private val mExpireText: TextView by bindView(R.id.textview_expire)
    private val retryButton: WRButton by bindView(R.id.textview_retry)
    private val mQrCodeStatus: TextView by bindView(R.id.textview_qr_status)
    private val mBottomBar: BottomBar by bindView(R.id.bottombar)

    /**
     * 控制Fragment暂停时是否需要重新显示加载圈
     */
    private var canShowLoading: Boolean = false

    /**
     * If this dialog is showing in onStop, it is dismissed there, and the field is cleared.
     */
    private var mCaptchaDialog: Dialog? = null

    /**
     * Optional destination after login; when it is null, onLoginSuccess falls back to the
     * book-store intent.
     */
    var gotoAfterLogin: Intent? = null

    /**
     * Login has two stages. login(code) yields LoginInfo, which is saved before onUserLogin runs,
     * and the activity switches only when that second stream succeeds on the main thread. A
     * second-stage failure shows the retry overlay, while a failure of login itself is logged and
     * passed to handleLoginFail without changing the QR views.
     */
    private fun loginWithCode(code: String) {
        bindObservable(LoginService.login(code), { loginInfo: LoginInfo ->
            LoginService.saveLoginInfo(loginInfo)
            LoginService.onUserLogin(loginInfo)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        // requireActivity throws if the fragment has been detached by the time the
                        // stream emits.
                        onLoginSuccess(requireActivity(), loginInfo.vid, gotoAfterLogin)
                    }, {
                        showRetryButton()
                    })
        }, { err: Throwable ->
            WRLog.log(3, TAG, "qr scan login fail:" + err.toString())
            LoginService.handleLoginFail(err)
        })
    }

    private fun qrCodeLogin() {
        // While the ticket request is pending this flag stays true, so onPause makes the loading
        // view visible again until the result arrives.
        canShowLoading = true
        mLoadingView.visibility = View.VISIBLE
        mLoadingView.a()
        mQrCodeStatus.setText(R.string.login_wait_for_scan)
        LoginService.wxTicket()
                .subscribeOn(WRSchedulers.background())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result: TicketResult ->
                    canShowLoading = false
                    mLoadingView.visibility = View.GONE
                    mLoadingView.b()
                    val signature: String? = result.signature
                    // A null or empty signature is treated like a stream error: a TicketResult
                    // with signature "" shows a toast and the retry overlay, and auth is never
                    // called.
                    if (signature.isNullOrEmpty()) {
                        WRLog.log(6, TAG, "get qrCode fail:$result")
                        toastFailAndRetry()
                    } else {
                        // A new nonce is generated for each call, while the timestamp and
                        // signature come from the ticket. The boolean result is only logged, and
                        // the QR image arrives later through onAuthGotQrcode.
                        val authRet: Boolean = oauth.auth(WXAPPID, DEFAULT_AUTH_SCOPE, LoginService.genNonceStr(), result.timeStamp, signature, this@LoginFragment)
                        WRLog.log(3, TAG, "authRet:$authRet")
                    }
                }, { error ->
                    WRLog.log(3, TAG, "wxTicket onError:${error}")
                    toastFailAndRetry()
                })
    }

    /**
     * Final state once a QR bitmap is ready: only the image is visible, with no mask and no fail
     * layout.
     */
    private fun showQrCodeImageView() {
        mLoadingView.visibility = View.GONE
        mQrCodeImageView.visibility = View.VISIBLE
        mQrCodeFailLayout.visibility = View.GONE
        mQrCodeMask.visibility = View.GONE
    }

    /**
     * Used for network error, timeout and cancel. It clears the cached QR so a recreated fragment
     * won't redraw an old code, while the current image view keeps showing it under the mask.
     */
    private fun showRefreshButton() {
        loginQR = null
        mLoadingView.visibility = View.GONE
        mQrCodeImageView.visibility = View.VISIBLE
        mQrCodeFailLayout.visibility = View.VISIBLE
        mQrCodeMask.visibility = View.VISIBLE
        mExpireText.setText(R.string.login_qr_code_expire)
        retryButton.setText(R.string.login_qr_code_click_refresh)
    }

    /**
     * Reached from ticket failures, an undecodable QR, unrecognised auth errors and second-stage
     * login failure; it sets the same view state as showRefreshButton.
     */
    fun showRetryButton() {
        loginQR = null
        mLoadingView.visibility = View.GONE
        mQrCodeImageView.visibility = View.VISIBLE
        mQrCodeFailLayout.visibility = View.VISIBLE
        mQrCodeMask.visibility = View.VISIBLE
        mExpireText.setText(R.string.login_qr_code_expire)
        retryButton.setText(R.string.login_qr_code_click_refresh)
    }

    private fun toastFailAndRetry() {
        Toasts.s(getString(R.string.login_get_qrcode_fail))
        showRetryButton()
    }

    /**
     * Each result code gives a view state and an optional long toast. OK with a code logs in
     * silently, and OK without a code toasts req_fail and leaves the views as they are. A network
     * error shows refresh and toasts, timeout and cancel show refresh silently, and any other code
     * shows retry and toasts req_fail.
     */
    override fun onAuthFinish(errCode: OAuthErrCode, authCode: String?) {
        WRLog.log(3, TAG, "onAuthFinish oAuthErrCode:$errCode,hasAuthCode:${authCode != null}")
        val errMsg: String? = when (errCode) {
            OAuthErrCode.WechatAuth_Err_OK -> {
                if (authCode != null) {
                    loginWithCode(authCode)
                    null
                } else {
                    getString(R.string.login_req_fail)
                }
            }
            OAuthErrCode.WechatAuth_Err_NetworkErr -> {
                showRefreshButton()
                getString(R.string.login_fail_network)
            }
            OAuthErrCode.WechatAuth_Err_Timeout,
            OAuthErrCode.WechatAuth_Err_Cancel -> {
                showRefreshButton()
                null
            }
            else -> {
                showRetryButton()
                getString(R.string.login_req_fail)
            }
        }
        if (!errMsg.isNullOrEmpty()) {
            Toasts.l(errMsg!!)
        }
    }

    override fun onAuthGotQrcode(qrcodePath: String?, imgBuf: ByteArray?) {
        // A non-empty path wins over the buffer: if the path's file fails to decode, bmp is null
        // and the retry path runs even when imgBuf was also supplied.
        val bmp: Bitmap? = when {
            !qrcodePath.isNullOrEmpty() -> BitmapFactory.decodeFile(qrcodePath)
            null != imgBuf -> BitmapFactory.decodeByteArray(imgBuf, 0, imgBuf.size)
            else -> null
        }
        if (bmp == null) {
            WRLog.log(3, TAG, "onAuthGotQrcode bmp null")
            toastFailAndRetry()
            return
        }

        // Cached in the companion so the image survives this fragment instance and can be shown by
        // the next onCreateView.
        loginQR = bmp
        mQrCodeImageView.setImageBitmap(bmp)
        showQrCodeImageView()
    }

    override fun onQrcodeScanned() {
        // Only the status text changes here; the login itself waits for onAuthFinish.
        mQrCodeStatus.setText(R.string.login_click_ok_to_login)
    }

    /**
     * Builds and styles the view, then starts a ticket request at the end, so every view creation
     * begins a fresh QR flow.
     */
    override fun onCreateView(): View {
        val root: View = LayoutInflater.from(activity).inflate(R.layout.login_fragment_no_video, null, false)
        WRKotlinKnife.bind(this, root)

        val logoParam: ConstraintLayout.LayoutParams = mLogo.layoutParams as ConstraintLayout.LayoutParams
        logoParam.width = activity!!.resources.getDimensionPixelSize(R.dimen.login_logo_width)
        logoParam.height = WRUIHelper.getDrawableHeight(activity!!.resources.getDimensionPixelSize(R.dimen.login_logo_width), 4.25f)
        mLogo.layoutParams = logoParam

        //保留二维码图片
        if (null != loginQR) {
            // The cached image stays visible underneath while the new ticket request is pending.
            mQrCodeImageView.setImageBitmap(loginQR)
            mQrCodeImageView.visibility = View.VISIBLE
        }

        mQrCodeStatus.textSize = WRUIHelper.textSize(context, 16f)

        mExpireText.typeface = Typeface.DEFAULT_BOLD
        mExpireText.textSize = WRUIHelper.textSize(context, 17f)

        retryButton.buttonType = 8
        retryButton.textSize = WRUIHelper.textSize(context, 16f)
        retryButton.typeface = Typeface.DEFAULT_BOLD

        mLoadingView.visibility = View.VISIBLE
        mLoadingView.a()
        // qrCodeLogin at the end of this method sets the flag back to true.
        canShowLoading = false
        // Refresh re-runs the whole ticket and auth flow rather than only redrawing the image.
        retryButton.setOnClickListener {
            mLoadingView.visibility = View.VISIBLE
            mLoadingView.a()
            WRLog.log(3, TAG, "qrcode click refresh")
            qrCodeLogin()
        }
        mBottomBar.background = null
        mBottomBar.addButton(BottomBarButton(context, "退出", R.drawable.icon_toolbar_back).apply {
            // The exit button pops this fragment off the back stack.
            onClick {
                popBackStack()
            }
        }, BottomBar.BottomBarButtonPosition.Left)
        qrCodeLogin()
        return root
    }

    override fun onPause() {
        super.onPause()
        // If the ticket is still pending, the loading view is shown again on pause.
        if (canShowLoading) {
            mLoadingView.visibility = View.VISIBLE
            mLoadingView.a()
        }
    }

    override fun onStop() {
        super.onStop()
        // Dismissed only when showing, then the reference is dropped either way.
        mCaptchaDialog?.apply {
            if (isShowing) {
                dismiss()
            }
        }
        mCaptchaDialog = null
    }

    override fun render(i: Int) {
        // The loading view is left as it is while WXEntryActivity reports an auth in progress.
        if (!WXEntryActivity.isAuthing()) {
            mLoadingView.b()
            mLoadingView.visibility = View.GONE
        }
    }

    /**
     * The drag-back gesture is refused on this screen.
     */
    override fun canDragBack(): Boolean {
        return false
    }

    override fun onLastFragmentFinish(): Any? {
        return null
    }

    /**
     * Built lazily: it turns the update and sync hooks into no-ops and hides the global audio
     * button.
     */
    override val imp: CalvazaFragmentInjectInterface by lazy {
        object : CalvazaFragmentInjectImpl() {
            override fun appVersionUpdate() {}
            override fun syncFeatureFinished() {}
            override fun needShowGlobalAudioButton(): Boolean = false
        }
    }

    companion object {
        private const val TAG = "LoginFragment"
        private const val DEFAULT_AUTH_SCOPE = "snsapi_userinfo,snsapi_friend"
        private const val WXAPPID = "YOUR_WX_APP_ID"
        private var loginQR: Bitmap? = null //缓存二维码图片

        /**
         * Calls initReaderTool, starts either the caller's intent or the book-store intent,
         * finishes the activity and then notifies LoginWatcher observers. ARG_USER_VID is added
         * only when the caller's intent has vid_required set to true; the fallback intent never
         * gets it.
         */
        private fun onLoginSuccess(context: Activity, vid: String?, ArgIntent: Intent?) {
            LauncherActivity.initReaderTool(context)
            val intent = ArgIntent ?: CalvaZaFragmentActivity.createIntentForBookStore(context)
            if (ArgIntent != null) {
                if (intent.getBooleanExtra("vid_required", false)) {
                    intent.putExtra("ARG_USER_VID", vid)
                }
            }
            context.startActivity(intent)
            context.finish()
            Watchers.of(LoginWatcher::class.java).loginSuccess()
        }

        /**
         * Public entry for callers that already hold LoginInfo: it saves the info first, then runs
         * the same launch steps as the private overload.
         */
        fun onLoginSuccess(context: Activity, loginInfo: LoginInfo, intent: Intent?) {
            LoginService.saveLoginInfo(loginInfo)
            onLoginSuccess(context, loginInfo.vid, intent)
        }

    }

}
