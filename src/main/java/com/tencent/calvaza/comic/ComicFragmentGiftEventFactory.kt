/*
 * Factory function that builds a new default GiftEvent on every call.
 */
package com.tencent.calvaza.comic

import com.tencent.calvaza.giftservice.GiftEvent

object ComicFragmentGiftEventFactory : () -> GiftEvent {
    override fun invoke(): GiftEvent = GiftEvent()
}
