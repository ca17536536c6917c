package com.tencent.calvaza

import rx.Observable

/**
 * Signing is delegated to Encrypt, and the signature arrives as an Observable.
 */
internal object EncryptedKeysSigner : (List<String>) -> Observable<String> {
    override fun invoke(keys: List<String>): Observable<String> = com.tencent.calvaza.util.encrpy.Encrypt.encryptAntiReplaySignature(keys)
}
