/*
 * Asks the fragment to sync its member card buy information when invoked.
 */
package com.tencent.calvaza.membership.fragment

internal class SyncBuyInfosAction(private val fragment: MemberCardFragment) : () -> Unit {
    override fun invoke() {
        fragment.syncMemberCardBuyInfos()
    }
}
