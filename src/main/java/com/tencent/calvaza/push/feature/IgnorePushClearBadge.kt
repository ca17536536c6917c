/*
 * Declares a feature type whose single method receives a badge count.
 */
package com.tencent.calvaza.push.feature

import moai.feature.Feature

/**
 * 访问setBadgeCount方法
 */
interface IgnorePushClearBadge : Feature {
    fun setBadgeCount(badgeCount: Int);
}
