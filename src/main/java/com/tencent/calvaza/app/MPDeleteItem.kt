/*
 * Log item of type 5 named mp_event_del. Its msg wraps the given url and reviewId, and either may
 * be null.
 */
package com.tencent.calvaza.app

import androidx.compose.runtime.internal.StabilityInferred
import com.tencent.calvaza.appservice.domain.CGILogItem

@StabilityInferred(parameters = 0)
class MPDeleteItem(url: String?, reviewId: String?) : CGILogItem(5, "mp_event_del") {

    val msg: Message

    init {
        this.msg = Message(url, reviewId)
    }

    @StabilityInferred(parameters = 0)
    class Message(val url: String?, val reviewId: String?)
}
