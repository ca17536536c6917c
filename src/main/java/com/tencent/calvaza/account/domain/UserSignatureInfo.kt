/*
 * Holds a user's current name, signature and vDesc beside their previous values, so hasChange can
 * tell whether any of the three differs.
 */
package com.tencent.calvaza.account.domain

import com.tencent.calvaza.account.AccountManager

class UserSignatureInfo {
    var userName: String? = null
    var userSignature: String? = null
    var userVDesc: String? = null
    var userPrevName: String? = null
    var userPrevSignature: String? = null
    var userPrevVDesc: String? = null

    fun hasChange(): Boolean {
        // Uses !=, so two nulls count as equal and only a real difference reports a change.
        return userName != userPrevName || userSignature != userPrevSignature || userVDesc != userPrevVDesc
    }

    override fun toString(): String {
        // The !! on currentLoginAccount throws when no account is logged in.
        return  "${AccountManager.instance.currentLoginAccount!!.vid} name:$userName signature:$userSignature vDesc:$userVDesc"
    }
}
