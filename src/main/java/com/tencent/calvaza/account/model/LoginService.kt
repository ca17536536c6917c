/*
 * Runs the account session: login with an auth code, guest login, token refresh, kick-out, logout
 * and captcha verification. Login and refresh requests are signed with the device id, a timestamp
 * and a random number, then sent through one Retrofit interface built once at init. Successful
 * login or refresh results pass through saveLoginInfo, which writes the Account and makes it
 * current. Refresh failures pass through handleRefreshTokenError, which kicks out, stores a forced
 * token, or lets the error through. Kick-out and logout abort downloads, unbind push, then finish
 * all pages and kill the process.
 */
package com.tencent.calvaza.account.model

import android.content.Context
import android.content.Intent
import android.os.Process
import android.util.Log
import android.webkit.CookieManager
import android.webkit.CookieSyncManager

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.tencent.captchasdk.TCaptchaDialog
import com.tencent.captchasdk.c_2
import com.tencent.calvaza.ReaderFragmentActivity
import com.tencent.calvaza.WRApplicationContext
import com.tencent.calvaza.WRPageManager
import com.tencent.calvaza.CalvaZaFragmentActivity
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.account.PhoneId
import com.tencent.calvaza.account.domain.LoginInfo
import com.tencent.calvaza.account.domain.TicketResult
import com.tencent.calvaza.book.ReaderManager
import com.tencent.calvaza.downloader.DownloadTaskManager
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.login.GuestModeWatcher
import com.tencent.calvaza.login.KickOutWatcher
import com.tencent.calvaza.model.domain.Account
import com.tencent.calvaza.modulecontext.ModuleContext
import com.tencent.calvaza.modulecontext.ProcessManager
import com.tencent.calvaza.network.NetworkErrorHandler
import com.tencent.calvaza.network.Networks
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.network.WRRetryHandler
import com.tencent.calvaza.network.exception.NoAccessTokenException
import com.tencent.calvaza.network.interceptor.VerifyAccountInterceptor
import com.tencent.calvaza.network.interceptor.WRRequestInterceptor
import com.tencent.calvaza.network.interceptor.WRResponseInterceptor
import com.tencent.calvaza.preferences.ConditionPrefs
import com.tencent.calvaza.prefs.DevicePrefs
import com.tencent.calvaza.prefs.Preferences
import com.tencent.calvaza.push.PushManager
import com.tencent.calvaza.rxutil.TransformerSerial
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.ui.LoginInfos
import com.tencent.calvaza.user.follow.model.FollowService
import com.tencent.calvaza.util.DeviceId
import com.tencent.calvaza.util.Toasts
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.action.AntiReplayAction
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine
import com.tencent.calvaza.util.log.osslog.TransformerKeyFunc
import com.tencent.calvaza.util.log.osslog.TransformerPerf
import com.tencent.calvaza.util.rxutilies.TransformerQueue
import com.tencent.calvaza.wxapi.WXEntryActivity

import g.b.d_2

import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.security.SecureRandom
import java.util.concurrent.TimeUnit

import moai.core.utilities.appstate.AppStatuses
import moai.core.watcher.Watchers
import moai.rx.TransformerShareTo

import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.RetryError
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.comverter.fastjson.FastjsonConverterFactory

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.subjects.PublishSubject

object LoginService : AntiReplayAction {
    const val INVALID_BUY = 1
    const val INVALID_CHARGE = 0
    const val INVALID_EXCHANGE = 3
    const val INVALID_INFINITE_CARD = 2
    const val INVALID_OTHER = 4

    private val TAG = LoginService::class.java.simpleName

    /**
     * Written only by DialogCaptchaVerifyListener on a successful verify, before its subject emits
     * true; read by whoever runs after verifyAccount succeeds.
     */
    var captchaRandStr: String = ""
    var captchaTicket: String = ""

    /** Whether requests carry the login state (access token): true for any service end point but a NoLoginState one. */
    fun isCheckLoginState(): Boolean = com.tencent.calvaza.HasLoginServiceEndPoint()

    /**
     * Source for the random value that goes into every anti-replay signature below.
     */
    override val mSecureRandom: SecureRandom = SecureRandom()
    private val mWRLoginService: WRLoginService

