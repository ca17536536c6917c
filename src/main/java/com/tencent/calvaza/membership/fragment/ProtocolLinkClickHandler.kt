/*
 * Forwards a protocol link tap to the fragment's protocol click handling.
 */
package com.tencent.calvaza.membership.fragment

internal class ProtocolLinkClickHandler(private val fragment: MemberCardFragment): () -> Unit {
    override fun invoke() {
        fragment.onProtocolClick()
    }
}
