/*
 * Holds three module-internal callbacks that return fixed defaults until init replaces them, so
 * readers get no account and false before setup.
 */
package com.tencent.calvaza

import com.tencent.calvaza.model.domain.Account
import moai.io.Caches

object AIDLModule {
    internal var loginAccount: () -> Account? = { null }
    internal var storageKey: (String, Int) -> ByteArray = { _, _ -> Caches.emptyBytes() }
    internal var isDbInit: () -> Boolean = { false }

    /**
     * Calling again simply overwrites all three.
     */
    fun init(
            loginAccount: () -> Account?,
            storageKey: (String, Int) -> ByteArray,
            isDbInit: () -> Boolean
    ) {
        this.loginAccount = loginAccount
        this.storageKey = storageKey
        this.isDbInit = isDbInit
    }
}
