package com.tencent.weread.gift.itor

import com.tencent.weread.audio.itor.EmptyIter

class BookGiftIterable: EmptyIter() {
    /**
     * Book gifts never show the global button or notification.
     */
    override fun needShowGlobalButtonAndNotification(): Boolean {
        return false
    }
}
