/*
 * Forwards each invocation unchanged to the receiveMemberCardClickAction callback it was built
 * with.
 */
package com.tencent.calvaza.store.fragment

private class MemberCardClickHandler(private val receiveMemberCardClickAction: () -> Unit) : () -> Unit {
    override fun invoke() {
        receiveMemberCardClickAction()
    }
}
