/*
 * Watcher with three callbacks: sending started, sending finished, and a message received from the
 * other side.
 */
package com.tencent.calvaza.chat.watcher

import moai.core.watcher.Watchers

@Watchers.Config(once = true, subject = Watchers.Subjects.BEHAVIOR, backpressureDrop = true)
interface ChatWatcher : Watchers.Watcher {
    /**
     * 开始发送
     */
    fun onSending()

    /**
     * 发送完成
     */
    fun onSendFinish()

    /**
     * 接收到对方消息
     */
    fun onReceiveChat()
}
