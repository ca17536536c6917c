/*
 * Opens the chat for a tapped row by passing the adapter's item to the fragment's
 * goToChatFragment.
 */
package com.tencent.calvaza.notification.fragment

import android.view.View
import android.widget.AdapterView
import android.widget.ListView

internal class ChatItemClickListener constructor(private val fragment: NotificationFragment) : AdapterView.OnItemClickListener {
    override fun onItemClick(
            parent: AdapterView<*>?,
            view: View?,
            pos: Int,
            id: Long)
    {
        // Positions count header views first, so with two headers a tap at pos 3 maps to adapter
        // item 1.
        val actualIndex = pos - (parent as ListView).headerViewsCount
        val session = fragment.mChatAdapter.getItem(actualIndex)
        fragment.goToChatFragment(session)
    }
}