    /**
     * Requests from this service pass through VerifyAccountInterceptor, WRRequestInterceptor and
     * WRResponseInterceptor. Calls run on the retrofit scheduler and deliver on the background
     * scheduler, with NetworkErrorHandler and WRRetryHandler attached to the adapter.
     */
    init {
        mWRLoginService = Retrofit.Builder().baseUrlFactory(WRKotlinService.urlFactory).client(Networks.newHttpClientWithIntercept(VerifyAccountInterceptor(), WRRequestInterceptor(), WRResponseInterceptor())).addCallAdapterFactory(RxJavaCallAdapterFactory.createWithScheduler(WRSchedulers.retrofit(), WRSchedulers.background()).setErrorHandler(NetworkErrorHandler()).setRetryHandler(WRRetryHandler())).addConverterFactory(FastjsonConverterFactory.create()).callbackExecutor(WRSchedulers.background).build().create(WRLoginService::class.java)
    }

    /**
     * Drops all cookies (session and expired included) for the logout path; any exception is
     * swallowed so logout goes on regardless.
     */
    private fun clearWebViewCookie() {
        try {
            CookieSyncManager.createInstance(WRApplicationContext.sharedInstance())
            val cookieManager = CookieManager.getInstance()
            cookieManager.removeAllCookie()
            cookieManager.removeSessionCookie()
            cookieManager.removeExpiredCookie()
        } catch (unused: Exception) {}

    }

    /**
     * Emits one Unit after a 400 ms subscription delay, with the emission on the main thread.
     * Subscribers see the item first; the termination hook then finishes every page, clears push
     * messages and kills the process. Any work attached downstream must run on that single item,
     * because nothing runs after the kill.
     */
    fun delayKillProcess(isFromLogout: Boolean): Observable<Unit> {
        return Observable.just(Unit)
                .doOnSubscribe { WRLog.log(Log.DEBUG, TAG, "logout before kill") }
                .doAfterTerminate {
                    WRPageManager.shareInstance().finishAllPage()
                    PushManager.getInstance().clearAllMessage()
                    // Logout with no logged-in account passes true, so the id is only cleared on
                    // the kick-out path, where kickOut passes false.
                    if (!isFromLogout) {
                        AccountManager.instance.clearCurrentLoginAccountId()
                    }
                    Process.killProcess(Process.myPid())
                }
                .subscribeOn(AndroidSchedulers.mainThread())
                .delaySubscription(400, TimeUnit.MILLISECONDS)
    }

    /**
     * Builds the signed login call from the code, device id, first IMEI (or an empty string when
     * none is read), timestamp and random number. Calls are queued under "login" and timed as
     * network login time. On failure, the HTTP status and the two error codes are logged; all
     * three stay 0 when the throwable is not an HttpException.
     */
    private fun getLoginInfoObservable(code: String): Observable<LoginInfo> {
        WRApplicationContext.sharedInstance()
        val deviceId = DeviceId.get()
        val ts = System.currentTimeMillis()
        val rd = random
        val signature = getAntiReplaySignature(deviceId, ts, rd)
        return mWRLoginService.login(code, deviceId, PhoneId.getImeiId(WRApplicationContext.sharedInstance())?.imeis?.firstOrNull() ?: "", ts, rd, signature)
                .compose(TransformerQueue("login"))
                .compose(TransformerPerf(OsslogDefine.Perf.LoginTimeNetwork))
                .doOnError { throwable ->
                    var httpStatusCode = 0
                    var errorCode = 0
                    var curErrorCode = 0
                    if (throwable is HttpException) {
                        // A HttpException with no response reports status 0.
                        httpStatusCode = if (throwable.response() != null) {
                            throwable.response().code()
                        } else 0
                        errorCode = Networks.getErrorCode(throwable)
                        curErrorCode = throwable.getErrorCode()
                    }
                    OsslogCollect.logNetworkResponseError("/login", httpStatusCode, errorCode, throwable.message)
                    WRLog.log(Log.DEBUG, TAG, "getLoginInfoObservable doOnError:$throwable, errorCode = $curErrorCode")
                }.doOnNext {
                    // Throws if the returned vid is null, which turns a good response into an
                    // error for subscribers.
                    logInfo -> WRLog.log(Log.DEBUG, TAG, "getLoginInfoObservable saveLoginInfo:" + logInfo.vid!!)
                }
    }

