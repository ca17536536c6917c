/*
 * Mutable record of an incentive's gift amount, title and subtitle; toString prints all three as
 * key:value pairs inside braces.
 */
package com.tencent.calvaza.reader.domain

import androidx.compose.runtime.internal.StabilityInferred

@StabilityInferred(parameters = 0)
class IncentiveInfo {

    var incentiveGift: Int = 0

    var incentiveTitle: String = ""

    var incentiveSubTitle: String = ""

    override fun toString(): String {
        return "IncentiveInfo:{" + ("incentiveGift:" + incentiveGift) + ("," + "incentiveTitle:" + incentiveTitle) + ("," + "incentiveSubTitle:" + incentiveSubTitle) + "}"
    }
}
