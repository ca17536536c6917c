/*
 * Supplies the chat service as a no-argument function; the WRKotlinService lookup is cast to
 * ChatService, which throws on any other type.
 */
package com.tencent.calvaza

import com.tencent.calvaza.chat.model.ChatService
import com.tencent.calvaza.chat.model.ChatServiceInterface
import com.tencent.calvaza.network.WRKotlinService

object ModuleInitializerInitServiceHolder9 : () -> ChatServiceInterface {
    override fun invoke(): ChatServiceInterface = WRKotlinService.of(ChatService::class.java) as ChatService
}
