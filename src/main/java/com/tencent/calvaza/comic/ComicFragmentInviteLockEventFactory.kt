/*
 * Factory function that returns a new default InviteLockEvent each time it is invoked.
 */
package com.tencent.calvaza.comic

import com.tencent.calvaza.pay.model.InviteLockEvent

object ComicFragmentInviteLockEventFactory : () -> InviteLockEvent {
    override fun invoke(): InviteLockEvent {
        return InviteLockEvent()
    }
}
