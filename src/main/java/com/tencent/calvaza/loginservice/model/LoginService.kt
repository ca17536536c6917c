/*
 * Handles the login session as one singleton. It signs and sends login and token-refresh requests
 * through a Retrofit service and stores each refreshed LoginInfo as the current Account. It reads
 * server error codes to either accept a forced access token or kick the user out, and ends every
 * logout by killing the process. Host-specific behaviour is plugged in by assigning the internal
 * function properties, which default to no-ops, so they must be set before the flows that call
 * them run. The captcha ticket and rand string written by the captcha listener, and the
 * isWxLogining flag that login toggles and refresh-error handling reads, are shared across calls.
 */
package com.tencent.calvaza.loginservice.model

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Process
import android.provider.Settings
import android.util.Log
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.tencent.captchasdk.TCaptchaDialog
import com.tencent.captchasdk.TCaptchaVerifyListener
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.accountservice.domain.AccountSetsInterface
import com.tencent.calvaza.commonaction.AntiReplayAction
import com.tencent.calvaza.commonaction.GetCurrentUserAction
import com.tencent.calvaza.deviceutil.DeviceId
import com.tencent.calvaza.downloader.DownloadTaskManager
import com.tencent.calvaza.followservice.domain.WechatAuthStatus
import com.tencent.calvaza.loginservice.R
import com.tencent.calvaza.loginservice.domain.LoginInfo
import com.tencent.calvaza.loginservice.domain.TicketResult
import com.tencent.calvaza.loginservice.watcher.KickOutWatcher
import com.tencent.calvaza.model.domain.Account
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.modelComponent.networkDomain.UpdateConfig
import com.tencent.calvaza.modulecontext.ModuleContext
import com.tencent.calvaza.network.NetworkErrorHandler
import com.tencent.calvaza.network.Networks
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.network.WRRetryHandler
import com.tencent.calvaza.network.exception.NoAccessTokenException
import com.tencent.calvaza.network.interceptor.VerifyAccountInterceptor
import com.tencent.calvaza.network.interceptor.WRRequestInterceptor
import com.tencent.calvaza.network.interceptor.WRResponseInterceptor
import com.tencent.calvaza.osslog.kvLog.KVLog
import com.tencent.calvaza.preferences.DeviceInfoDeviceStorage
import com.tencent.calvaza.preferences.MultiProcessPrefs
import com.tencent.calvaza.prefs.Preferences
import com.tencent.calvaza.rxutil.TransformerSerial
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.serviceholder.ServiceHolder
import com.tencent.calvaza.toastutil.Toasts
import com.tencent.calvaza.util.WRLog
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.security.SecureRandom
import java.util.Locale
import java.util.concurrent.TimeUnit
import moai.core.utilities.appstate.AppStatuses
import moai.core.watcher.Watchers
import moai.rx.TransformerShareTo
import okhttp3.HttpUrl
import okhttp3.Request
import org.json.JSONException
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.RetryError
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.comverter.fastjson.FastjsonConverterFactory
import retrofit2.fastjson.JSONBody
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.subjects.PublishSubject

public object LoginService : AntiReplayAction, GetCurrentUserAction, LoginServiceInterface {
    /**
     * Fixed codes 0 to 5 required by the interface; nothing in this object reads them.
     */
    public override val INVALID_CHARGE: Int = 0
    public override val INVALID_BUY: Int = 1
    public override val INVALID_INFINITE_CARD: Int = 2
    public override val INVALID_EXCHANGE: Int = 3
    public override val INVALID_OTHER: Int = 4
    public override val INVALID_FORCE_LOGIN: Int = 5

    /**
     * Written by login's subscribe and unsubscribe callbacks and read in handleRefreshTokenError,
     * which may run on other threads.
     */
    @Volatile
    public override var isWxLogining: Boolean = false

    private val TAG: String = "LoginService"

    /**
     * Applied in getRefreshTokenObservable only when a refresh error was recovered and needWxToken
     * is set; the default passes the stream through unchanged.
     */
    internal var loginCheck: () -> Observable.Transformer<Unit, Unit> = { Observable.Transformer<Unit, Unit> { it } }

    /**
     * Receives the path, HTTP status, server error code and message of failed login and refresh
     * calls; codes that cannot be read are passed as 0.
     */
    internal var logNetworkResponseError: (String, Int, Int, String?) -> Unit = { _, _, _, _ -> }

