/*
 * Works out how much of the current account balance can be spent on a given book, leaving out gift
 * balance when that book is charge-only.
 */
@file:JvmName("AccountManagerKt")

package com.tencent.calvaza.account.util

import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.book.isOnlyChargeBook
import com.tencent.calvaza.model.domain.Book

/**
 * The receiver is not read; both balances come from AccountManager.instance. For example, a
 * balance of 10 with a gift balance of 3 gives 7 for a charge-only book and 10 otherwise.
 */
fun AccountManager.availableBalance(book: Book?): Double {
    // gift balance cannot be spent on charge-only books
    return if (book.isOnlyChargeBook()) {
        AccountManager.instance.balance - AccountManager.instance.giftBalance
    }else {
        AccountManager.instance.balance
    }
}
