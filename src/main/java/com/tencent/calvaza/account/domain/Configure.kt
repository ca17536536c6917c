/*
 * Mutable configuration holder; uplogExpires starts at Long.MIN_VALUE, and the other fields stay
 * null until assigned.
 */
package com.tencent.calvaza.account.domain

import com.tencent.calvaza.account.model.AccountSets

class Configure {
    var accountsets: AccountSets? = null
    var feature: Map<String, Any>? = null
    var uplogId: String? = null
    var uplogExpires: Long = Long.MIN_VALUE
}