    internal var logLogOut: () -> Unit = {}

    /**
     * startApp launches whatever this returns after setting clear-top and new-task flags, so it
     * has to be set to a real target.
     */
    internal var createIntentForLogin: () -> Intent = { Intent() }

    /**
     * verifyAccount emits false without showing a dialog when this returns null, as the default
     * does.
     */
    internal var currentActivity: () -> Activity? = { null }

    internal var initReaderManager: (String) -> Unit = {}

    /**
     * Called near the end of saveLoginInfo, after the account is stored and made current, with the
     * LoginInfo as receiver.
     */
    internal var onSaveLoginInfo: LoginInfo.() -> Unit = {}

    /**
     * Runs after the 400 ms delay in delayKillProcess, just before the account id is cleared and
     * the process is killed.
     */
    internal var onDelayKillProcess: () -> Unit = {}

    /**
     * Server-side logout called by unbindHubToken with the fromUser flag; its items are mapped to
     * Unit and its errors are swallowed.
     */
    internal var logout: (Boolean) -> Observable<UpdateConfig> = { Observable.empty() }

    /**
     * First choice for the device name sent with login and refresh; a blank value falls back in
     * getDeviceName.
     */
    internal var launcherDeviceName: () -> String = { "" }

    internal var killSegProgress: () -> Unit = {}

    /**
     * Set by DialogCaptchaVerifyListener only on a successful verification; a failed one leaves
     * the previous value.
     */
    public override var captchaTicket: String = ""

    public override var captchaRandStr: String = ""

    /**
     * Sent as the last argument of every login request.
     */
    private val DEVICE_TYPE_EINK: Int = 3

    /**
     * doLogout draws its request random value in the range 0 to 999 from this.
     */
    public override val mSecureRandom: SecureRandom = SecureRandom()

    /**
     * Built once when the object initializes: calls pass account-verification, request and
     * response interceptors, run on the retrofit scheduler with callbacks on the background
     * scheduler, use the network error and retry handlers, and parse bodies with fastjson.
     */
    private val mWRLoginService: WRLoginService = Retrofit.Builder()
            .baseUrlFactory(WRKotlinService.urlFactory)
            .client(Networks.newHttpClientWithIntercept(VerifyAccountInterceptor(), WRRequestInterceptor(), WRResponseInterceptor()))
            .addCallAdapterFactory(RxJavaCallAdapterFactory.createWithScheduler(WRSchedulers.retrofit(), WRSchedulers.background())
                    .setErrorHandler(NetworkErrorHandler())
                    .setRetryHandler(WRRetryHandler()))
            .addConverterFactory(FastjsonConverterFactory.create())
            .callbackExecutor(WRSchedulers.background)
            .build()
            .create(WRLoginService::class.java)

    /**
     * Reads the current account on subscription and completes without emitting when none is logged
     * in; otherwise refreshes with wxToken set and an empty request path, sending an empty string
     * when the account has no refresh token.
     */
    public override fun getWxAccessToken(): Observable<Unit> =
        Observable
                .fromCallable { AccountManager.getInstance().getCurrentLoginAccount() }
                .flatMap { account ->
                    if (account == null) {
                        WRLog.log(Log.DEBUG, TAG, "getWxAccessToken account null")
                        return@flatMap Observable.empty<Unit>()
                    } else {
                        return@flatMap getRefreshTokenObservable(account.getRefreshToken() ?: "", true, "")
                    }
                }
                .compose(TransformerShareTo<Unit>("wxAccessToken"))

    /**
     * Any failure while clearing cookies is ignored so that logout continues.
     */
    private fun clearWebViewCookie() {
        try {
            CookieSyncManager.createInstance(ModuleContext.app.context)
            val cm: CookieManager = CookieManager.getInstance()
            cm.removeAllCookie()
            cm.removeSessionCookie()
            cm.removeExpiredCookie()
        } catch (e: Exception) {
        }
    }

