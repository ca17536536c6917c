/*
 * Callback that forwards the two captured block flags to the fragment's onUserBlacked when
 * invoked.
 */
package com.tencent.calvaza.bookinventory.fragment

internal class UserBlackedCallback(private val fragment: BookInventoryDetailFragment, private val isBlackUser: Boolean, private val isBlackMe: Boolean) : () -> Unit {
    override fun invoke() {
        fragment.onUserBlacked(isBlackUser, isBlackMe)
    }
}
