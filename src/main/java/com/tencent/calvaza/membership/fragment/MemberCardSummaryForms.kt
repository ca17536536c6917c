package com.tencent.calvaza.membership.fragment

import com.tencent.calvaza.model.customize.MemberCardSummary

/*
 * The member card summary in the forms the member card screen reads it by.
 */

/** Auto-renewal is on (isAutoRenewable is exactly 1). */
val MemberCardSummary.isMemberCardAutoPay: Boolean
    get() = isMemberCardAutoPay()

/** The paying flag as the Int the server sends (1: paying). */
fun MemberCardSummary.isPaying(): Int = isPaying

/** Free reading days are left to receive (totalFreeReadDay above 0). */
fun MemberCardSummary.canReceiveMemberCard(): Boolean = totalFreeReadDay > 0
