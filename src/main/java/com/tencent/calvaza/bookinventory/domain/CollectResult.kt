/*
 * Extends BooleanResult with the time of collecting, which stays null until set.
 */
package com.tencent.calvaza.bookinventory.domain

import com.tencent.calvaza.modelComponent.networkDomain.BooleanResult
import java.util.Date

//收藏单独封装了一个最终结果类{"succ":1, "collectTime": "TimeStamp" }
class CollectResult: BooleanResult() {
    var collectTime: Date? = null
}
