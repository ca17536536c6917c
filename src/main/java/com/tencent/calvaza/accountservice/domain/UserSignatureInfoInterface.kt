/*
 * Contract that pairs each editable profile field with its previous value, plus a check for
 * changes.
 */
package com.tencent.calvaza.accountservice.domain

interface UserSignatureInfoInterface {
    var userName: String?
    var userSignature: String?
    var userVDesc: String?
    var userPrevName: String?
    var userPrevSignature: String?
    var userPrevVDesc: String?
    fun hasChange(): Boolean
}
