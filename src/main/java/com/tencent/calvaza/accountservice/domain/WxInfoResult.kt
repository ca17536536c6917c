/*
 * Extends BooleanResult with a name field and an avatar URL field.
 */
package com.tencent.calvaza.accountservice.domain

import com.tencent.calvaza.modelComponent.networkDomain.BooleanResult

class WxInfoResult : BooleanResult() {
    var wxName: String? = null
    var wxAvatarUrl: String? = null
}
