/*
 * Declares the login service contract: six INVALID_ integer properties, mutable captcha and
 * WeChat-login state, and operations that each return an rx Observable. The operations cover
 * login, saving login info, logout, account checks, token refresh, WeChat ticket and token
 * retrieval, and kick-out handling. The captcha and isWxLogining properties are var, so
 * implementations keep that state between calls.
 */
package com.tencent.calvaza.loginservice.model

import com.tencent.calvaza.followservice.domain.WechatAuthStatus
import com.tencent.calvaza.loginservice.domain.LoginInfo
import com.tencent.calvaza.loginservice.domain.TicketResult
import com.tencent.calvaza.model.domain.Account

import kotlin.Unit

import retrofit2.RetryError

import rx.Observable

interface LoginServiceInterface {
    val INVALID_EXCHANGE: Int
    val INVALID_CHARGE: Int
    val INVALID_BUY: Int
    val INVALID_FORCE_LOGIN: Int
    val INVALID_INFINITE_CARD: Int
    val INVALID_OTHER: Int

    var captchaRandStr: String
    var captchaTicket: String
    var isWxLogining: Boolean

    fun startApp()
    fun userAgreement()
    fun login(code: String, isAutoLogout: Boolean = false): Observable<LoginInfo>
    fun saveLoginInfo(loginInfo: LoginInfo)
    fun onUserLogin(loginInfo: LoginInfo): Observable<LoginInfo>
    /**
     * fromUser defaults to false, and the Observable emits only Unit.
     */
    fun logout(guestLoutOut: Boolean, fromUser: Boolean = false): Observable<Unit>
    //check access token
    fun verifyAccount(): Observable<Boolean>
    fun refreshToken(requestCgi: String, needWxToken: Boolean = false): Observable<Account?>
    fun wxTicket(): Observable<TicketResult>
    fun handleLoginFail(throwable: Throwable)
    fun getWxAccessToken(): Observable<Unit>
    fun forceSyncWeChatAuth(force: Boolean = false): Observable<WechatAuthStatus>
    /**
     * Unlike refreshToken, this takes the refresh token and refCgi directly, and it emits Unit
     * instead of an Account.
     */
    fun getRefreshTokenObservable(refreshToken: String, wxToken: Boolean, refCgi: String, needWxToken: Boolean = false): Observable<Unit>
    fun kickOut()
    /**
     * Takes a nullable RetryError and, like refreshToken, emits an Account that may be null.
     */
    fun handleRetryError(retryError: RetryError?): Observable<Account?>
    fun genNonceStr(): String
}
