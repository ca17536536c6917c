/*
 * Plain mutable holder; every field starts unset, with uplogExpires at Long.MIN_VALUE.
 */
package com.tencent.calvaza.accountservice.domain

class Configure {
    var feature: Map<String, Any>? = null
    var uplogId: String? = null
    var uplogExpires : Long = Long.MIN_VALUE
    var accountsets: AccountSetsInterface? = null
}