    /**
     * Waits 400 ms before subscribing and emits one Unit on the main thread. After termination it
     * runs the hook, clears the current account id unless this is a guest logout, and kills its
     * own process. Downstream onNext handlers therefore run before the kill.
     */
    private fun delayKillProcess(guestLoginOut: Boolean): Observable<Unit> {
        return Observable
                .just(Unit)
                .doOnSubscribe { WRLog.log(Log.DEBUG, TAG, "logout before kill") }
                .doAfterTerminate {
                    onDelayKillProcess()
                    if (!guestLoginOut) {
                        AccountManager.getInstance().clearCurrentLoginAccountId()
                    }
                    Process.killProcess(Process.myPid())
                }
                .subscribeOn(AndroidSchedulers.mainThread())
                .delaySubscription(400L, TimeUnit.MILLISECONDS)
    }

    private fun getDeviceName(context: Context): String {
        var name: String? = launcherDeviceName()
        // For a blank launcher name, use the bluetooth name unless it is empty or equals "calvaza"
        // in any letter case.
        if (!name!!.trim().isNotEmpty()) {
            // A lookup that throws counts as no bluetooth name; for example a blank launcher name
            // and a null bluetooth name yield the lower-cased brand.
            name = runCatching { Settings.Secure.getString(context.contentResolver, "bluetooth_name") }.getOrNull()
            if (!name.isNullOrEmpty() && name.lowercase(Locale.ROOT) != "calvaza") {
                return name
            }
            // fall back to the lower-cased brand, then to a generic name
            return Build.BRAND?.lowercase(Locale.ROOT) ?: "墨水屏"
        }
        return name
    }

    /**
     * Each call builds a fresh anti-replay signature from the device id, the current time in ms
     * and a random value, and sends the auto-logout flag as 1 or 0. Failures are reported under
     * "/login", with 0 for status and codes when the error is not an HttpException, and then
     * passed on unchanged.
     */
    private fun getLoginInfoObservable(code: String, isAutoLogout: Boolean): Observable<LoginInfo> {
        val deviceId: String = DeviceId.get()
        val timestamp: Long = System.currentTimeMillis()
        val random: Int = getRandom()
        val signature: String = getAntiReplaySignature(deviceId, timestamp, random)
        val deviceName = getDeviceName(ModuleContext.app.context)
        return mWRLoginService
                .login(code, deviceId, "", timestamp, random, signature, 1, if (isAutoLogout) 1 else 0, deviceName, DEVICE_TYPE_EINK)
                .compose(TransformerShareTo<LoginInfo>("login"))
                .doOnError { e: Throwable ->
                    val statusCode: Int = if (e is HttpException) {
                        e.response()?.code() ?: 0
                    } else {
                        0
                    }
                    val errCode: Int = if (e is HttpException) {
                        Networks.getErrorCode(e)
                    } else {
                        0
                    }
                    val httpErrorCode: Int = if (e is HttpException) {
                        e.getErrorCode()
                    } else {
                        0
                    }
                    logNetworkResponseError("/login", statusCode, errCode, e.message)
                    WRLog.log(Log.DEBUG, TAG, "getLoginInfoObservable doOnError:$e, errorCode = $httpErrorCode")
                }
                .doOnNext { info: LoginInfo ->
                    WRLog.log(Log.DEBUG, TAG, "getLoginInfoObservable saveLoginInfo:" + info.vid!!)
                }
    }

    /**
     * Refreshes the session and saves the returned LoginInfo as the current account before
     * emitting Unit. Errors are logged under "/login", then handleRefreshTokenError decides: true
     * keeps the error, false counts as recovered and the stream emits one Unit, passed through
     * loginCheck when needWxToken is set. Example: errcode -2013 with an accessToken in the body
     * stores that token and emits Unit.
     */
    public override fun getRefreshTokenObservable(refreshToken: String, wxToken: Boolean, refCgi: String, needWxToken: Boolean): Observable<Unit> {
        return refreshToken(refreshToken, refCgi, wxToken)
                .doOnError { e: Throwable ->
                    val statusCode: Int = if (e is HttpException) {
                        e.response()?.code() ?: 0
                    } else {
                        0
                    }
                    val errCode: Int = if (e is HttpException) {
                        Networks.getErrorCode(e)
                    } else {
                        0
                    }
                    logNetworkResponseError("/login", statusCode, errCode, e.message)
                }
                .doOnNext { saveLoginInfo(it) }
                .map({
                    return@map Unit
                })
                .onErrorResumeNext { e: Throwable ->
                    if (handleRefreshTokenError(e, refCgi, refreshToken)) {
                        return@onErrorResumeNext Observable.error<Unit>(e)
                    } else if (needWxToken) {
                        return@onErrorResumeNext Observable
                                .just(Unit)
                                .compose(loginCheck())
                    } else {
                        return@onErrorResumeNext Observable.just(Unit)
                    }
                }
    }

