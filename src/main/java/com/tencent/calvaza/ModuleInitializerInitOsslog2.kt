/*
 * Returns the current login account's vid, or an empty string when nobody is logged in.
 */
package com.tencent.calvaza

import com.tencent.calvaza.account.AccountManager

internal fun initOsslog(): String {
    return AccountManager.getInstance().currentLoginAccount?.vid ?: ""
}
