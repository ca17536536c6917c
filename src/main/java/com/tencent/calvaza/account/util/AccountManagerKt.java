package com.tencent.calvaza.account.util;

import com.tencent.calvaza.account.AccountManager;
import com.tencent.calvaza.model.domain.Book;

/**
 * Java callers' name for the AccountManager extensions of AccountManagerKt.kt (whose own file
 * class is AccountManagerKtKt).
 */
public final class AccountManagerKt {
    private AccountManagerKt() {
    }

    /**
     * The balance that can pay for the book: gift balance does not count for charge-only books.
     */
    public static double availableBalance(AccountManager accountManager, Book book) {
        return AccountManagerKtKt.availableBalance(accountManager, book);
    }
}
