/*
 * Checks that an account is logged in and not kicked out, then attaches its credentials to
 * outgoing calls. Both intercept and addLoginStateHeader fetch LoginInfo from the getLoginInfo
 * hook and run it through checkLoginStateOrThrow before using it, so the later !! cannot fail. The
 * companion hooks default to no account, so every call throws until the module replaces them.
 */
package com.tencent.calvaza.network.interceptor

import android.util.Log
import com.tencent.calvaza.easylog.ELog
import com.tencent.calvaza.modulecontext.ModuleContext
import com.tencent.calvaza.modulecontext.ProcessManager
import moai.core.utilities.appstate.AppStatuses
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Requires a logged-in account and attaches its vid / accessToken to requests.
 */
class LoginStateInterceptor : Interceptor {

    companion object {
        /**
         * False sends only vid, as a URL query parameter; true sends accessToken and vid as
         * headers.
         */
        internal var isCheckLoginState: () -> Boolean = { false }
        internal var getLoginInfo: () -> LoginInfo? = { null }
        private const val HEADER_VID = "vid"
        private const val HEADER_ACCESS_TOKEN = "accessToken"
    }

    private fun checkLoginStateOrThrow(acc: LoginInfo?) {
        if (null != acc) {
            // A present account is still rejected while KICKING is set if the app is in the
            // background or this is not the main process.
            if ((AppStatuses.isAppOnBackGround() || !ProcessManager.isMainProcess())
                    && ModuleContext.KICKING) {
                throw RuntimeException("this account has been kicked out in background")
            }
        } else {
            ELog.log(Log.DEBUG, "LoginStateInterceptor", "request intercept no login account")
            throw RuntimeException("no login account")
        }
    }

    fun addLoginStateHeader(header: MutableMap<String, String>) {
        val loginInfo = getLoginInfo()
        checkLoginStateOrThrow(loginInfo)
        with(header) {
            // Null fields become empty strings.
            put(HEADER_VID, loginInfo?.vid ?: "")
            put(HEADER_ACCESS_TOKEN, loginInfo?.accessToken ?: "")
        }
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val loginInfo = getLoginInfo()
        checkLoginStateOrThrow(loginInfo)
        val request = when {
            !isCheckLoginState() -> {
                val url = chain.request().url().newBuilder()
                        .addEncodedQueryParameter(HEADER_VID, loginInfo!!.vid).build()
                chain.request().newBuilder().url(url).build()
            }
            else -> chain.request().newBuilder()
                    .addHeader(HEADER_ACCESS_TOKEN, loginInfo!!.accessToken)
                    .addHeader(HEADER_VID, loginInfo.vid)
                    .build()
        }
        return chain.proceed(request)
    }

}
