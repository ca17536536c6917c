/*
 * Copies four caller-supplied callbacks into shared static hooks on FollowService and UserList,
 * which hold them only after init has run.
 */
package com.tencent.calvaza.followservice

import com.tencent.calvaza.followservice.model.FollowService
import com.tencent.calvaza.user.model.UserList

object FollowServiceModule {
	fun init(refreshTimeLine: () -> Unit, isFollowing: (Int) -> Boolean, isFollowed: (Int) -> Boolean, clearFollowUser: (Int, String) -> Unit) {
		FollowService.refreshTimeLine = refreshTimeLine

		UserList.following = isFollowing
		UserList.followed = isFollowed
		UserList.clearFollowUser = clearFollowUser
	}
}
