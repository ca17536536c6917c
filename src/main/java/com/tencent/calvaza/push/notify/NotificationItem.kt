/*
 * Holds the mutable fields of one notification; each field starts null except seqX, which starts
 * at zero.
 */
package com.tencent.calvaza.push.notify

class NotificationItem {
    var notifKey: String? = null
    var seqX: Long = 0
    var title: String? = null
    var subTitle: String? = null
    var contentInfo: String? = null
    var msgs: List<String>? = null
    var extraMsg: Map<String, String>? = null
    var type: NotifyType? = null
    var media_url: String? = null
}
