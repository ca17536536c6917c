/*
 * Hands out notification ids in two ranges. One range holds one-off ids counting up from 10000.
 * The other holds ids for named types, counting up from 1.
 */
package com.tencent.calvaza.notification

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

object NotificationId {
    private val notificationId = AtomicInteger(10000)
    private val notificationIdMap = ConcurrentHashMap<String, Int>()
    private val fixNotificationId = AtomicInteger(1)

    fun generateNotificationId(): Int {
        return notificationId.andIncrement
    }

    /**
     * The first call for a type stores the next fixed id; later calls for that type return the
     * same id.
     */
    fun generateNotificationId(type: String): Int {
        if (notificationIdMap.containsKey(type)) {
            return notificationIdMap[type]!!
        }
        val curId = fixNotificationId.andIncrement
        notificationIdMap[type] = curId
        return curId
    }
}