    /**
     * Returns true when the caller should pass the refresh error on, and false when the session
     * was recovered. Example: errcode -2013 with a non-empty accessToken stores that token, marks
     * the refresh token expired and returns false. Errcode -2013 with no token kicks out and
     * returns true. A non-HttpException, null, unparsable JSON or any other errcode also returns
     * true.
     */
    fun handleRefreshTokenError(throwable: Throwable?, reqCgi: String): Boolean {
        if (throwable == null || throwable !is HttpException) {
            return true
        }
        try {
            WRLog.log(Log.INFO, TAG, "throwable error " + throwable.hashCode())
            val errorCode: JSONObject = JSON.parseObject(throwable.getJsonInfo())
            val errCode = errorCode.getIntValue("errcode")
            val errMsg = errorCode.getString("errmsg")
            val alertType = errorCode.getIntValue("alertType")
            val forceAccessToken = errorCode.getString("accessToken")
            WRLog.log(Log.DEBUG, TAG, "refreshToken ObservableError onError msg:" + errMsg + ",errCode:" + errCode + " alertType:" + alertType + " requestCgi:" + reqCgi)

            var isPaused = true
            //-2013 Token失效被踢
            when (errCode) {
                -2013 -> {
                    // An empty or absent forced token means the server invalidated the session, so
                    // the user is kicked out.
                    if (forceAccessToken == null || forceAccessToken.isEmpty()) {
                        OsslogCollect.logReport(OsslogDefine.LoginKick.LoginInvalid_Kickout)
                        kickOut()
                        isPaused = true
                    } else {
                        val account = AccountManager.instance.currentLoginAccount
                        if (account != null) {
                            account.setAccessToken(forceAccessToken)
                            account.setRefreshTokenExpired(true)
                            AccountManager.instance.saveAccount(account)
                            isPaused = false
                        } else {
                            // With no current account, the thrown exception is caught below and
                            // the method returns true, so the caller still sees the original
                            // error.
                            throw NullPointerException()
                        }
                    }
                }
                -2004 -> kickOut()
            }
            return isPaused
        } catch (e: Exception) {
            WRLog.log(Log.ERROR, TAG, "getErrorMsg Msg", e)
        }
        return true
    }

    /**
     * Does nothing when no account is logged in (id -1). Otherwise it sets the KICKING flag, which
     * makes handleRetryError stop retrying. It then marks the device kicked out, notifies
     * KickOutWatcher and starts a logout. startApp runs on logout's single item, before the
     * process is killed.
     */
    fun kickOut() {
        val vid = AccountManager.instance.getCurrentLoginAccountId()
        if (vid == -1) {
            return
        }
        ModuleContext.KICKING = true
        WRLog.log(Log.INFO, TAG, "kick out the account $vid")
        Preferences.of(DevicePrefs::class.java).setKickedOut(true)
        Watchers.of(KickOutWatcher::class.java).kickOut()
        logout(false).doOnNext { _ -> startApp() }.subscribe()
    }

    /**
     * Sends the refresh request. The refresh-access-token-only flag and the app-in-background flag
     * are each sent as 1 or 0, and reqCgi tells the server which request needed the refresh. It
     * uses the same anti-replay signing as login.
     */
    private fun refreshToken(refreshToken: String, reqCgi: String, refreshACToken: Boolean): Observable<LoginInfo> {
        WRLog.log(Log.DEBUG, TAG, "refreshToken:$refreshACToken")
        val deviceId = DeviceId.get()
        val ts = System.currentTimeMillis()
        val rd = random
        val signature = getAntiReplaySignature(deviceId, ts, rd)
        return mWRLoginService.refreshToken(refreshToken, deviceId, if (refreshACToken) 1 else 0, if (AppStatuses.isAppOnBackGround()) 1 else 0, PhoneId.getImeiId(WRApplicationContext.sharedInstance())?.imeis?.firstOrNull() ?: "", 1, reqCgi, ts, rd, signature)
                .compose(TransformerPerf(OsslogDefine.Perf.RefreshTokenTimeNetwork))
                .compose(TransformerKeyFunc<LoginInfo>(OsslogDefine.KeyFunc.CGIRefreshToken))
    }

