/*
 * Produces an anti-replay signature over a guest token followed by the given keys. The token is
 * cached in a volatile field. When the cache is empty it is fetched from a feature sync, falling
 * back to a locally stored feature value. The signature is computed on the background scheduler.
 */
package com.tencent.calvaza.util.encrpy

import com.tencent.calvaza.account.model.FeatureService
import com.tencent.calvaza.feature.FeatureGuestToken
import com.tencent.calvaza.scheduler.WRSchedulers
import moai.feature.Features
import rx.Observable
import calvaza.encrypt.EncryptUtils

object Encrypt {

    @Volatile
    var token: String = ""
    fun encryptAntiReplaySignature(encrtykeys: List<String>): Observable<String> = Observable.just(token)
        .run {
            flatMap {
                if (it.isNullOrEmpty())
                    // Only an empty cached token triggers the network sync.
                    FeatureService.get().syncFeature(0)
                        .map {
                            it.feature?.run {
                                entries.firstOrNull { it.key.equals("guest_token") }?.value?.run {
                                    toString()
                                }
                            } ?: ""
                        }
                        .doOnNext { token = it }
                        .onErrorResumeNext { Observable.just("") }
                        .map {
                            if (it.isNullOrEmpty()) Features.get<String>(FeatureGuestToken::class.java) else it
                        }
                else
                    Observable.just(it)
            }
        }
        .observeOn(WRSchedulers.background())
        .map {
            // The token goes first, then the keys; a null signature is turned into an empty
            // string.
            EncryptUtils.getSignatures(arrayOf(it) + encrtykeys)?:""
        }
}
