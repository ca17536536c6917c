/*
 * Builds a LoginInfo from the current login account held by the AccountManager singleton.
 */
package com.tencent.calvaza

import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.network.interceptor.LoginInfo

internal fun initLoginInfo(): LoginInfo {
    val accountManager = AccountManager.getInstance()
    val account = accountManager.currentLoginAccount
    // When no account is logged in, both vid and accessToken fall back to empty strings, so
    // LoginInfo never receives null.
    return LoginInfo(
        vid = account?.vid ?: "",
        accessToken = account?.accessToken ?: ""
    )
}