    // returns false when the error was recovered and the flow should go on
    private fun handleRefreshTokenError(throwable: Throwable?, requestCgi: String, oldRefreshToken: String): Boolean {
        // Only HttpException bodies are inspected; other errors, and any errcode other than -2013,
        // return true. -2004 kicks out and returns true. For -2013, a forced token is stored on
        // the current account, whose refresh token is marked expired. Without one, a login in
        // progress suppresses the kick-out; otherwise it is reported and the user kicked out. Any
        // exception here, including a missing current account on the forced-token path, is logged
        // and yields true.
        if (throwable is HttpException) {
            try {
                WRLog.log(Log.INFO, TAG, "throwable error " + throwable.hashCode())
                val errorObj: JSONObject = JSON.parseObject(throwable.getJsonInfo())
                val errCode: Int = errorObj.getIntValue("errcode")
                val msg: String? = errorObj.getString("errmsg")
                val alertType: Int = errorObj.getIntValue("alertType")
                val forceAccessToken: String? = errorObj.getString("accessToken")
                WRLog.log(Log.DEBUG, TAG, "refreshToken ObservableError onError msg:" + msg + ",errCode:" + errCode + " forceAccessToken:" + !forceAccessToken.isNullOrEmpty() + " alertType:" + alertType + " requestCgi:" + requestCgi + " isWxLogining:" + isWxLogining)
                when (errCode) {
                    -2004 -> kickOut()
                    -2013 -> {
                        if (!forceAccessToken.isNullOrEmpty()) {
                            val acc: Account = AccountManager.getInstance().getCurrentLoginAccount()!!
                            acc.setAccessToken(forceAccessToken)
                            acc.setRefreshTokenExpired(true)
                            AccountManager.getInstance().saveAccount(acc)
                            return false
                        }
                        if (isWxLogining) {
                            return false
                        }
                        KVLog.LoginKick.LoginInvalid_Kickout.report()
                        kickOut()
                    }
                }
            } catch (e: Exception) {
                WRLog.log(Log.ERROR, TAG, "getErrorMsg Msg", e)
            }
        }
        return true
    }

    /**
     * Signs the refresh freshly, and sends the wxToken flag as 1 or 0, 1 when the app is in the
     * background, and refCgi as the request path.
     */
    private fun refreshToken(refreshToken: String, refCgi: String, wxToken: Boolean): Observable<LoginInfo> {
        WRLog.log(Log.DEBUG, TAG, "refreshToken:" + wxToken)
        val deviceId: String = DeviceId.get()
        val timestamp: Long = System.currentTimeMillis()
        val random: Int = getRandom()
        val signature: String = getAntiReplaySignature(deviceId, timestamp, random)
        val deviceName = getDeviceName(ModuleContext.app.context)
        return mWRLoginService.refreshToken(refreshToken, deviceId, if (wxToken) 1 else 0, if (AppStatuses.isAppOnBackGround()) 1 else 0, "", 1, refCgi, timestamp, random, signature, deviceName)
    }

    /**
     * Errors and a timeout after 5 seconds are replaced by a null item that maps to Unit, so a
     * failed unbind does not stop the logout chain.
     */
    private fun unbindHubToken(logoutVid: String, fromUser: Boolean): Observable<Unit> {
        return logout
                .invoke(fromUser)
                .timeout(5L, TimeUnit.SECONDS)
                .doOnNext { WRLog.log(Log.DEBUG, TAG, "logout Unbind Token succ:$it") }
                .doOnError { WRLog.log(Log.DEBUG, TAG, "logout Unbind Token fail:$it") }
                .onErrorResumeNext(Observable.just(null))
                .map({
                    WRLog.log(Log.DEBUG, TAG, "unbind ")
                    return@map Unit
                })
                .subscribeOn(WRSchedulers.background())
    }

