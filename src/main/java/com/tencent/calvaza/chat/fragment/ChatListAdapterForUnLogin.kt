/*
 * Backs the message list of the signed-out feedback chat. Messages are appended through
 * addNewMessage and each is classed as a system reply or as the user's own text. ListView then
 * asks getView for a row whose renderer matches that class. The ItemViewType enum ties the two
 * view-type methods to newItemView, and its Size entry is a count rather than a real type.
 */
package com.tencent.calvaza.chat.fragment

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import androidx.compose.runtime.internal.StabilityInferred
import com.tencent.calvaza.chat.view.ChatItemUnLoginView
import com.tencent.calvaza.chat.view.ChatListItemCallback
import com.tencent.calvaza.chat.view.IChatListItemView
import com.tencent.calvaza.chat.view.render.TextItemRenderer
import com.tencent.calvaza.model.domain.ChatMessage

@StabilityInferred(parameters = 0)
class ChatListAdapterForUnLogin(private val mItemCallback: ChatListItemCallback) : BaseAdapter() {
    private val mMessages: MutableList<ChatMessage> = ArrayList()

    private enum class ItemViewType {
        System,
        MyTxt,
        Size;

        companion object {
            private val sValues = values()
            fun from(pos: Int): ItemViewType {
                // Maps a view-type number back to the enum: from(0) gives System, from(1) gives
                // MyTxt, and any number from 2 up falls back to MyTxt.
                return if (pos < Size.ordinal) sValues[pos] else MyTxt
            }
        }
    }

    private fun newItemView(context: Context, type: Int): View {
        val order: ItemViewType = ItemViewType.from(type)
        val chatItemUnLoginView = when (order) {
            // System rows get a TextItemRenderer built with true, and all other rows get one built
            // with false.
            ItemViewType.System -> ChatItemUnLoginView.create(context,
                    TextItemRenderer(context, true))
            else -> ChatItemUnLoginView.create(context,
                    TextItemRenderer(context, false))
        }
        return chatItemUnLoginView
    }

    fun addNewMessage(chatMessage: ChatMessage) {
        mMessages.add(chatMessage)
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return mMessages.size
    }

    override fun getItem(position: Int): ChatMessage {
        return mMessages[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getViewTypeCount(): Int {
        // Size comes after the two real types, so this returns 2, and every value getItemViewType
        // returns stays below it, as BaseAdapter requires.
        return ItemViewType.Size.ordinal
    }

    override fun getItemViewType(position: Int): Int {
        val message = getItem(position)
        // messages sent from vid 10000 are system replies
        if (message.fromVid.toString() =="10000") {
            return ItemViewType.System.ordinal
        }
        return ItemViewType.MyTxt.ordinal
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A recycled view is reused as it is, because ListView only passes back views of the same
        // type. It is still re-rendered and given the callback on every bind.
        val convertView = convertView ?:
        newItemView(parent.context, getItemViewType(position))
        if (convertView is IChatListItemView) {
            val message = getItem(position)
            convertView.render(message)
            convertView.itemCallback = mItemCallback
        }
        return convertView
    }
}
