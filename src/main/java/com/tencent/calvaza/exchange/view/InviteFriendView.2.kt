package com.tencent.calvaza.exchange.view

import android.view.ViewManager

import org.jetbrains.anko.custom.ankoView

/**
 * Anko DSL builder for InviteFriendView; theme 0 applies no theme override.
 */
fun ViewManager.inviteFriendView(init: InviteFriendView.() -> Unit): InviteFriendView {
    return ankoView({ InviteFriendView(it) }, theme = 0, init = init)
}
