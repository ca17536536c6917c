/*
 * Mirrors a checked state onto the fragment's main protocol container, the counterpart of
 * ProtocolCheckedHandler.
 */
package com.tencent.calvaza.membership.fragment

internal class ProtocolContainerCheckHandler(private val fragment: MemberCardFragment): (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        fragment.protocolContainer.setChecked(checked)
    }
}
