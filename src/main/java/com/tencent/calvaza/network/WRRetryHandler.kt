/*
 * Decides how failed Rx network calls are retried. onRetry logs the error and, only for a
 * RetryError in the main process, hands it to the replaceable onMainProcessRetry hook; any other
 * error is re-emitted unchanged. The companion holds predicates that classify an error: two match
 * an HttpException error code wrapped in a RetryError, one matches an SSL or certificate-path
 * cause.
 */
package com.tencent.calvaza.network

import com.tencent.calvaza.easylog.ELog
import com.tencent.calvaza.modulecontext.ProcessManager
import java.security.cert.CertPathValidatorException
import javax.net.ssl.SSLHandshakeException
import javax.net.ssl.SSLPeerUnverifiedException
import retrofit2.HttpException
import retrofit2.RetryError
import retrofit2.adapter.rxjava.RxHandler
import rx.Observable

class WRRetryHandler: RxHandler {
    override fun onRetry(error: Throwable): Observable<*> {
        ELog.log(3, TAG, "retry login:" + error)
        return if (error is RetryError && ProcessManager.isMainProcess()) {
            onMainProcessRetry(error)
        } else {
            Observable.error<Any>(error)
        }
    }

    companion object {
        private const val TAG = "WRRetryHandler"
        /**
         * The default fails with the same error, so main-process retries do nothing until a
         * handler is installed.
         */
        internal var onMainProcessRetry: (RetryError) -> Observable<out Any> = { error: RetryError -> Observable.error<Any>(error) }

        // 判断是否是需要重新进行登陆验证的异常
        fun canRetryAfterVerify(error: Throwable): Boolean
        {
            if (error is RetryError && error.cause is HttpException) {
                val errCode = (error.cause as HttpException).errorCode
                if (errCode == -2041) {
                    return true
                }
            }
            return false
        }

        fun canRetrySSLError(error: Throwable?): Boolean {
            // Checks only the direct cause, not the error itself or deeper causes; a null error
            // gives false.
            return error?.cause != null && (error.cause is SSLPeerUnverifiedException ||
                    error.cause is SSLHandshakeException || error.cause is CertPathValidatorException)
        }

        fun canRetryTimeOut(error: Throwable): Boolean
        {
            if (error is RetryError && error.cause is HttpException) {
                val errCode = (error.cause as HttpException).errorCode
                if (errCode == -2012) {
                    return true
                }
            }
            return false
        }
    }
}
