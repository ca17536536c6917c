/*
 * Boolean result of a collect call, plus an optional collect time.
 */
package com.tencent.calvaza.bookinventoryservice.domain

import com.tencent.calvaza.modelComponent.networkDomain.BooleanResult
import java.util.Date

class CollectResult : BooleanResult() {
    var collectTime: Date? = null
}
