/*
 * Given a sync key, fetches the deposit amount list for the current channel and logs its wx
 * discount fields. It stores the wx discount in account settings when one is offered. It then tags
 * the list with a freshly generated id, hands it to the service's writable database, and emits
 * true.
 */
package com.tencent.calvaza.pay.model

import android.util.Log
import com.tencent.calvaza.account.model.AccountSettingManager
import com.tencent.calvaza.config.ChannelConfig
import com.tencent.calvaza.util.WRLog

import rx.Observable
import rx.functions.Func1

internal class PayServiceLoadDepositAmounts1(private val payService: PayService) : Func1<Long, Observable<Boolean>> {
    override fun call(synckey: Long): Observable<Boolean> {
        return payService.GetPayAmountList(ChannelConfig.getChannelId(), synckey).map { amountList ->
            WRLog.log(Log.INFO, PayService.TAG, "haswxdiscount = " + amountList.haswxdiscount + ", wxdiscount = " + amountList.wxdiscount)
            // Any value other than 1 leaves the previously stored discount unchanged.
            if (amountList.haswxdiscount == 1) {
                AccountSettingManager.getInstance().depositWxDiscount = amountList.wxdiscount
            }

            amountList.listInfoId = DepositAmountList.generateListInfoId()
            amountList.handleResponse(payService.writableDatabase)
            // True is emitted only after the response has been handled, so a failed request or
            // failed storage reaches the subscriber as an error.
            return@map true
        }
    }
}
