/*
 * Carries what the login endpoints return: tokens, ids, the user, the first-login, guest and
 * agreement flags, and an optional Config. Each field is mutable and starts as null or false, so
 * callers must check it before use; toString prints every field, the tokens included.
 */
package com.tencent.calvaza.loginservice.domain

import com.tencent.calvaza.model.domain.User

class LoginInfo {
    var accessToken: String? = null
    var refreshToken: String? = null
    var vid: String? = null
    var openId: String? = null
    var wxAccessToken: String? = null
    var user: User? = null
    var isFirstLogin: Boolean = false // 是否是注册用户
    var isGuestLogin: Boolean = false //游客登录
    var userAgreement: Boolean = false //用户协议
    var config: Config? = null

    override fun toString(): String {
        return "LoginInfo(accessToken=$accessToken, refreshToken=$refreshToken, vid=$vid, openId=$openId, wxAccessToken=$wxAccessToken, user=$user, isFirstLogin=$isFirstLogin, isGuestLogin=$isGuestLogin, userAgreement:$userAgreement, config=$config)"
    }
}