    /**
     * Unbinding push is best effort. It times out after 5 seconds, and any error becomes a null
     * item, so the map still emits one Unit and logout continues.
     */
    fun unbindHubToken(curLoginAccVid: String, isLogoutManually: Boolean): Observable<Unit> {
        return PushManager.getInstance().logout(isLogoutManually)
                .timeout(5, TimeUnit.SECONDS)
                .doOnNext { config -> WRLog.log(Log.DEBUG, TAG, "logout Unbind Token succ:$config") }
                .doOnError { t -> WRLog.log(Log.DEBUG, TAG, "logout Unbind Token fail:$t") }
                .onErrorResumeNext(Observable.just(null))
                .map { WRLog.log(Log.DEBUG, TAG, "unbind ") }
                .subscribeOn(WRSchedulers.background())
    }

    /**
     * Fires once after one second and shows the guest login dialog only when a last-show time was
     * recorded and more than 86,400,000 ms (24 hours) have passed. Example: shown 25 hours ago
     * means 90,000,000 > 86,400,000, so the dialog opens; a stored 0 means never shown, so nothing
     * happens.
     */
    fun checkGuestLoginDialogTime(): Observable<Long> {
        return Observable.timer(1, TimeUnit.SECONDS).doOnNext {
            val lastShowTime = Preferences.of(ConditionPrefs::class.java).getGuestLastShowTime()
            if (lastShowTime != 0L && System.currentTimeMillis() - lastShowTime > 24 * 60 * 60 * 1000L) {
                Watchers.of(GuestModeWatcher::class.java).showGuestLoginDialog()
            }
        }
    }

    /**
     * Delegates to AntiReplayAction's default signing so the object's own calls can use it.
     */
    override fun getAntiReplaySignature(token: String, ts: Long, rd: Int): String {
        return super.getAntiReplaySignature(token, ts, rd)
    }

    override val random: Int
        get() = super.random

    /**
     * Wraps the refresh call. Errors are logged, and success is saved through saveLoginInfo, which
     * makes it the current account. The result is reduced to Unit. handleRefreshTokenError then
     * decides whether an error is rethrown or replaced by a single Unit.
     */
    fun getRefreshTokenObservable(refreshToken: String, refreshACtokenOnly: Boolean, requestCgi: String): Observable<Unit> {
        return refreshToken(refreshToken, requestCgi, refreshACtokenOnly)
                .doOnError { throwable ->
                    var errorRequestCode = 0
                    var errorCode = 0
                    if (throwable is HttpException) {
                        errorRequestCode = if (throwable.response() != null) {
                            throwable.response().code()
                        } else 0
                        errorCode = Networks.getErrorCode(throwable)
                    }

                    OsslogCollect.logNetworkResponseError("/login", errorRequestCode, errorCode, throwable.message) }
                .doOnNext { logInfo -> saveLoginInfo(logInfo) }
                .map { _ -> }
                .onErrorResumeNext { throwable ->
                    if (handleRefreshTokenError(throwable, requestCgi)) Observable.error(throwable)
                    else Observable.just(Unit)
                }
    }

    /**
     * Refreshes only the access token for the current account, sending an empty requestCgi and an
     * empty refresh token if the account has none. It completes empty when no account is logged
     * in. Concurrent calls share the "wxAccessToken" queue.
     */
    fun getWxAccessToken(): Observable<Unit> {
        val refreshACtokenOnly = true
        return Observable.fromCallable { AccountManager.instance.currentLoginAccount }.flatMap {
            account ->
            if (account == null) {
                WRLog.log(Log.DEBUG, TAG, "getWxAccessToken account null")
                Observable.empty()
            } else {
                getRefreshTokenObservable(account.refreshToken ?: "", refreshACtokenOnly, "")
            }
        }.compose(TransformerQueue("wxAccessToken"))
    }

