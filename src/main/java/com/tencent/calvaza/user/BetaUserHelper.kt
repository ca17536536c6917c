package com.tencent.calvaza.user

import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.network.WRService
import com.tencent.calvaza.user.model.UserService

/**
 * The user that beta screens (the story detail's author block) show for the reader: the logged-in
 * user, under an alias the screen sets.
 */
object BetaUserHelper {

    /**
     * A copy of a user whose shown name is the alias once one is set; the stored user is left
     * unchanged.
     */
    class BetaUserInfo : User() {
        private var alias: String? = null

        /** Sets the name to show instead of the user's own; null shows the user's own again. */
        fun setAlias(alias: String?) {
            this.alias = alias
        }

        fun getAlias(): String? = alias

        override fun getName(): String? {
            return alias ?: super.getName()
        }
    }

    /**
     * A fresh copy of the logged-in user (only the vid when the user is not stored yet). Each call
     * returns its own copy, so setting the alias on one touches no other.
     */
    @JvmStatic
    fun getBetaUserInfo(): BetaUserInfo {
        val vid = AccountManager.getInstance().currentLoginAccountVid
        val info = BetaUserInfo()
        val stored = WRService.of(UserService::class.java).getUserByUserVid(vid)
        if (stored != null) {
            info.cloneFrom(stored)
        }
        info.userVid = vid
        return info
    }
}
