/*
 * Long-pressing a chat row asks the fragment for a delete dialog for that row's session, passing
 * the header-adjusted index.
 */
package com.tencent.calvaza.notification.fragment

import android.view.View
import android.widget.AdapterView
import com.tencent.calvaza.ui.ObservableListView

internal class ChatItemLongClickListener constructor(private val fragment: NotificationFragment, private val listView: ObservableListView) : AdapterView.OnItemLongClickListener {
    override fun onItemLongClick(
            adapterView: AdapterView<*>?,
            view: View?,
            i: Int,
            l: Long): Boolean
    {
        // Header views come first, so with one header, position 1 is adapter index 0.
        val index = i - listView.headerViewsCount
        val chatItem = fragment.mChatAdapter.getItem(index)
        fragment.showChatItemDeleteDialog(chatItem!!.session, index)
        return true
    }
}