    /**
     * Needs a logged-in account: its vid and access token go into the request. A missing account
     * throws inside flatMap, so the failure reaches subscribers as an error rather than from this
     * call. A successful result replaces the current account through saveLoginInfo.
     */
    fun guestLogin(code: String): Observable<LoginInfo> {
        return Observable.just(code)
                .flatMap { guestCode ->
                    WRLog.log(Log.INFO, TAG, "guestLogin code:" + guestCode!!)
                    val deviceId = DeviceId.get()
                    val appId = "YOUR_GUEST_LOGIN_APP_ID"
                    val ts = System.currentTimeMillis()
                    val rd = random
                    val signature = getAntiReplaySignature(deviceId, ts, rd)
                    mWRLoginService.guestLogin(guestCode, deviceId, PhoneId.getImeiId(WRApplicationContext.sharedInstance())?.imeis?.firstOrNull() ?: "", Integer.valueOf(AccountManager.instance.currentLoginAccount!!.vid), AccountManager.instance.currentLoginAccount!!.accessToken, appId, ts, rd, signature)
                }
                .doOnNext { logInfo -> saveLoginInfo(logInfo) }
                .doOnError { throwable -> WRLog.log(Log.ERROR, TAG, "Error guestLogin", throwable) }
    }

    /**
     * Chooses a toast text. The generic login_fail text is the default. Error code -1 (no server
     * code) picks a message by exception type: Wx runtime failure, an auth message if non-empty,
     * or a network message for host, connect and timeout errors. Any other code uses the server's
     * error message when it is non-empty.
     */
    fun handleLoginFail(throwable: Throwable) {
        val errorCode = Networks.getErrorCode(throwable)
        var message: CharSequence
        val context = WRApplicationContext.sharedInstance()
        message = context.getResources().getString(R.string.login_fail)
        when (errorCode) {
            -1 -> when (throwable) {
                is WXEntryActivity.WxRuntimeException -> message = WRApplicationContext.sharedInstance().getResources().getString(R.string.login_wx_fail)
                is WXEntryActivity.AuthException -> {
                    val authMsg = throwable.message
                    if (authMsg != null && authMsg.length != 0) {
                        message = authMsg
                    }
                }
                is UnknownHostException, is ConnectException, is SocketTimeoutException -> message = WRApplicationContext.sharedInstance().getResources().getString(R.string.login_fail_network)
            }
            else -> {
                val msg = Networks.getErrorMsg(throwable)
                if (msg != null && msg.length != 0) {
                    message = msg
                }
            }
        }

        Toasts.s(message)
    }

    /**
     * Called when a request fails and may be retried. It emits the account to retry with, or
     * completes empty so the retry is dropped. Example: the failed request carried accessToken "A"
     * but the stored account now has "B", so another refresh already ran and the account is
     * returned at once.
     */
    fun handleRetryError(retryError: RetryError?): Observable<Account> {
        // While a kick-out is in progress (KICKING), no retry is attempted.
        if (retryError == null || ModuleContext.KICKING) {
            WRLog.log(Log.DEBUG, TAG, "retryError null")
            return Observable.empty()
        }


        // 手动刷新后保存了最新accessToken
        var errcode = -1
        val throwable = retryError.cause
        if (throwable != null && throwable is HttpException) {
            errcode = Networks.getErrorCode(throwable)
            val retyErrMsg = Networks.getErrorMsg(throwable)
            WRLog.log(Log.DEBUG, TAG, "handleRetryError errcode:$errcode,$retyErrMsg")
        }

        val account = AccountManager.instance.currentLoginAccount
        if (account == null) {
            WRLog.log(Log.DEBUG, TAG, "handleRetryError acc null")
            return Observable.empty()
        }

        var oldAccessToken: String? = ""
        val request = retryError.request
        if (request != null) {
            oldAccessToken = request.headers().get("accessToken")
        }

        if (oldAccessToken != null && oldAccessToken.length != 0) {
            if (oldAccessToken != account.accessToken) {
                WRLog.log(Log.DEBUG, TAG, "handleRetryError already get new token")
                return Observable.just(account)
            }
        }
        // 清除旧accessToken
        AccountManager.instance.clearLoginAccesstoken(account.id)


        // Only a missing token or errcode -2012 leads to a refresh, which uses the failed
        // request's URL as requestCgi. Serial mode is held for the life of the subscription, and
        // refreshes share the "refreshToken" queue.
        return if (throwable is NoAccessTokenException || errcode == -2012) {
            WRLog.log(Log.DEBUG, TAG, "handleRetryError session timeout:$errcode,throwable:$throwable")
            retryError.request?.url()?.toString().orEmpty().run { refreshToken(this) }
                    .doOnSubscribe { TransformerSerial.beginSerial() }
                    .doOnUnsubscribe { TransformerSerial.stopSerial() }
                    .compose(TransformerQueue("refreshToken"))
        } else {
            Observable.empty()
        }
    }

