/*
 * Returns the currently logged-in account from AccountManager, or null when nobody is logged in.
 */
package com.tencent.calvaza

import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.model.domain.Account

object CurrentAccountProvider : () -> Account? {
    override fun invoke(): Account? = AccountManager.getInstance().currentLoginAccount
}
