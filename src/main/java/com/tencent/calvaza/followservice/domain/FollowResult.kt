/*
 * BooleanResult that also carries applyVids, an empty list until assigned.
 */
package com.tencent.calvaza.followservice.domain

import com.tencent.calvaza.modelComponent.networkDomain.BooleanResult

class FollowResult : BooleanResult() {
	var applyVids: List<Int> = ArrayList()
}
