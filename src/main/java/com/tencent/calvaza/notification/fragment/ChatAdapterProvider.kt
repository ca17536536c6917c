package com.tencent.calvaza.notification.fragment

import com.tencent.calvaza.notification.view.ChatSessionListAdapter

import kotlin.jvm.a.a_2

/**
 * Holds only the fragment, which builds the chat adapter on each invoke.
 */
internal class ChatAdapterProvider(val fragment: NotificationFragment): a_2<ChatSessionListAdapter> {
    override fun invoke(): ChatSessionListAdapter {
        return fragment.createChatAdapter()
    }
}
