/*
 * Runs the QR-code login screen. Once the user has agreed to the terms and taps the button, it
 * fetches a ticket from LoginService and passes that ticket's signature to the WeChat diff-device
 * OAuth object. That object then calls back here with the QR image, a scanned notice and finally
 * an auth code. loginWithCode trades the code for LoginInfo, and the companion onLoginSuccess
 * starts the next activity, finishes this one and notifies LoginWatcher. All failure paths meet in
 * refreshButton, which dims the QR, shows the retry overlay and counts failures until the feedback
 * link appears.
 */
package com.tencent.calvaza.login.fragment

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Typeface
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.kotlin.alignParent4
import com.qmuiteam.qmui.kotlin.alignParentHor
import com.qmuiteam.qmui.kotlin.alignView4
import com.qmuiteam.qmui.kotlin.constraintParentId
import com.qmuiteam.qmui.kotlin.dip
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.util.QMUIDrawableHelper
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.mm.opensdk.diffdev.DiffDevOAuthFactory
import com.tencent.mm.opensdk.diffdev.OAuthErrCode
import com.tencent.mm.opensdk.diffdev.OAuthListener
import com.tencent.calvaza.CalvaZaFragmentActivity
import com.tencent.calvaza.CalvazaFragmentInjectImpl
import com.tencent.calvaza.buscollect.WRBusCollect
import com.tencent.calvaza.chat.fragment.UnLoginFeedBackFragment
import com.tencent.calvaza.eink.sfb.SFB
import com.tencent.calvaza.fontsize.FontSizeManager.fontAdaptive
import com.tencent.calvaza.fontsize.FontSizeManager.toFontSize
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.fragment.wereadfragment.CalvazaFragmentInjectInterface
import com.tencent.calvaza.login.R
import com.tencent.calvaza.loginservice.domain.LoginInfo
import com.tencent.calvaza.loginservice.model.LoginService
import com.tencent.calvaza.loginservice.watcher.LoginWatcher
import com.tencent.calvaza.model.domain.Account
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.modulecontext.ModuleContext
import com.tencent.calvaza.network.watcher.NetworkChangedWatcher
import com.tencent.calvaza.networkutil.NetworkUtil
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.toastutil.Toasts
import com.tencent.calvaza.topstatusbar.itemview.TopStatusItemType
import com.tencent.calvaza.topstatusbar.watch.TopStatusActionWatcher
import com.tencent.calvaza.topstatusbar.watch.TopStatusShowWatcher
import com.tencent.calvaza.ui._QMUIConstraintLayout
import com.tencent.calvaza.ui._QMUILinearLayout
import com.tencent.calvaza.ui.base.UnderlineTextView
import com.tencent.calvaza.ui.base.WRButton
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.ui.webview.WebViewExplorer
import com.tencent.calvaza.util.WRLog
import moai.core.watcher.Watchers
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.imageView
import org.jetbrains.anko.verticalPadding
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1

class LoginFragment : CalvaZaFragment(), OAuthListener, NetworkChangedWatcher {
    /**
     * Activity to open after login. When null, onLoginSuccess falls back to the home screen
     * intent. JvmField makes it a plain field, so the setter below does not clash with a generated
     * one.
     */
    @JvmField
    var gotoAfterLogin: Intent? = null
    /**
     * Whether the agreement box is ticked. It gates QR loading from the button, automatic
     * reloading in onNetworkChanged and the failure counting in refreshButton. Only
     * setPrivacyChecked writes it.
     */
    private var isPrivacyChecked: Boolean = false
    private lateinit var privacyCheckBox: ImageView
    private lateinit var mQrCodeImageView: ImageView
    private lateinit var mQrCodeStatus: TextView
    private lateinit var mLoadingView: TextView
    private lateinit var mQrCodeFailLayout: ConstraintLayout
    private lateinit var mExpireText: TextView
    private lateinit var retryButton: WRButton
    private lateinit var mFeedBack: TextView
    private lateinit var mLogo: ImageView
    /**
     * Counts failures that occur while the user has agreed, the feedback link is hidden and the
     * network is up. It is never reset. The feedback link appears once the count passes 2.
     */
    private var mFailCount: Int = 0;
    /**
     * Dismissed in onStop if it is showing, then set to null.
     */
    private var mCaptchaDialog: Dialog? = null
    /**
     * OAuth object held for the fragment's whole life. Each qrCodeLogin reuses it, unchecking the
     * agreement stops it, and onDestroy detaches it.
     */
    private val oauth = DiffDevOAuthFactory.getDiffDevOAuth()


