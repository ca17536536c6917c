package com.tencent.calvaza.user.friend.model

import com.tencent.calvaza.model.domain.User

/**
 * 邀请好友时的用户列表
 * 跟普通的User有区别的地方是，需要记录用户上次登陆的天数，标记用户是否活跃
 */
class InviteUser {
    /**
     * 最近登陆的天数
     */
    var lastLoginDays: Int = 0
    /**
     * 用户信息
     */
    var user: User? = null
}
