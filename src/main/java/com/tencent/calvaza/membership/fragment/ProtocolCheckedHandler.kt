/*
 * Applies a protocol checkbox change to the fragment, then mirrors the state onto the floating
 * protocol container so both stay in step.
 */
package com.tencent.calvaza.membership.fragment

internal class ProtocolCheckedHandler(private val fragment: MemberCardFragment): (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        fragment.onProtocolCheckedChange(checked)
        fragment.floatProtocolContainer.setChecked(checked)
    }
}