    /**
     * Posts a signed /device/logout request with device id, timestamp, random value and signature,
     * using a client with the login-state and request-info interceptors. It then re-emits the
     * caller's params so it can sit inside another chain. If the base URL cannot be extended with
     * the path, params is emitted without sending anything. Errors are logged and still
     * propagated.
     */
    public fun <T> doLogout(params: T): Observable<T> {
        val url: HttpUrl.Builder? = WRKotlinService.urlFactory
                .baseUrl()
                .newBuilder("/device/logout")
        if (url == null) {
            return Observable.just(params)
        }
        val deviceId: String = DeviceId.get()
        val timestamp: Long = System.currentTimeMillis()
        val random: Int = mSecureRandom.nextInt(1000)
        val signature: String = getAntiReplaySignature(deviceId, timestamp, random)
        val body: JSONBody.Builder = JSONBody.Builder()
        body.addField("deviceId", deviceId)
        body.addField("timestamp", timestamp)
        body.addField("random", random)
        body.addField("signature", signature)
        WRLog.log(Log.INFO, TAG, "doLogout deviceId:" + deviceId + ", signature = " + signature)
        val request: Request.Builder = Request.Builder()
                .url(url.build())
                .post(body.build())
        return Networks.fireRequest(
                request,
                false,
                Networks.newHttpClientWithIntercept(WRKotlinService.LOGIN_STATE_INTERCEPTOR, WRKotlinService.REQUEST_INFO_INTERCEPTOR)
        )
                .doOnError { WRLog.log(Log.DEBUG, TAG, "doLogout fail", it) }
                .map({
                    return@map params
                })
    }

    /**
     * force is sent as 1 or 0; each status received updates both grant flags in account settings
     * before it is emitted.
     */
    public override fun forceSyncWeChatAuth(force: Boolean): Observable<WechatAuthStatus> {
        return ServiceHolder.followService()
                .getWechatAuthStatus(if (force) 1 else 0)
                .doOnNext {
                    ServiceHolder.accountSettingManager.isWeChatUserListGranted = it.userListGranted()
                    ServiceHolder.accountSettingManager.isWeChatMpGranted = it.mpGranted()
                }
    }

    /**
     * Picks the toast text. A server message is used when the error code is not -1 and the message
     * is non-empty. Unknown-host, connect and timeout errors get the network-failure text, and
     * anything else the generic text. Example: a coded HttpException with an empty message still
     * shows the generic text.
     */
    public override fun handleLoginFail(throwable: Throwable) {
        val code: Int = Networks.getErrorCode(throwable)
        var hint: CharSequence = ModuleContext.app.context.resources.getString(R.string.login_fail)
        if (code != -1) {
            val msg: String? = Networks.getErrorMsg(throwable)
            if (!msg.isNullOrEmpty()) {
                hint = msg
            }
        } else if (throwable is UnknownHostException || throwable is ConnectException || throwable is SocketTimeoutException) {
            hint = ModuleContext.app.context.resources.getString(R.string.login_fail_network)
        }
        Toasts.s(hint)
    }

    /**
     * An empty result means give up and an emitted account means retry with it. Nothing happens
     * while a kick-out is under way or without a current account, and errorCode stays -1 unless
     * the cause is an HttpException.
     */
    public override fun handleRetryError(retryError: RetryError?): Observable<Account?> {
        if (retryError == null || ModuleContext.KICKING) {
            WRLog.log(Log.DEBUG, TAG, "retryError null")
            return Observable.empty()
        }
        var errorCode: Int = -1
        val throwable: Throwable? = retryError.cause
        if (throwable != null && throwable is HttpException) {
            errorCode = Networks.getErrorCode(throwable)
            val errMsg: String? = Networks.getErrorMsg(throwable)
            WRLog.log(Log.DEBUG, TAG, "handleRetryError errcode:" + errorCode + "," + errMsg)
            if (ModuleContext.config.DEBUG) {
                Toasts.s("登录态异常:" + errMsg + ",code:" + errorCode)
            }
        }
        val acc: Account? = AccountManager.getInstance().getCurrentLoginAccount()
        if (acc == null) {
            WRLog.log(Log.DEBUG, TAG, "handleRetryError acc null")
            return Observable.empty()
        }
        val token: String? = (retryError.getRequest()?.headers()?.get("accessToken"))
        // another request has already refreshed the token
        if (!token.isNullOrEmpty() && token != acc.getAccessToken()) {
            WRLog.log(Log.DEBUG, TAG, "handleRetryError already get new token")
            return Observable.just(acc)
        }
        // Otherwise the stored access token is cleared, and only NoAccessTokenException or errcode
        // -2012 starts a refresh, using the failed request's URL as the request path; other errors
        // give up.
        AccountManager.getInstance().clearLoginAccesstoken(acc.getId())
        if (throwable is NoAccessTokenException || errorCode == -2012) {
            WRLog.log(Log.DEBUG, TAG, "handleRetryError session timeout:" + errorCode + ",throwable:" + throwable)
            val reqUrl: String = (retryError.getRequest()?.url()?.toString() ?: "")
            return refreshToken(reqUrl, retryError.isNeedWxToken)
        }
        return Observable.empty()
    }

