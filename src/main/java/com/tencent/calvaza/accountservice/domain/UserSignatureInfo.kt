/*
 * Tracks a user's current name, signature and vDesc next to their previous values, so a caller can
 * tell whether the profile was edited. toString needs a logged-in account, because it reads that
 * account's vid with a non-null assertion.
 */
package com.tencent.calvaza.accountservice.domain

import com.tencent.calvaza.account.AccountManager

class UserSignatureInfo(info: UserSignatureInfoInterface): UserSignatureInfoInterface by info {
    override var userName: String? = null
    override var userSignature: String? = null
    override var userVDesc: String? = null
    override var userPrevName: String? = null
    override var userPrevSignature: String? = null
    override var userPrevVDesc: String? = null
    /**
     * Uses Kotlin's null-aware equality, so two nulls count as unchanged.
     */
    override fun hasChange(): Boolean =
        userName != userPrevName ||
            userSignature != userPrevSignature ||
            userVDesc != userPrevVDesc

    override fun toString(): String =
        "${AccountManager.getInstance().currentLoginAccount!!.vid} " +
            "name:${userName} signature:${userSignature} vDesc:${userVDesc}"
}
