/*
 * Produces the list info id for the deposit amount list by delegating to DepositAmountList.
 */
package com.tencent.calvaza

import com.tencent.calvaza.payservice.model.DepositAmountList

object DepositAmountListInfoIdProvider : () -> String {
    override fun invoke(): String = DepositAmountList.generateListInfoId()
}
