/*
 * Extends EmptyIter and answers false when asked whether to show the global button and
 * notification.
 */
package com.tencent.calvaza.gift.itor

import com.tencent.calvaza.audio.itor.EmptyIter

class BookGiftIterable: EmptyIter() {
    override fun needShowGlobalButtonAndNotification(): Boolean {
        return false
    }
}
