/*
 * Supplies the current login account's vid as a Long on each call.
 */
package com.tencent.calvaza

import com.tencent.calvaza.account.AccountManager

import kotlin.jvm.functions.Function0
import kotlin.text.toLongOrNull

internal object LoginVidProvider : Function0<Long> {
    override fun invoke(): Long {
        // Falls back to 0 when the vid text does not parse as a Long.
        return AccountManager.getInstance().getCurrentLoginAccountVid().toLongOrNull() ?: 0L
    }
}
