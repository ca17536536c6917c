/*
 * Extends BooleanResult with two nullable strings, wxName and wxAvatarUrl, both null until set.
 */
package com.tencent.calvaza.account.model

import com.tencent.calvaza.modelComponent.networkDomain.BooleanResult

class WxInfoResult : BooleanResult() {
    var wxName: String? = null
    var wxAvatarUrl: String? = null
}
