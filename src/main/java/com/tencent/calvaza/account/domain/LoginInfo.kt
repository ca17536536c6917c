/*
 * Mutable result of a login: tokens, ids, the user, a nested Config and several flags, all null or
 * false until set.
 */
package com.tencent.calvaza.account.domain

import com.tencent.calvaza.model.domain.User

class LoginInfo {
    class Config {
        var storyfeed: Boolean = false

        /**
         * Prints storyfeed under the shorter label story.
         */
        override fun toString(): String {
            return """Config(story=$storyfeed)"""
        }
    }

    var accessToken: String? = null
    var refreshToken: String? = null
    var vid: String? = null
    var openId: String? = null
    var wxAccessToken: String? = null
    var user: User? = null
    var config: Config? = null
    var isFirstLogin: Boolean = false
    var isGuestLogin: Boolean = false
    var wxFriendsGranted: Boolean = false
    var userAgreement: Boolean = false

    /**
     * Prints every field, including the access, refresh and wx tokens as they are.
     */
    override fun toString(): String {
        return "LoginInfo(accessToken=$accessToken, refreshToken=$refreshToken, vid=$vid, openId=$openId, wxAccessToken=$wxAccessToken, user=$user, isFirstLogin=$isFirstLogin, isGuestLogin=$isGuestLogin, userAgreement:$userAgreement, config=$config)"
    }
}
