/*
 * Logs a failed card benefits load at error level and leaves the fragment's cached benefits as
 * they were.
 */
package com.tencent.calvaza.membership.fragment

import android.util.Log
import com.tencent.calvaza.util.WRLog

internal object LoadCardBenefitsErrorHandler: (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        WRLog.log(Log.ERROR, MemberCardFragment.TAG, "Error loadCardBenefitsInfo(): $throwable")
    }
}
