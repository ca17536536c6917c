/*
 * Tells whether the given user, which may be null, is the current account's own user, as decided
 * by AccountManager's isMySelf.
 */
package com.tencent.calvaza

import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.model.domain.User

object DomainMySelfCheck : (User?) -> Boolean {
    override fun invoke(user: User?) = AccountManager.getInstance().isMySelf(user)
}
