/*
 * Maps a failed request's RetryError to the Observable that the retry logic waits on. It checks
 * the SSL, account-verification and timeout cases in that order, and the first match wins. Any
 * other error is re-emitted as its original cause.
 */
package com.tencent.calvaza

import com.tencent.calvaza.feature.network.FeatureSSLSocketFactory
import com.tencent.calvaza.loginservice.model.LoginService
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.network.WRRetryHandler
import moai.feature.Features
import retrofit2.RetryError
import rx.Observable

// 请求失败后的错误处理
object RetryErrorResolver: (RetryError) -> Observable<*> {
    override fun invoke(p1: RetryError): Observable<*> {
        return when {
            // SSL 错误
            WRRetryHandler.canRetrySSLError(p1) -> {
                // When FeatureSSLSocketFactory is false, the retry goes through WRKotlinService;
                // otherwise Observable.just(Unit) emits a single item.
                if (!Features.get<Boolean>(FeatureSSLSocketFactory::class.java)) {
                    WRKotlinService.retryOnSSLError(p1)
                } else {
                    Observable.just(Unit)
                }
            }
            // 验证失败，再次验证
            WRRetryHandler.canRetryAfterVerify(p1) -> {
                LoginService.verifyAccount()
            }
            // 超时重试
            WRRetryHandler.canRetryTimeOut(p1) -> {
                LoginService.handleRetryError(p1)
            }
            else -> {
                Observable.error<Any>(p1.cause)
            }
        }
    }
}
