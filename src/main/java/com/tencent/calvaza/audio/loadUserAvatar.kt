/*
 * Yields the user's avatar, or null when the user lookup or avatar is null.
 */
package com.tencent.calvaza.audio

import com.tencent.calvaza.ds.user.UserService

internal suspend fun loadUserAvatar(userId: Long): String? {
    return UserService.getUser(userId)?.avatar
}
