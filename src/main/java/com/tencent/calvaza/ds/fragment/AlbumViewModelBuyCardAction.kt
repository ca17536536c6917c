/*
 * Shared no-argument action that, when a login-status scope exists, launches on the main
 * dispatcher to show the balance and member-card dialog, and otherwise does nothing.
 */
package com.tencent.calvaza.ds.fragment

import com.tencent.calvaza.ds.dispatcher
import com.tencent.calvaza.ds.loginStatusScopeNullable
import kotlinx.coroutines.launch

internal object AlbumViewModelBuyCardAction: () -> Unit {
    override fun invoke() {
        loginStatusScopeNullable?.launch(dispatcher.main) {
            showBalanceAndMemCard()
        }
    }
}