    /**
     * The current account is read when this is called, not at subscription. If it exists and the
     * returned vid differs, the user is told and kicked out; the same vid or no previous account
     * leaves the result untouched.
     */
    fun login(code: String): Observable<LoginInfo> {
        val curAccount = AccountManager.instance.currentLoginAccount
        if (curAccount == null) {
            WRLog.log(Log.DEBUG, TAG, "login no auth")
        }
        return getLoginInfoObservable(code)
                .doOnNext { info ->
                    if (curAccount != null && info != null) {
                        if (curAccount.vid == info.vid) {
                            return@doOnNext
                        }
                        Toasts.s(R.string.kick_out_diff_user)
                        kickOut()
                    }
                }
    }

    /**
     * Clears the kicked-out flag first. With no logged-in account it goes straight to the delayed
     * process kill. Otherwise it logs the logout, clears cookies, aborts every download, unbinds
     * push, and only then kills the process. Any error before the kill becomes a null item, so the
     * kill still happens.
     */
    fun logout(isFromLogout: Boolean): Observable<Unit> {
        Preferences.of(DevicePrefs::class.java).setKickedOut(false)
        if (AccountManager.instance.getCurrentLoginAccountId() == -1) {
            return delayKillProcess(true)
        }
        OsslogCollect.logLogOut()
        clearWebViewCookie()
        WRLog.log(Log.DEBUG, TAG, "logout begin")
        val vid = AccountManager.instance.getCurrentLoginAccountVid()
        return DownloadTaskManager.getInstance().abortAll().concatMap {  unbindHubToken(vid, isFromLogout) }
                .onErrorResumeNext(Observable.just(null))
                .concatMap { delayKillProcess(isFromLogout) }
    }

    /**
     * Reads the authorization status and stores both grant flags. When the user list is granted, a
     * fire-and-forget sync starts with its errors dropped. The stream then maps back to the given
     * loginInfo; an error from the status call still reaches the caller.
     */
    fun onUserLogin(loginInfo: LoginInfo): Observable<LoginInfo> {
        WRLog.log(Log.INFO, TAG, "onUserLogin")
        return WRKotlinService.of(FollowService::class.java).getWechatAuthStatus().doOnNext { info ->
            AccountSettingManager.getInstance().setWeChatUserListGranted(info.userListGranted())
            AccountSettingManager.getInstance().setWeChatMpGranted(info.mpGranted())
            WRLog.log(Log.INFO, TAG, "onUserLogin friends granted $info")
            if (info.userListGranted()) {
                WRKotlinService.of(FollowService::class.java).syncWechatUserList(true).onErrorResumeNext(Observable.empty()).subscribe()
            }
        }.doOnError { t -> WRLog.log(Log.ERROR, TAG, "onUserLogin", t) }.map { loginInfo }
    }

