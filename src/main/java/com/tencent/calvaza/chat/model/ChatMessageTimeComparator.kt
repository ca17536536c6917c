/*
 * Sorts chat messages ascending by effective time, the later of serverTime and clientTime, so
 * older messages come first.
 */
package com.tencent.calvaza.chat.model

import com.tencent.calvaza.model.domain.ChatMessage

import kotlin.comparisons.compareValues

class ChatMessageTimeComparator : Comparator<ChatMessage> {
    override fun compare(o1: ChatMessage, o2: ChatMessage): Int {
        // Example: server 5 and client 9 give 9; when the two are equal, clientTime is used.
        val time1 = if (o1.serverTime > o1.clientTime){
            o1.serverTime
        }else{
            o1.clientTime
        }
        val time2 = if (o2.serverTime > o2.clientTime){
            o2.serverTime
        }else{
            o2.clientTime
        }
        return compareValues(time1, time2)
    }
}