    /**
     * Does nothing when no account is current (id -1). Otherwise it sets KICKING, which makes
     * handleRetryError stop, and persists the kicked-out flag across processes. It notifies
     * KickOutWatcher observers, then for each item logout(false) emits it runs killSegProgress and
     * startApp. KICKING is not reset here.
     */
    public override fun kickOut() {
        val vid: Int = AccountManager.getInstance().currentLoginAccountId
        if (vid == -1) {
            return
        }
        ModuleContext.KICKING = true
        WRLog.log(Log.INFO, TAG, "kick out the account " + vid)
        Preferences.of(MultiProcessPrefs::class.java).isKickedOut = true
        Watchers.of(KickOutWatcher::class.java).kickOut()
        logout(false).doOnNext { killSegProgress() }
                .doOnNext { startApp() }
                .subscribe()
    }

    /**
     * If an account was already current and the server returns a different vid, the user is told,
     * kicked out, and the stream fails with IllegalStateException. isWxLogining is true from
     * subscription until unsubscription, letting handleRefreshTokenError skip a -2013 kick-out
     * meanwhile. This method does not save the LoginInfo.
     */
    public override fun login(code: String, isAutoLogout: Boolean): Observable<LoginInfo> {
        val currentAccount = AccountManager.getInstance().getCurrentLoginAccount()
        if (currentAccount == null) {
            WRLog.log(Log.DEBUG, TAG, "login no auth")
        }
        return getLoginInfoObservable(code, isAutoLogout)
                .doOnNext { info: LoginInfo? ->
                    if (currentAccount != null && info != null && currentAccount.getVid() != info.vid) {
                        Toasts.l(R.string.kick_out_diff_user)
                        kickOut()
                        throw IllegalStateException("try login with different account")
                    }
                }
                .doOnUnsubscribe { this@LoginService.isWxLogining = false }
                .doOnSubscribe { this@LoginService.isWxLogining = true }
    }

    /**
     * With no current account it only kills the process after the delay, as a guest logout, so no
     * account id is cleared. Otherwise it clears WebView cookies, aborts all downloads, unbinds
     * the server session and then kills the process. An abort or unbind error is replaced by null
     * so the kill still follows.
     */
    public override fun logout(guestLoutOut: Boolean, fromUser: Boolean): Observable<Unit> {
        Preferences.of(MultiProcessPrefs::class.java).isKickedOut = false
        if (AccountManager.getInstance().currentLoginAccountId == -1) {
            return delayKillProcess(true)
        }
        logLogOut()
        clearWebViewCookie()
        WRLog.log(Log.DEBUG, TAG, "logout begin")
        val logoutVid: String = currentUserVid
        return DownloadTaskManager.getInstance()
                .abortAll()
                .concatMap { unbindHubToken(logoutVid, fromUser) }
                .onErrorResumeNext(Observable.just(null))
                .concatMap { delayKillProcess(guestLoutOut) }
    }

