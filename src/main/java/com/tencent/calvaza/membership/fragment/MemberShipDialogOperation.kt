package com.tencent.calvaza.membership.fragment

import com.tencent.calvaza.payservice.domain.InfiniteResult

/**
 * Carries an operation code, one of the Op_ constants, plus an optional result for subscribers.
 */
class MemberShipDialogOperation(val type: Int) {

    companion object {
        const val Op_Receive = 0

        const val Op_Receive_Success_Confirm = 1

        const val Op_Auto_Receive_Success_Share = 2
    }

    var infiniteResult: InfiniteResult? = null

}
