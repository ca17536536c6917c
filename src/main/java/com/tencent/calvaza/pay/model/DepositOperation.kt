/*
 * Carries a deposit's outcome: either a bare error marker or a success holding the balance before
 * and after and the balance-sync result. The two factory methods in the companion build each form,
 * and the two getters read that state back.
 */
package com.tencent.calvaza.pay.model

import com.tencent.calvaza.pay.util.BalanceSyncer

class DepositOperation {
    var operation = DEPOSIT_OPERATION_SUCCESS
    var oldBalance = 0.0
    var newBalance = 0.0
    var result: BalanceSyncer.SyncBalanceResult? = null


    companion object {
        const val DEPOSIT_OPERATION_SUCCESS = 0
        const val DEPOSIT_OPERATION_ERROR = 1

        fun createErrorOperation(): DepositOperation {
            val operation = DepositOperation()
            operation.operation = DepositOperation.DEPOSIT_OPERATION_ERROR
            return operation
        }

        fun createSuccessOperation(oldBalance: Double, newBalance: Double, result: BalanceSyncer.SyncBalanceResult): DepositOperation {
            val operation = DepositOperation()
            operation.operation = DepositOperation.DEPOSIT_OPERATION_SUCCESS
            operation.oldBalance = oldBalance
            operation.newBalance = newBalance
            operation.result = result
            return operation
        }
    }

    /**
     * True only for the success code with a Result_Succ sync result; a success operation with any
     * other result, or the default instance with a null result, is neither success nor failure.
     */
    val isDepositSuccess: Boolean get() {
        return operation == DEPOSIT_OPERATION_SUCCESS && result == BalanceSyncer.SyncBalanceResult.Result_Succ
    }

    val isDepositFail: Boolean get() {
        return operation == DEPOSIT_OPERATION_ERROR
    }
}