    /**
     * Fetches the authorization status after a login and passes the given LoginInfo through
     * unchanged. Errors of the status call are logged and propagated; in debug builds they also
     * clear the user-list grant flag.
     */
    public override fun onUserLogin(loginInfo: LoginInfo): Observable<LoginInfo> {
        WRLog.log(Log.INFO, TAG, "onUserLogin")
        return ServiceHolder.followService()
                .getWechatAuthStatus()
                .doOnNext {
                    ServiceHolder.accountSettingManager.isWeChatUserListGranted = it.userListGranted()
                    ServiceHolder.accountSettingManager.isWeChatMpGranted = it.mpGranted()
                    val accountSet: AccountSetsInterface = ServiceHolder.accountService().accountSet
                    // Only the first status with mpGranted while the account set lacks
                    // mpBookGranted sets it locally and pushes a config holding just that flag in
                    // the background, ignoring errors.
                    if (!accountSet.mpBookGranted && it.mpGranted()) {
                        accountSet.mpBookGranted = true
                        val newInfo: AccountSetsInterface = ServiceHolder.accountService().createAccountSet()
                        newInfo.mpBookGranted = true
                        ServiceHolder.accountService().updateConfigs(newInfo)
                                .subscribeOn(WRSchedulers.background())
                                .onErrorResumeNext { Observable.empty() }
                                .subscribe()
                    }
                    if (it.mpGranted()) {
                        KVLog.EInkLauncher.Mp_Authorization_Success.report()
                    }
                    WRLog.log(Log.INFO, TAG, "onUserLogin friends granted " + it)
                    // A granted user list starts a sync with errors ignored; nothing waits for it.
                    if (it.userListGranted()) {
                        ServiceHolder.followService()
                                .syncWechatUserList(true)
                                .onErrorResumeNext { Observable.empty() }
                                .subscribe()
                    }
                }
                .doOnError({
                    if (ModuleContext.config.DEBUG) {
                        ServiceHolder.accountSettingManager.isWeChatUserListGranted = false
                    }
                    WRLog.log(Log.ERROR, TAG, "onUserLogin", it)
                })
                .map({
                    return@map loginInfo
                })
    }

    /**
     * Builds a new Account from the LoginInfo and makes it current; a null user throws before
     * anything is stored. refreshToken and openId are set only when non-empty. The order is:
     * reader manager init, user saved, account saved and made current by id, last-login vid and
     * display name persisted, then the hook.
     */
    public override fun saveLoginInfo(loginInfo: LoginInfo) {
        val account: Account = Account()
        val user: User = loginInfo.user!!
        account.setAccessToken(loginInfo.accessToken)
        account.setVid(loginInfo.vid)
        account.setUserName(user.getName())
        account.setAvatar(user.getAvatar())
        account.setWxAccessToken(loginInfo.wxAccessToken)
        account.setFirstLogin(loginInfo.isFirstLogin)
        // A new login always clears the expired mark that the -2013 forced-token path sets.
        account.setRefreshTokenExpired(false)
        account.setGuestLogin(loginInfo.isGuestLogin)
        if (!loginInfo.refreshToken.isNullOrEmpty()) {
            account.setRefreshToken(loginInfo.refreshToken)
        }
        if (!loginInfo.openId.isNullOrEmpty()) {
            account.setOpenid(loginInfo.openId)
        }
        user.setUserVid(loginInfo.vid)
        initReaderManager(loginInfo.vid ?: "")
        ServiceHolder.accountService().saveCurrentAccountUser(user)
        AccountManager.getInstance().saveAccount(account)
        AccountManager.getInstance().setCurrentLoginAccount(account.getId())
        DeviceInfoDeviceStorage.lastLoginVid.set(loginInfo.vid ?: "")
        DeviceInfoDeviceStorage.lastLoginName.set(ServiceHolder.userHelper.getUserNameShowForShare(user))
        onSaveLoginInfo(loginInfo)
        WRLog.log(Log.DEBUG, TAG, "saveLoginInfo vid:" + loginInfo.vid + ",openId:" + loginInfo.openId + ",name:" + user.getName())
        // On first login a background sync runs, and the first-login flag is set when the
        // resulting count is null or positive; a count of 0 leaves it unset and errors are
        // dropped.
        if (loginInfo.isFirstLogin) {
            ServiceHolder.followService().syncWechatUserList()
                    .subscribeOn(WRSchedulers.background())
                    .map {
                        val count: Int? = ServiceHolder.followService().getWeChatUserListCount()
                        count == null || count > 0
                    }
                    .onErrorResumeNext(Observable.empty())
                    .subscribe {
                        if (it) {
                            ServiceHolder.accountSettingManager.wechatFirstLogin = true
                        }
                    }
        }
        if (!loginInfo.userAgreement) {
            userAgreement()
        }
    }

