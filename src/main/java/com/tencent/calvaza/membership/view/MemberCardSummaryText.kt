package com.tencent.calvaza.membership.view

import com.tencent.calvaza.model.customize.MemberCardSummary
import com.tencent.calvaza.util.DateUtil
import java.util.Date

/**
 * The next auto-renewal date as shown in the renewal manager: autoRenewableTime (seconds), with the
 * year only when it is not this year. 1000L keeps the product a Long.
 */
fun MemberCardSummary.nextAutoPayDate(): String =
    DateUtil.getFormat_yyyyMMddWhileNotThisYear(Date(autoRenewableTime * 1000L))