    /**
     * Requires loginInfo.user and loginInfo.vid to be non-null; either being null throws. A fresh
     * Account is filled from the response, with refreshTokenExpired reset to false. refreshToken
     * and openid are set only when the response has non-empty values.
     */
    fun saveLoginInfo(loginInfo: LoginInfo) {
        val account = Account()
        val user = loginInfo.user
        account.accessToken = loginInfo.accessToken
        account.vid = loginInfo.vid
        account.userName = user!!.name
        account.avatar = user.avatar
        account.wxAccessToken = loginInfo.wxAccessToken
        account.firstLogin = loginInfo.isFirstLogin
        account.refreshTokenExpired = false
        account.guestLogin = loginInfo.isGuestLogin
        if (loginInfo.refreshToken != null && loginInfo.refreshToken!!.isNotEmpty()) {
            account.refreshToken = loginInfo.refreshToken
        }
        if (loginInfo.openId != null && loginInfo.openId!!.isNotEmpty()) {
            account.openid = loginInfo.openId
        }
        // The reader manager is created for this vid before the user and account are stored, so
        // later ReaderManager.getInstance() calls see it.
        ReaderManager.createInstance(loginInfo.vid!!)
        user.userVid = loginInfo.vid
        WRKotlinService.of(AccountService::class.java).saveCurrentAccountUser(user)
        AccountManager.instance.saveAccount(account) // 获取account.id
        // Must run after saveAccount, which is where account.id comes from.
        AccountManager.instance.setCurrentLoginAccount(account.id)
        WRLog.log(Log.DEBUG, TAG, "saveLoginInfo vid:" + loginInfo.vid + ",openId:" + loginInfo.openId + ",name:" + user.name)
        WRApplicationContext.initRDMReport()
        // Offline reader data is resent only from the main process, in the background, with errors
        // dropped.
        if (ProcessManager.isMainProcess()) {
            ReaderManager.getInstance().resendOffline().subscribeOn(WRSchedulers.background())
                    .onErrorResumeNext(Observable.empty())
                    .subscribe()
        }
        // On first login the user list is synced. The flag is set when the count afterwards is
        // null or above 0; for example, a count of 0 maps to false and leaves the flag unset. Sync
        // errors emit nothing.
        if (loginInfo.isFirstLogin) {
            WRKotlinService.of(FollowService::class.java).syncWechatUserList()
                    .subscribeOn(WRSchedulers.background())
                    .map {
                        val distinctMpId = WRKotlinService.of(FollowService::class.java).weChatUserListCount
                        distinctMpId == null || distinctMpId > 0
                    }
                    .onErrorResumeNext(Observable.empty())
                    .subscribe { success ->
                        if (success) {
                            AccountSettingManager.getInstance().setWechatFirstLogin(true)
                        }
                    }
        }
        // If the response says the agreement was not accepted, the acceptance is sent to the
        // server.
        if (!loginInfo.userAgreement) {
            userAgreement()
        }
    }

    /**
     * Opens the login screen from the application context.
     */
    fun startApp() {
        val act: Context = WRApplicationContext.sharedInstance()
        val intent = CalvaZaFragmentActivity.createIntentForLogin(act)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        act.startActivity(intent)
    }

    /**
     * Opens the book store screen from the application context.
     */
    fun startLoginApp() {
        val act: Context = WRApplicationContext.sharedInstance()
        val intent = CalvaZaFragmentActivity.createIntentForBookStore(act)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        act.startActivity(intent)
    }

    /**
     * Opens the reader at a chapter. Story-feed entries use the story-chapter intent with
     * chapterReviewId. Other entries use the chapter-uid intent, which requires chapterUid to be
     * non-null.
     */
    fun startLoginAppAndGoToBookRead(loginInfos: LoginInfos) {
        val act: Context = WRApplicationContext.sharedInstance()
        val intent: Intent
        if (loginInfos.storyfeed) {
            intent = ReaderFragmentActivity.createIntentForReadStoryChapter(act, loginInfos.bookId, loginInfos.bookType, loginInfos.chapterReviewId, loginInfos.chapterUid, null)
        } else {
            intent = ReaderFragmentActivity.createIntentForReadBookWithChapterUid(act, loginInfos.bookId, loginInfos.bookType, loginInfos.chapterUid!!)
        }
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        act.startActivity(intent)
    }

    /**
     * Marks the user agreement accepted on the server; it is fire-and-forget, with errors dropped.
     */
    fun userAgreement() {
        val accountSets = AccountSets.create()
        accountSets.userAgreement = true
        WRKotlinService.of(AccountService::class.java).updateConfigs(accountSets).subscribeOn(WRSchedulers.background()).onErrorResumeNext(Observable.empty()).subscribe()
    }

