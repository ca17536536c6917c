/*
 * Extends RxNetworkErrorHandler with app-specific handling of HTTP failures. logResponseError
 * condenses a failed call into a cgi, HTTP status, error code and cause for the
 * onNetworkResponseError callback. throwError tags vid-block responses for BlockInterceptor, and
 * whetherNeedToRetry selects retryable error codes. Both companion lambdas default to no-ops until
 * assigned within the module.
 */
package com.tencent.calvaza.network

import android.util.Log

import com.alibaba.fastjson.JSONObject
import com.tencent.calvaza.easylog.ELog
import com.tencent.calvaza.network.interceptor.BlockInterceptor
import com.tencent.calvaza.networkutil.NetworkUtil

import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

import javax.net.ssl.SSLException

import retrofit2.HttpException
import retrofit2.Response

open class NetworkErrorHandler : RxNetworkErrorHandler() {
    companion object {
        private const val TAG = "NetworkErrorHandler"
        internal var onNetworkResponseError: (cgi: String,
                                              responseCode: Int,
                                              errorCode: Int,
                                              errorCause: String?) -> Unit =
                {_: String, _: Int, _: Int, _: String? -> Unit}
        internal var onNetworkErrorVidBlacked: () -> Unit = {}
    }

    open protected fun findCgi(url: String): String {
        return url.replace(WRKotlinService.urlFactory.baseUrl()?.toString().orEmpty(), "").split("\\?".toRegex(), 0)[0]
    }

    override fun logResponseError(openUrl: String, throwable: Throwable, response: Response<*>?, errInfo: JSONObject?) {
        // Only HttpException failures reach the callback; any other throwable returns without
        // reporting.
        if (!(throwable is HttpException)) {
            return
        }
        try {
            val cgi = findCgi(openUrl)
            var responseCode: Int = 0
            var code: Int = 0
            // With no response, the failure is at transport level, so responseCode stays 0 and
            // code comes from the checks below in order. Being offline wins over any cause, and an
            // unrecognised cause leaves code at 0.
            val url_errorCause: String? = if (response == null) {
                val cause = throwable.cause
                // NSURLError-style codes for transport failures
                if (!NetworkUtil.isNetworkConnected()) {
                    code = -1009
                } else if (cause is UnknownHostException) {
                    code = -1003
                } else if (cause is ConnectException) {
                    code = -1004
                } else if (cause is SSLException) {
                    code = -1200
                } else if (cause is SocketTimeoutException) {
                    code = -1001
                }
                ELog.log(Log.INFO, TAG, "response is null")
                if (cause != null) cause.message else ""
            } else {
                // With a response, code is the body's errcode when errInfo is present and 0
                // otherwise; errcode -2014 also triggers the over-frequency report.
                responseCode = response.code()
                if (errInfo != null) {
                    val info = errInfo.toString()
                    code = errInfo.getIntValue("errcode")
                }
                if (code == -2014) {
                    WRKotlinService.OVER_FREQ_INTERCEPTOR.report()
                }
                throwable.message
            }
            // Any exception while building or delivering the report is caught here, so it does not
            // propagate out of logResponseError.
            onNetworkResponseError(cgi, responseCode, code, url_errorCause)
        } catch (e: Exception) {
        }

    }

    override fun handlerError(openUrl: String, throwable: Throwable): Throwable {
        ELog.log(Log.ERROR, TAG, "url error $openUrl, msg:${throwable.message}")
        if (throwable is HttpException) {
            Log.e(TAG, "handle network error,Message:[" + throwable.message +
                    "]\t,Url:[" + openUrl +
                    "]\t,Cause:[" + throwable.cause +
                    "]\t,Response:[" + throwable.response() +
                    "]")
        }

        return super@NetworkErrorHandler.handlerError(openUrl, throwable)
    }

    override fun throwError(throwable: HttpException, errInfo: JSONObject): Throwable {
        // Starts from errInfo's info object, or builds one holding only the show string when info
        // is absent but show exists.
        var jsonObject: JSONObject? = errInfo.get("info") as JSONObject?
        if (jsonObject == null && errInfo.getString("show") != null) {
            jsonObject = JSONObject()
            jsonObject.put("show", errInfo.getString("show"))
        }
        val code: Int = throwable.response().code()
        // server reports this account's vid as blocked, unless the block was raised locally
        if (code == 499 && throwable.getErrorCode() == -2050
                && errInfo.get("localBlock") == null) {
            // Sets needIntercept to -1 and attaches info with BLACK_ME_KEY true and BLACK_USER_KEY
            // false to the same throwable, which is returned. If neither info nor show existed,
            // the attached JSON holds just these two keys.
            onNetworkErrorVidBlacked()
            BlockInterceptor.needIntercept.set(-1)
            val json: JSONObject = jsonObject ?: JSONObject()
            json.put(BlockInterceptor.BLACK_ME_KEY, true)
            json.put(BlockInterceptor.BLACK_USER_KEY, false)
            throwable.setJsonInfo(json.toJSONString())
        }
        return throwable
    }

    /**
     * Retries only for errcode -2041 or -2012; the HTTP status and errmsg are used only in the
     * debug log.
     */
    override fun whetherNeedToRetry(throwable: HttpException, errInfo: JSONObject): Boolean {
        var retry = false
        val code = throwable.response().code()
        if (throwable.getErrorCode() == -2041
                || throwable.getErrorCode() == -2012) {
            retry = true
            ELog.log(Log.DEBUG, TAG, "code:$code errcode:${errInfo.getIntValue("errcode")}, errmsg:${errInfo.getString("errmsg")}")
        }

        return retry
    }
}
