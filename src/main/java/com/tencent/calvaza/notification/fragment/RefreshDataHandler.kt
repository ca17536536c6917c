/*
 * Applies a new list of chat sessions: it stores a copy on the fragment, gives it to the chat
 * adapter, sums the unread counts and then updates the unread count and empty view.
 */
package com.tencent.calvaza.notification.fragment

import android.util.Log

import com.google.common.collect.Lists
import com.tencent.calvaza.chat.domain.ChatSession
import com.tencent.calvaza.util.WRLog

import kotlin.jvm.functions.Function1

internal class RefreshDataHandler(val fragment: NotificationFragment): Function1<List<ChatSession<*>>,Unit>{
    override fun invoke(p1: List<ChatSession<*>>) {
        var unreadCount = 0
        // A new ArrayList is stored, so later changes to p1 don't reach mSession.
        fragment.mSession = Lists.newArrayList(p1)
        fragment.mChatAdapter.setData(fragment.mSession)
        p1.forEach {
            // Only positive counts are logged and summed, so counts 2, 0 and 3 give 5.
            if (it.unreadCount > 0){
                WRLog.log(Log.INFO, NotificationFragment.TAG, "sid:" + it.sid + ",unreadCount" + it.unreadCount)
                unreadCount += it.unreadCount
            }
        }
        fragment.setChatUnreadCount(unreadCount)
        // The empty view is updated only after the adapter holds the new data.
        fragment.updateChatEmptyView()
    }

}