    /**
     * Shows a captcha dialog over the current activity and emits true once the listener's subject
     * succeeds. It emits false at once when there is no current activity. Serial mode lasts until
     * unsubscription, and the stream is shared under the "verifyAccount" key.
     */
    fun verifyAccount(): Observable<Boolean> {
        return Observable.just(true).subscribeOn(AndroidSchedulers.mainThread())
                .flatMap {
                    val listener = DialogCaptchaVerifyListener()
                    val context = WRApplicationContext.sharedInstance()
                    val activity = context.getCurrentActivity()
                    if (activity == null) {
                        return@flatMap Observable.just(false)
                    }

                    val dialog = TCaptchaDialog(activity, "YOUR_CAPTCHA_APP_ID", listener, null)
                    // Dismissal routes to the listener, so closing the dialog without success ends
                    // the stream with a "verify canceled" error.
                    dialog.setOnDismissListener { listener.onDialogDismiss() }
                    listener.dialog = dialog
                    dialog.show()
                    return@flatMap listener.publisher
                }
                .doOnSubscribe { TransformerSerial.beginSerial() }
                .doOnUnsubscribe { TransformerSerial.stopSerial() }
                .compose(TransformerShareTo("verifyAccount"))
    }

    /**
     * Requests a ticket using the nonce from genNonceStr.
     */
    fun wxTicket(): Observable<TicketResult> {
        return genNonceStr().run { mWRLoginService.wxTicket(this) }
    }

    /**
     * Runs WXEntryActivity authorization first, then logs in with the code it returns.
     */
    fun login(): Observable<LoginInfo> {
        return WXEntryActivity.auth().flatMap { resp ->
            WRLog.log(Log.DEBUG, TAG, "WXEntryActivity.auth succ:" + resp.code)
            login(resp.code)
        }
    }

    /**
     * Refreshes the full token set for the current account, sending an empty token when there is
     * none. On success it emits the account re-read from AccountManager, which by then holds the
     * saved or forced token. This lets handleRetryError retry with it.
     */
    fun refreshToken(requestCgi: String): Observable<Account> {
        val refreshACtokenOnly = false
        val curAccount = Observable.fromCallable {
            AccountManager.instance.currentLoginAccount
        }

        return curAccount.flatMap { account ->
            getRefreshTokenObservable(account?.refreshToken ?: "", refreshACtokenOnly, requestCgi)
                    .map { AccountManager.instance.currentLoginAccount }
                    .subscribeOn(WRSchedulers.background())
        }
    }

    fun genNonceStr(): String {
        return "calvaza"
    }

    /**
     * Bridges the captcha dialog's callbacks into a subject. It emits true and completes once on
     * success, or errors on failure or dismissal.
     */
    class DialogCaptchaVerifyListener : c_2 {
        val publisher = PublishSubject.create<Boolean>()
        var dialog: TCaptchaDialog? = null

        /**
         * Skipped after success, because onCompleted has already run; dismissal after a failed
         * verify reaches onError again.
         */
        fun onDialogDismiss() {
            if (!publisher.hasCompleted()) {
                publisher.onError(IllegalStateException("verify canceled"))
            }
        }

        /**
         * A null result errors the subject and closes the dialog. A ret value other than 0 also
         * errors and closes it. Otherwise the ticket and randstr are stored in LoginService before
         * true is emitted, so subscribers can read them as soon as they see it.
         */
        override fun onVerifyCallback(jsonObject: d_2?) {
            WRLog.log(Log.DEBUG, LoginService.TAG, "onVerifyCallback " + jsonObject)
            if (jsonObject == null) {
                if (dialog != null) {
                    dialog!!.dismiss()
                }
                publisher.onError(IllegalStateException("verify error"))
                return
            }
            if (jsonObject.c("ret") != 0) {
                publisher.onError(IllegalStateException("verify error:" + jsonObject.a("ret")))
                if (dialog != null) {
                    dialog!!.dismiss()
                }
            } else {
                LoginService.captchaTicket = jsonObject.a("ticket").toString()
                LoginService.captchaRandStr = jsonObject.a("randstr").toString()
                publisher.onNext(true)
                publisher.onCompleted()
            }
        }
    }
}
