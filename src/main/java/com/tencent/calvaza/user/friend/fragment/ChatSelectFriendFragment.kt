/*
 * Lets the user pick a friend, passes the chosen User to the caller's callback, then replaces this
 * screen with that user's chat.
 */
package com.tencent.calvaza.user.friend.fragment

import com.tencent.calvaza.chat.fragment.ChatFragment
import com.tencent.calvaza.model.domain.User

class ChatSelectFriendFragment(private val callback: (User) -> Unit) : WRSelectFriendFragment(null, true) {

    override fun doSelect(user: User?, userSelectFragment: SelectUserFragment?) {
        user ?: return
        callback.invoke(user)
        startFragmentAndDestroyCurrent(ChatFragment(user.userVid))
    }
}
