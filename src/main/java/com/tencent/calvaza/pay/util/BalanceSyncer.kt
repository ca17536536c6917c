/*
 * Checks the account balance against the server after a deposit and in the background.
 * syncAfterDeposit polls syncAccountBalance through syncBalance. It compares the server delta with
 * the deposit plus gift, shows a toast for the outcome and emits a DepositOperation. Separately,
 * init binds a BalanceSyncerWatcher whose sync calls syncBalanceDelay, which fetches once and
 * hands the value to handleSyncBalanceResult; that method calls syncBalanceDelay again while the
 * balance is still unchanged. curBalance, curSyncTime and suspendSync are shared by every caller
 * of this singleton.
 */
package com.tencent.calvaza.pay.util

import android.util.Log
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.pay.model.DepositOperation
import com.tencent.calvaza.payservice.model.PayService
import com.tencent.calvaza.toastutil.Toasts
import com.tencent.calvaza.util.DevRuntimeException
import com.tencent.calvaza.util.WRLog
import moai.core.utilities.Maths
import moai.core.watcher.Watchers
import rx.Observable
import rx.functions.Func1

object BalanceSyncer {
    /**
     * Upper bound on resyncs for one unchanged balance: with the counter starting at 0, at most 5
     * extra requests follow the first one.
     */
    private val MAX_SYNC_TIMES = 5
    private val TAG = "BalanceSyncer"
    /**
     * Baseline set by each syncBalanceDelay call; handleSyncBalanceResult compares each server
     * result against it.
     */
    private var curBalance = 0.0
    /**
     * Resync counter, reset to 0 only when handleSyncBalanceResult ends a chain.
     */
    private var curSyncTime = 0
    /**
     * While true, results of syncBalanceDelay are filtered out before handleSyncBalanceResult sees
     * them.
     */
    private var suspendSync = false

    enum class SyncBalanceResult {
        Result_Succ, Result_Fail, Result_Part
    }

    fun setSuspendSync(suspendSync: Boolean) {
        this.suspendSync = suspendSync
    }

    private fun handleSyncBalanceResult(balance: Double, retry: Boolean) {
        val logStr = StringBuilder()
        logStr.append("syncBalanceDelay").append(",curBalance:").append(curBalance)
                .append(",result:").append(balance).append(",retry:").append(retry)

        // Keep resyncing while the server balance has not changed yet
        if (retry && Maths.round2(curBalance) == Maths.round2(balance) && curSyncTime < MAX_SYNC_TIMES) {
            // Example: curBalance 10.00 and a server value for which round2 gives the same number,
            // so the counter goes 0 to 1 and another fetch runs against the same baseline.
            curSyncTime += 1
            logStr.append(",resync! curSyncTime:").append(curSyncTime)
                    .append(",MAX_SYNC_TIMES:").append(MAX_SYNC_TIMES)
            syncBalanceDelay(curBalance, true)
        } else {
            logStr.append(",end. curSyncTime:").append(curSyncTime)
                    .append(",MAX_SYNC_TIMES:").append(MAX_SYNC_TIMES)
            curSyncTime = 0
        }
        WRLog.timeLine(Log.DEBUG, TAG, logStr.toString())
    }

    private fun syncBalance(oldBalance: Double, deposit: Double, gift: Double, retryCount: Int): Observable<SyncBalanceResult> {
        val isGift = gift > 0
        val localDelta = (deposit + gift)
        WRLog.log(Log.DEBUG, TAG, "c oldBalance = [$oldBalance], deposit = [$deposit]," +
                " gift = [$gift], isGift = [$isGift], retryCount = [$retryCount]," +
                "localDelta = [$localDelta], retryCount = $retryCount")
        // Thrown at call time rather than through the Observable, so callers must pass at least 1.
        if (retryCount <= 0) {
            throw DevRuntimeException("invalid retryCount")
        } else {
            return Observable.just(retryCount).flatMap(object : Func1<Int, Observable<SyncBalanceResult>> {
                override fun call(retryCount: Int): Observable<SyncBalanceResult> {
                    return retry(retryCount)
                }
                // Polls the server balance until its delta matches the local one or the retries run out
                private fun retry(retryCount: Int): Observable<SyncBalanceResult> {
                    if (retryCount > 0) {
                        val count = retryCount - 1
                        return WRKotlinService.of(PayService::class.java).syncAccountBalance().flatMap { newBalance ->
                            val svrDelta = Maths.round2(newBalance - oldBalance)
                            WRLog.log(Log.DEBUG, TAG, "retry svrDelta:$svrDelta,localDelta:$localDelta,count:$count")
                            if (localDelta == svrDelta) {
                                Observable.just(SyncBalanceResult.Result_Succ)
                            } else if (count > 0) {
                                retry(count)
                            } else if (isGift && svrDelta == deposit) {
                                Observable.just(SyncBalanceResult.Result_Part)
                            } else {
                                Observable.just(SyncBalanceResult.Result_Fail)
                            }
                        }
                    } else {
                        return Observable.empty<SyncBalanceResult>()
                    }
                }
            })
        }
    }

    @Synchronized
    fun syncBalanceDelay(currentBalance: Double, retry: Boolean) {
        curBalance = currentBalance
        WRKotlinService.of(PayService::class.java).syncAccountBalance()
                .filter { !suspendSync }
                .onErrorResumeNext { Observable.empty<Double>() }
                .subscribe { it -> handleSyncBalanceResult(it, retry) }
    }

    fun init() {
        // Routes every watcher sync call to syncBalanceDelay; how often calls arrive depends on
        // the BalanceSyncerWatcher config.
        Watchers.bind(object : BalanceSyncerWatcher {
            override fun sync(currentBalance: Double, retry: Boolean) {
                syncBalanceDelay(currentBalance, retry)
            }
        })
    }

    /** The same sync for a deposit amount as the amount list gives it (Float money and gift). */
    fun syncAfterDeposit(oldBalance: Double, deposit: Float, gift: Float): Observable<DepositOperation> {
        return syncAfterDeposit(oldBalance, deposit.toDouble(), gift.toDouble())
    }

    fun syncAfterDeposit(oldBalance: Double, deposit: Double, gift: Double): Observable<DepositOperation> {
        // Two attempts: the first fetch plus at most one re-fetch before the outcome is decided.
        return syncBalance(oldBalance, deposit, gift, 2).map { result ->
            WRLog.log(Log.DEBUG, TAG, "syncBalance result:$result, $oldBalance, $deposit, $gift")
            if (result == SyncBalanceResult.Result_Succ)
                Toasts.s(R.string.pay_deposit_success_tips)
            else if (result == SyncBalanceResult.Result_Part)
                Toasts.s(R.string.pay_deposit_success_refresh_part_later)
            else
                Toasts.s(R.string.pay_deposit_success_refresh_later)

            // The new balance is the locally expected one, oldBalance plus deposit plus gift,
            // whatever the result.
            DepositOperation.createSuccessOperation(oldBalance, oldBalance + deposit + gift, result)
        }
    }

}
