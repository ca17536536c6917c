/*
 * Declares the result of a follow call as a BooleanResult with applyVids, empty until set.
 */
package com.tencent.calvaza.user.follow.model

import com.tencent.calvaza.modelComponent.networkDomain.BooleanResult

class FollowResult: BooleanResult() {

    var applyVids: List<Int> = ArrayList()
}
