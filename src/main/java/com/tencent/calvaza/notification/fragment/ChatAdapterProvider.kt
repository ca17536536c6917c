/*
 * Supplies the chat session list adapter by delegating to the fragment each time this
 * zero-argument function is invoked.
 */
package com.tencent.calvaza.notification.fragment

import com.tencent.calvaza.notification.view.ChatSessionListAdapter

import kotlin.jvm.functions.Function0

internal class ChatAdapterProvider(val fragment: NotificationFragment): Function0<ChatSessionListAdapter> {
    override fun invoke(): ChatSessionListAdapter {
        return fragment.createChatAdapter()
    }
}
