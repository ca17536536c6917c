package com.tencent.calvaza.chat.model

import com.tencent.calvaza.network.WRKotlinService

/**
 * Gets the ChatService through WRKotlinService instead of constructing it directly.
 */
fun chatService() = WRKotlinService.of<ChatService>()