    /**
     * Android requires NEW_TASK when the context is not an Activity; CLEAR_TOP removes activities
     * above an existing instance of the target.
     */
    public override fun startApp() {
        val context: Context = ModuleContext.app.context
        val intent: Intent = createIntentForLogin()
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    /**
     * Sends a config with only userAgreement set on a background thread, ignoring errors; nothing
     * waits for it.
     */
    public override fun userAgreement() {
        val newInfo: AccountSetsInterface = ServiceHolder.accountService().createAccountSet()
        newInfo.userAgreement = true
        ServiceHolder.accountService().updateConfigs(newInfo)
                .subscribeOn(WRSchedulers.background())
                .onErrorResumeNext { Observable.empty() }
                .subscribe()
    }

    /**
     * Shows the captcha dialog over the current activity on the main thread and emits what the
     * listener publishes. Success gives true then completion, and failure or dismissal without a
     * result gives an error. A successful ticket and rand string stay in captchaTicket and
     * captchaRandStr. TransformerSerial begin and stop bracket the subscription.
     */
    public override fun verifyAccount(): Observable<Boolean> {
        return Observable
                .just(true)
                .subscribeOn(AndroidSchedulers.mainThread())
                .flatMap {
                    val verifyListener: LoginService.DialogCaptchaVerifyListener = LoginService.DialogCaptchaVerifyListener()
                    val activity: Activity = currentActivity() ?: return@flatMap Observable.just(false)
                    val dialog: TCaptchaDialog = TCaptchaDialog(
                            activity,
                            "CAPTCHA_APP_ID",
                            verifyListener,
                            null
                    )
                    // closing the dialog without a result cancels the verification
                    dialog.setOnDismissListener { verifyListener.onDialogDismiss() }
                    // Lets the listener dismiss the dialog itself on failure.
                    verifyListener.dialog = dialog
                    dialog.show()
                    verifyListener.publisher
                }
                .doOnSubscribe({ TransformerSerial.beginSerial() })
                .doOnUnsubscribe({ TransformerSerial.stopSerial() })
                .compose(TransformerShareTo<Boolean>("verifyAccount"))
    }

    public override fun wxTicket(): Observable<TicketResult> {
        return mWRLoginService.wxTicket(genNonceStr())
    }

    /**
     * Refreshes with the stored refresh token, empty when there is none or no account, and emits
     * the current account as read after the refresh was saved, which may be null. The refresh runs
     * on the background scheduler between TransformerSerial begin and stop.
     */
    public override fun refreshToken(requestCgi: String, needWxToken: Boolean): Observable<Account?> {
        return Observable
                .fromCallable { AccountManager.getInstance().getCurrentLoginAccount() }
                .flatMap {
                    return@flatMap getRefreshTokenObservable(it?.getRefreshToken() ?: "", false, requestCgi, needWxToken)
                            .map({ return@map AccountManager.getInstance().getCurrentLoginAccount() })
                            .subscribeOn(WRSchedulers.background())
                }
                .doOnSubscribe({ TransformerSerial.beginSerial() })
                .doOnUnsubscribe({ TransformerSerial.stopSerial() })
                .compose(TransformerShareTo<Account?>("refreshToken"))
    }

    public override fun genNonceStr(): String {
        return "calvaza"
    }

    /**
     * Bridges captcha callbacks to a PublishSubject that terminates once: success emits true and
     * completes, while failure or dismissal before completion emits an error. A terminated subject
     * ignores later events, so a dismissal after an error changes nothing.
     */
    public class DialogCaptchaVerifyListener : TCaptchaVerifyListener {
        public var dialog: TCaptchaDialog? = null

        public val publisher: PublishSubject<Boolean> = PublishSubject.create()

        public fun onDialogDismiss() {
            if (!publisher.hasCompleted()) {
                publisher.onError(IllegalStateException("verify canceled"))
            }
        }

        @Throws(JSONException::class)
        public override fun onVerifyCallback(result: org.json.JSONObject?) {
            WRLog.log(Log.DEBUG, LoginService.TAG, "onVerifyCallback " + result)
            if (result == null) {
                dialog?.dismiss()
                publisher.onError(IllegalStateException("verify error"))
                return
            }
            // ret 0 means success; missing keys make getInt or getString throw the declared
            // JSONException to the callback's caller.
            if (result.getInt("ret") == 0) {
                LoginService.captchaTicket = result.getString("ticket")
                LoginService.captchaRandStr = result.getString("randstr")
                publisher.onNext(true)
                publisher.onCompleted()
            } else {
                // The error is raised before dismissing, so subscribers get the ret value rather
                // than the cancel message from the dismiss listener.
                publisher.onError(IllegalStateException("verify error:" + result.get("ret")))
                dialog?.dismiss()
            }
        }
    }
}
