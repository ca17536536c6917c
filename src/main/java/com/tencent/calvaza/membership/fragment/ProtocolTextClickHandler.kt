/*
 * Forwards a protocol text tap to the same fragment handler as the link.
 */
package com.tencent.calvaza.membership.fragment

internal class ProtocolTextClickHandler(private val fragment: MemberCardFragment): () -> Unit {
    override fun invoke() {
        fragment.onProtocolClick()
    }
}