    fun setGotoAfterLogin(gotoAfterLogin: Intent?) {
        this.gotoAfterLogin = gotoAfterLogin
    }

    /**
     * Host inject whose appVersionUpdate hook is left empty, so that hook does nothing on the
     * login screen.
     */
    override val imp: CalvazaFragmentInjectInterface by lazy {
        object : CalvazaFragmentInjectImpl() {
            override fun appVersionUpdate() {}
        }
    }

    companion object {
        /**
         * Host callbacks stored by LoginModule.init: the intent of the home screen after login
         * (activity, user name, the login user's intent), opening the feedback page while logged
         * out, opening a web page (url, loading message), and the fragment inject of the host.
         * They must be set before they are read.
         */
        lateinit var createIntentForHomeFragment: (context: Activity, username: String, loginUserIntent: Intent) -> Intent
        /**
         * Assigned by the host, like the other lateinit callbacks here. Reading any of them before
         * assignment throws UninitializedPropertyAccessException.
         */
        lateinit var startUnLoginFeedBackFragment: (fragment: CalvaZaFragment) -> Unit
        lateinit var startWebViewExplorer: (fragment: CalvaZaFragment, url: String, loadingMsg: String) -> Unit
        lateinit var createCalvazaFragmentInjectImpl: () -> CalvazaFragmentInjectInterface

        /**
         * Opened in WebViewExplorer when the user taps the user-agreement link.
         */
        const val USER_AGREEMENT_URL = "https://files.example/app/user_agreement_android.html?v=1";

        /**
         * Starts gotoAfterLogin, or the home screen intent when it is null. The login activity is
         * finished after startActivity, so it does not stay behind the new screen, and then
         * LoginWatcher is notified. When SFB reports isOnyxThirdGeneration, a performance event is
         * also logged with the vid (empty if null) and the device MAC address.
         */
        private fun onLoginSuccess(context: Activity, vid: String?, gotoAfterLogin: Intent?) {
            // 启动新页面
            val intX = if (gotoAfterLogin == null) {
                CalvaZaFragmentActivity.createIntentForHomeFragment(context)
            } else {
                gotoAfterLogin
            }
            // Testing gotoAfterLogin rather than intX keeps the vid off the home intent. For
            // example, a caller intent with vid_required=true and vid "42" gets ARG_USER_VID="42".
            // A caller intent without the flag reads false and gets nothing.
            if (gotoAfterLogin != null && intX.getBooleanExtra("vid_required", false)) {
                intX.putExtra("ARG_USER_VID", vid)
            }
            context.startActivity(intX)
            context.finish()
            Watchers.of(LoginWatcher::class.java).loginSuccess()
            val sfb = SFB
            if (sfb.isOnyxThirdGeneration()){
                WRBusCollect.logPerformance("onyx_third_login", 0L, 0L, vid ?: "", sfb.systemHelper.getSystemMacAddress())
            }
        }

        /**
         * Opened in WebViewExplorer when the user taps the privacy-policy link.
         */
        const val PRIVATE_URL = "https://files.example/app/user_privacy.html";

        /**
         * Entry point for callers that already hold a LoginInfo. It saves the LoginInfo first,
         * then takes the same launch path as a QR login.
         */
        fun onLoginSuccess(context: Activity, loginInfo: LoginInfo, gotoAfterLogin: Intent?) {
            LoginService.saveLoginInfo(loginInfo)
            LoginFragment.onLoginSuccess(context, loginInfo.vid, gotoAfterLogin)
        }


    }

    /**
     * Trades the WeChat auth code for LoginInfo and saves it, then waits for onUserLogin before
     * leaving the screen, so the next activity starts only after that step succeeds. A failed
     * exchange goes to handleLoginFail and then to the expired state. A failed onUserLogin goes
     * straight to the expired state, so in both cases the user can refresh the QR.
     */
    private fun loginWithCode(authCode: String, isAutoLogout: Boolean = false) {
        bindObservable(LoginService.login(authCode, isAutoLogout), { loginInfo ->
            LoginService.saveLoginInfo(loginInfo)
            // The result is observed on the main thread because onLoginSuccess starts an activity
            // and showTimeout changes views. bindToLifecycle ties the subscription to this
            // fragment.
            LoginService.onUserLogin(loginInfo).compose(bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe ({
                        onLoginSuccess(requireActivity(), loginInfo.vid, gotoAfterLogin)
                    }, {
                        showTimeout()
                    })
        }, {err ->
            WRLog.log(Log.ERROR, TAG, "qr scan login fail", err)
            LoginService.handleLoginFail(err)
            showTimeout()
        })
    }

    /**
     * Begins a QR round: shows the loading text, hides the fail overlay and fetches a ticket on
     * the background scheduler. A ticket with a null or empty signature leads to retry. Otherwise
     * oauth.auth starts with this fragment as its listener, and the image arrives later in
     * onAuthGotQrcode. If the fetch itself fails, retry is shown when the network is up and
     * reconnect when it is down.
     */
    private fun qrCodeLogin() {
        mLoadingView.visibility = View.VISIBLE
        mQrCodeFailLayout.visibility = View.GONE
        mQrCodeStatus.setText(R.string.login_wait_for_scan)
        LoginService.wxTicket().subscribeOn(WRSchedulers.background()).compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    mLoadingView.visibility = View.GONE
                    val signature = result.signature;
                    if (null == signature || signature.isEmpty()) {
                        WRLog.log(Log.ERROR, TAG, "get qrCode fail:$result");
                        showRetry()
                    } else {
                        // authRet is only logged. The actual outcome arrives through the
                        // OAuthListener callbacks in this class.
                        val authRet = oauth.auth("YOUR_WECHAT_APP_ID", "snsapi_userinfo,snsapi_friend,snsapi_favorites", LoginService.genNonceStr(), result.timeStamp, signature, this);
                        WRLog.log(Log.DEBUG, TAG, "authRet:$authRet");
                    }
                }, { e ->
                    WRLog.log(Log.DEBUG, TAG, "wxTicket onError:$e");
                    if (NetworkUtil.isNetworkConnected()) {
                        showRetry()
                    } else {
                        showReconnect()
                    }
                })

    }

    /**
     * The shared failure state. It hides the loading text, dims the QR to 10% opacity and shows
     * the overlay with the given tip (hidden when blank) and the button label. Example: two
     * timeouts while agreed and online leave mFailCount at 2 and no feedback link. A third timeout
     * makes it 3 > 2, shows the link and sets the status title's bottom margin to 14dp.
     */
    private fun refreshButton(tips: String, action: String) {
        mLoadingView.visibility = View.GONE
        mQrCodeImageView.setAlpha(0.1f)
        mQrCodeFailLayout.visibility = View.VISIBLE
        if (!tips.isBlank()) {
            mExpireText.setText(tips)
            mExpireText.visibility = View.VISIBLE
        } else {
            mExpireText.visibility = View.GONE
        }
        retryButton.setText(action)

        if (isPrivacyChecked) {
            // Once the feedback link is on screen, isShown is true and counting stops.
            if (!mFeedBack.isShown) {
                if (NetworkUtil.isNetworkConnected()) {
                    mFailCount++;
                    if (mFailCount > 2) {
                        mFeedBack.visibility = View.VISIBLE;
                        val layoutParams = mQrCodeStatus.layoutParams as ViewGroup.MarginLayoutParams
                        layoutParams.bottomMargin = dip(14);
                        mQrCodeStatus.requestLayout();
                    }
                }
            }
        }
    }

    /**
     * Sets the flag and the checkbox icon. Unchecking also puts back the placeholder QR and the
     * waiting text, stops any running auth, and shows the overlay with no tip and a get-QR-code
     * button, so no live QR stays on screen without agreement. Checking changes nothing else; the
     * QR loads only through the button's clickAction.
     */
    private fun setPrivacyChecked(value: Boolean) {
        isPrivacyChecked = value
        if (value) {
            privacyCheckBox.setImageResource(R.drawable.icon_checkbox_mini_checked);
        } else {
            privacyCheckBox.setImageResource(R.drawable.icon_checkbox_mini);
            mQrCodeImageView.setImageResource(R.drawable.fakeqrcode)
            mQrCodeStatus.setText(R.string.login_wait_for_scan)
            oauth.stopAuth()
            refreshButton("", "获取二维码");
        }
    }

    /**
     * Undoes refreshButton: the QR returns to full opacity and both the loading text and the
     * overlay are hidden.
     */
    private fun showQrCodeImageView() {
        mLoadingView.visibility = View.GONE
        mQrCodeImageView.alpha = 1f
        mQrCodeFailLayout.visibility = View.GONE
    }


    /**
     * refreshButton counts this as a failure only if NetworkUtil reports a connection at that
     * moment.
     */
    private fun showReconnect() {
        refreshButton("网络已断开", "重新连接");
    }

    /**
     * Used when neither the ticket nor the QR image can be obtained.
     */
    private fun showRetry() {
        val tips = resources.getString(R.string.login_get_qrcode_fail)
        val action = resources.getString(R.string.login_qr_code_click_retry)
        refreshButton(tips, action)
    }

    /**
     * Expired state. Besides timeout, it is also used for a cancelled scan, unhandled OAuth codes
     * and failed logins.
     */
    private fun showTimeout() {
        val tips = resources.getString(R.string.login_qr_code_expire)
        val action = resources.getString(R.string.login_qr_code_click_refresh)
        refreshButton(tips, action);
    }

    /**
     * errString starts as the generic failure message, and each handled branch clears it. A toast
     * therefore appears only for OK with a null authCode, which changes no view, and for codes
     * outside the listed ones, which also show the expired overlay.
     */
    override fun onAuthFinish(errCode: OAuthErrCode, authCode: String?) {
        WRLog.log(Log.DEBUG, TAG, "onAuthFinish oAuthErrCode:$errCode,authCode:$authCode");
        var errString: CharSequence? = context.resources.getString(R.string.login_req_fail);
        when (errCode) {
            OAuthErrCode.WechatAuth_Err_OK -> {
                if (null != authCode) {
                    loginWithCode(authCode, false);
                    errString = null;
                }
            }
            OAuthErrCode.WechatAuth_Err_Timeout, OAuthErrCode.WechatAuth_Err_Cancel -> {
                showTimeout();
                errString = null;
            }
            OAuthErrCode.WechatAuth_Err_NetworkErr -> {
                showReconnect();
                errString = null;
            }
            else -> {
                showTimeout()
            }
        }
        if (null != errString && errString.isNotEmpty()) {
            Toasts.s(errString);
        }
    }

    /**
     * Prefers the image file path and falls back to the raw bytes. If neither gives a bitmap,
     * because both are missing or decoding returns null, retry is shown. Otherwise the QR is
     * displayed at full opacity.
     */
    override fun onAuthGotQrcode(qrcodeImgPath: String?, bytes: ByteArray?) {
        val bitmap = if (!qrcodeImgPath.isNullOrEmpty()) {
            BitmapFactory.decodeFile(qrcodeImgPath)
        } else if (bytes != null) {
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        } else {
            null
        }
        if (bitmap == null) {
            WRLog.log(Log.DEBUG, TAG, "onAuthGotQrcode bmp null");
            showRetry()
        } else {
            mQrCodeImageView.setImageBitmap(bitmap);
            showQrCodeImageView()
        }
    }

    /**
     * Builds the view tree. The logo sits at the top with the status title below it, and the QR
     * fills the space between the title and the agreement row. The loading text and fail overlay
     * are stacked on the QR's bounds, and the feedback link is pinned to the bottom. Each view is
     * stored in its lateinit field as it is built, and setPrivacyChecked(false) at the end needs
     * all of them in place.
     */
    override fun onCreateView(): View = _QMUIConstraintLayout(context).apply {
        ankoView({ _QMUIConstraintLayout(it) }, 0) {
            //login logo
            imageView {
                id = QMUIViewHelper.generateViewId()
                setImageDrawable(QMUIDrawableHelper.getVectorDrawable(context, R.drawable.icon_general_calvaza_emblem_horizontal));
                // Only in DEBUG builds, a long press saves test LoginInfo and requests a refresh
                // token with empty values. Errors turn into an empty stream, so onLoginSuccess
                // runs only if that request emits.
                if (ModuleContext.config.DEBUG) {
                    setOnLongClickListener {
                        LoginService.saveLoginInfo(LoginInfo().apply {
                            this.vid = "";
                            this.openId = "test_openid"
                            this.user = User().apply {
                                this.avatar = ""
                                this.name = "test"
                            }
                        })
                        val user = Account()
                        user.vid = ""
                        user.avatar = ""
                        user.refreshToken = ""
                        LoginService.getRefreshTokenObservable(user.refreshToken, false, "")
                                .subscribeOn(WRSchedulers.background())
                                .onErrorResumeNext(EmptyOnError())
                                .subscribe(Action1 {
                                    onLoginSuccess(requireActivity(), user.vid, null)
                                }, IgnoreErrorAction, NoOpCompleted);
                        // Returning true consumes the long press.
                        true
                    }
                }
            }.lparams {
                alignParentHor()
                topToTop = constraintParentId
            }.run {
                mLogo = this
            }

            //title
            ankoView({ WRTextView(it) }, 0) {
                id = QMUIViewHelper.generateViewId()
                fontAdaptive { setTextSize(toFontSize(16f))}
                typeface = Typeface.DEFAULT_BOLD
                setText(R.string.login_wait_for_scan)
            }.lparams {
                alignParentHor()
                topToBottom = mLogo.id
                topMargin = dimen(R.dimen.logo_margin_bottom);
            }.run {
                mQrCodeStatus = this
            }

            //privacy agreement
            val top = QMUIViewHelper.generateViewId()
            val bottom = QMUIViewHelper.generateViewId()

            ankoView({ _QMUILinearLayout(it) }, 0) {
                id = top
                orientation = LinearLayout.HORIZONTAL
                val bPadding = dip(2)
                val padding = dip(4);
                ankoView({ _QMUILinearLayout(it) }, 0) {
                    orientation = LinearLayout.HORIZONTAL
                    background = ContextCompat.getDrawable(context,
                            R.drawable.eink_s_normal_bg_drawable)
                    gravity = Gravity.CENTER_VERTICAL
                    imageView {
                        imageTintList = ContextCompat.getColorStateList(context, R.color.eink_s_normal_text_color)
                    }.run {
                        privacyCheckBox = this
                    }
                    ankoView({ WRTextView(it) }, 0) {
                        setPadding(padding, bPadding, padding, bPadding)
                        text = "已阅读并同意"
                        setTextColor(ContextCompat.getColorStateList(context, R.color.eink_s_normal_text_color))
                        typeface = Typeface.DEFAULT_BOLD
                        fontAdaptive { setTextSize(toFontSize(13f))}
                    }
                    // A tap anywhere on the box or its label toggles agreement, including the
                    // reset that unchecking performs.
                    onClick {
                        setPrivacyChecked(!isPrivacyChecked)
                    }
                }
                ankoView({ UnderlineTextView(it) }, 0) {
                    verticalPadding = bPadding
                    text = "用户协议"
                    setTextColor(ContextCompat.getColorStateList(context, R.color.eink_s_normal_text_color))
                    typeface = Typeface.DEFAULT_BOLD
                    fontAdaptive { setTextSize(toFontSize(13f))}
                    background = ContextCompat.getDrawable(context,
                            R.drawable.eink_s_normal_bg_drawable)
                    onClick {
                        startFragment(WebViewExplorer(USER_AGREEMENT_URL,"用户协议"))
                    }
                }

                ankoView({ WRTextView(it) }, 0) {
                    text = "&"
                    setPadding(padding, bPadding, padding, bPadding)
                    typeface = Typeface.DEFAULT_BOLD
                    fontAdaptive { setTextSize(toFontSize(13f))}
                }

                ankoView({ UnderlineTextView(it) }, 0) {
                    verticalPadding = bPadding
                    text = "隐私政策"
                    setTextColor(ContextCompat.getColorStateList(context, R.color.eink_s_normal_text_color))
                    typeface = Typeface.DEFAULT_BOLD
                    fontAdaptive { setTextSize(toFontSize(13f))}
                    background = ContextCompat.getDrawable(context,
                            R.drawable.eink_s_normal_bg_drawable)
                    onClick {
                        startFragment(WebViewExplorer(PRIVATE_URL,"隐私政策"))
                    }
                }

            }.lparams {
                alignParentHor()
                bottomToTop = bottom
                bottomMargin = dip(8)
            }
            ankoView({ UnderlineTextView(it) }, 0) {
                id = bottom
                fontAdaptive { setTextSize(toFontSize(14f))}
                text = "意见反馈"
                background = ContextCompat.getDrawable(context,
                        R.drawable.eink_s_normal_bg_drawable)
                setTextColor(ContextCompat.getColorStateList(context, R.color.eink_s_normal_text_color))
                underlineTopMargin = dip(2)
                underlineWidth = dip(1)
                onClick {
                    startFragment(UnLoginFeedBackFragment())
                }
                // Stays hidden until refreshButton counts more than two failures.
                visibility = View.GONE
                setPadding(0,0,0,dip(3))
            }.lparams {
                alignParentHor()
                bottomToBottom = constraintParentId
            }.run {
                mFeedBack = this
            }

            //qrcode image view
            imageView {
                id = QMUIViewHelper.generateViewId()
                setImageResource(R.drawable.fakeqrcode)
            }.lparams(dimen(R.dimen.login_qrcode_size), dimen(R.dimen.login_qrcode_size)) {
                alignParentHor()
                topMargin = dimen(R.dimen.qrcode_margin_top)
                bottomMargin = dimen(R.dimen.qrcode_margin_bottom)
                topToBottom = mQrCodeStatus.id
                // Places the QR between the status title and the agreement row.
                bottomToTop = top
            }.run {
                mQrCodeImageView = this
            }


            //loading
            ankoView({ WRTextView(it) }, 0) {
                fontAdaptive { setTextSize(toFontSize(15f))}
                typeface = Typeface.DEFAULT_BOLD
                text = "加载中…"
            }.lparams {
                // Puts the loading text over the QR image's bounds, as the fail overlay below also
                // does.
                alignView4(mQrCodeImageView.id)
            }.run {
                mLoadingView = this
            }

            //failLayout
            ankoView({ _QMUIConstraintLayout(it) }, 0) {
                val bottom = QMUIViewHelper.generateViewId()
                ankoView({ WRTextView(it) }, 0) {
                    fontAdaptive { setTextSize(toFontSize(16f))}
                    typeface = Typeface.DEFAULT_BOLD
                }.lparams {
                    alignParentHor()
                    topToTop = constraintParentId
                    bottomToTop = bottom
                    bottomMargin = dip(17)
                }.run {
                    mExpireText = this
                }
                ankoView({ WRButton(it) }, 0) {
                    id = bottom
                    setButtonType(8, dip(8))
                    fontAdaptive { setTextSize(toFontSize(15f))}
                    typeface = Typeface.DEFAULT_BOLD
                    setTextColor(ContextCompat.getColorStateList(context, R.color.eink_s_normal_text_color))
                    onClick {
                        WRLog.log(Log.DEBUG, TAG, "qrcode click refresh");

                        // Online, it loads a QR. Offline on the e-ink launcher, it clicks the top
                        // bar's Wi-Fi item; offline elsewhere, it shows reconnect.
                        fun clickAction() {
                            if (NetworkUtil.isNetworkConnected()) {
                                qrCodeLogin();
                            } else {
                                if (ModuleContext.isEinkLauncher()) {
                                    Watchers.of(TopStatusActionWatcher::class.java).clickItem(TopStatusItemType.WifiItem)
                                } else showReconnect()
                            }
                        }
                        // Without agreement, the dialog opens first. A result of 0 marks agreement
                        // and continues; any other result leaves the screen as it is.
                        if (isPrivacyChecked) {
                            clickAction()
                        } else {
                            PrivacyDialogFragment().show(requireActivity())
                                    .subscribe {
                                        if (it == 0) {
                                            setPrivacyChecked(true)
                                            clickAction()
                                        }
                                    }
                        }
                    }
                }.lparams(dip(137), dip(40)) {
                    alignParentHor()
                    bottomToBottom = constraintParentId
                }.run {
                    retryButton = this
                }
                // Starts hidden, but setPrivacyChecked(false) below shows it with the get-QR-code
                // button.
                visibility = View.GONE
            }.lparams {
                alignView4(mQrCodeImageView.id)
            }.run {
                mQrCodeFailLayout = this
            }
        }.lparams {
            alignParent4()
        }

        // Starting unchecked means no QR is requested until the user agrees. refreshButton does
        // not count this as a failure because the flag is false.
        setPrivacyChecked(false)
        // Posted to run on a later main-thread pass. It limits the top status bar to time,
        // brightness, Wi-Fi and battery.
        post {
            Watchers.of(TopStatusShowWatcher::class.java).hideAllItem()
            Watchers.of(TopStatusShowWatcher::class.java).setItemShow(listOf(
                    TopStatusItemType.Time,TopStatusItemType.Brightness,TopStatusItemType.WifiItem,TopStatusItemType.Battery),true)
        }
    }

    /**
     * Listeners are removed before detaching, so no later OAuth callback reaches this fragment's
     * views.
     */
    override fun onDestroy() {
        super.onDestroy()
        oauth.removeAllListeners()
        oauth.detach()
    }

    /**
     * Reloads the QR on reconnect only when the user has agreed and the fail overlay is on screen;
     * a QR already showing is left alone.
     */
    override fun onNetworkChanged(isConnected: Boolean, isWifi: Boolean, isMobile: Boolean) {
        if (isConnected && isPrivacyChecked) {
            if (mQrCodeFailLayout.isShown) {
                qrCodeLogin()
            }
        }
    }

    /**
     * The QR was scanned but not yet confirmed; onAuthFinish comes after.
     */
    override fun onQrcodeScanned() {
        mQrCodeStatus.setText(R.string.login_click_ok_to_login)
    }

    /**
     * Turns off the left-edge swipe while this screen is started.
     */
    override fun onStart() {
        super.onStart()
        SFB.systemHelper.setSwipeFromLeftEnable(false);
    }

    override fun onStop() {
        super.onStop()
        mCaptchaDialog?.run {
            if (isShowing) {
                dismiss()
            }
        }
        mCaptchaDialog = null
    }

    /**
     * Turns Wi-Fi on at each render if it is off, so the ticket and QR can be fetched.
     */
    override fun render(refreshState: Int) {
        val sfb = SFB
        if (!sfb.wifiHelper.isWifiEnabled()) {
            WRLog.log(Log.INFO, TAG, "setWifiEnabled true LoginFragment")
            sfb.wifiHelper.setWifiEnabled(true)
        }
    }

}
