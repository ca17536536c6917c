/*
 * Maps a list of chat messages to list rows for a `ListView`. Each message gets a row kind from
 * its numeric type and from whether its sender matches the logged-in account. A recycled view is
 * reused only for rows of the same kind. `getView` either reuses `convertView` or builds a view
 * for the row's kind, then renders the message into it and attaches the shared item callback. Data
 * is replaced wholesale through `setData`, and the caller must notify the list afterwards.
 */
package com.tencent.calvaza.chat.fragment

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.chat.view.ChatItemView
import com.tencent.calvaza.chat.view.ChatListItemCallback
import com.tencent.calvaza.chat.view.ChatListMyItemView
import com.tencent.calvaza.chat.view.ChatSystemItemView
import com.tencent.calvaza.chat.view.IChatListItemView
import com.tencent.calvaza.chat.view.render.BookInventoryRenderer
import com.tencent.calvaza.chat.view.render.BookItemRenderer
import com.tencent.calvaza.chat.view.render.ImageItemRenderer
import com.tencent.calvaza.chat.view.render.LinkItemRender
import com.tencent.calvaza.chat.view.render.MPArticleItemRenderer
import com.tencent.calvaza.chat.view.render.OfficialBookPopularizeRender
import com.tencent.calvaza.chat.view.render.ReviewItemRenderer
import com.tencent.calvaza.chat.view.render.TextItemRenderer
import com.tencent.calvaza.model.domain.ChatMessage

class ChatListAdapter(private val mItemCallback: ChatListItemCallback) : BaseAdapter() {
    /**
     * The account vid is parsed from a string. If it is not a number this is null, and every
     * non-system message is then drawn as coming from the other party.
     */
    private val mMyVid: Int? = AccountManager.getInstance().currentLoginAccountVid.toIntOrNull()
    private var mMessages: List<ChatMessage> = ArrayList()

    /**
     * Only swaps the reference. Nothing is redrawn until the caller calls `notifyDataSetChanged`,
     * as `ChatFragment` does after each `setData`.
     */
    fun setData(messages: List<ChatMessage>) {
        mMessages = messages
    }

    override fun getCount(): Int {
        return mMessages.size
    }

    override fun getItem(position: Int): ChatMessage {
        return mMessages[position]
    }

    /**
     * A message's own id is used as the row id.
     */
    override fun getItemId(position: Int): Long {
        return getItem(position).id.toLong()
    }

    /**
     * The ordinals double as the integer view types the list sees, so reordering entries changes
     * those ints. `Size` must stay last because its ordinal is the type count, 19 here.
     */
    private enum class ItemViewType {
        System,
        MyTxt,
        MyImg,
        MyBook,

        FriendTxt,
        FriendImg,
        FriendBook,

        PopulateBook,
        Link,
        MyBookInventory,
        FriendBookInventory,
        MyProfile,
        FriendProfile,
        FriendMPArticle,
        MyMPArticle,

        FriendReviewLink,
        MyReviewLink,
        FriendStoryLink,
        MyStoryLink,

        Size;

        companion object {
            /**
             * Cached once, because `values()` builds a new array on each call.
             */
            private val sValues: Array<ItemViewType> = values()

            /**
             * Any position at or past `Size.ordinal`, `Size` itself included, falls back to
             * `MyTxt`.
             */
            internal fun from(pos: Int): ItemViewType {
                return if (pos < Size.ordinal) {
                    sValues[pos]
                } else MyTxt
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        val message = getItem(position)
        // Type 2 is a system row whatever the sender, and it is checked before the sender test.
        if (message.type == 2) {
            return ItemViewType.System.ordinal
        }

        val fromVid = message.fromVid
        // With a matching sender, for example a type 4 message gives `MyBook`, ordinal 3. Types 6
        // and 7 have no branch on this side, so a sent type 6 shows as `MyTxt`, ordinal 1.
        if (mMyVid != null && fromVid == mMyVid) {
            if (message.type == 3) {
                return ItemViewType.MyImg.ordinal
            } else if (message.type == 4 || message.type == 5 || message.type == 21 || message.type == 20) {
                return ItemViewType.MyBook.ordinal
            } else if (message.type == 9) {
                return ItemViewType.MyBookInventory.ordinal
            } else if (message.type == 10) {
                return ItemViewType.MyProfile.ordinal
            } else if (message.type == 19 || message.type == 22 || message.type == 23) {
                return ItemViewType.MyMPArticle.ordinal
            } else if (message.type == 13) {
                return ItemViewType.MyReviewLink.ordinal
            }else if(message.type == 24) {
                return ItemViewType.MyStoryLink.ordinal
            } else {
                return ItemViewType.MyTxt.ordinal
            }
        } else {
            // Any unlisted type, for example 8, becomes `FriendTxt`, ordinal 4.
            if (message.type == 3) {
                return ItemViewType.FriendImg.ordinal
            } else if (message.type == 4 || message.type == 5 || message.type == 21 || message.type == 20) {
                return ItemViewType.FriendBook.ordinal
            } else if (message.type == 6) {
                return ItemViewType.PopulateBook.ordinal
            } else if (message.type == 7) {
                return ItemViewType.Link.ordinal
            } else if (message.type == 9) {
                return ItemViewType.FriendBookInventory.ordinal
            } else if (message.type == 10) {
                return ItemViewType.FriendProfile.ordinal
            } else if (message.type == 19 || message.type == 22 || message.type == 23) {
                return ItemViewType.FriendMPArticle.ordinal
            } else if (message.type == 13) {
                return ItemViewType.FriendReviewLink.ordinal
            }else if(message.type == 24){
                return ItemViewType.FriendStoryLink.ordinal
            } else {
                return ItemViewType.FriendTxt.ordinal
            }
        }
    }

    /**
     * This must cover every ordinal that `getItemViewType` can return. `Size` is last, so its
     * ordinal 19 counts ordinals 0 to 18.
     */
    override fun getViewTypeCount(): Int {
        return ItemViewType.Size.ordinal
    }

    /**
     * The first flag passed to each renderer is true for other-party rows and false for my rows.
     * `Link` and `FriendStoryLink` both build the same other-party link view.
     */
    private fun newItemView(context: Context, viewType: Int): View {
        return when(ItemViewType.from(viewType)) {
            ItemViewType.System -> {
                ChatSystemItemView.create(context)
            }
            ItemViewType.MyTxt -> {
                ChatListMyItemView.create(context, TextItemRenderer(context, false))
            }
            ItemViewType.FriendTxt -> {
                ChatItemView.create(context, TextItemRenderer(context, true))
            }
            ItemViewType.MyImg -> {
                ChatListMyItemView.create(context, ImageItemRenderer(context, false))
            }
            ItemViewType.FriendImg -> {
                ChatItemView.create(context, ImageItemRenderer(context, true))
            }
            ItemViewType.MyBook -> {
                ChatListMyItemView.create(context, BookItemRenderer(context, false))
            }
            ItemViewType.FriendBook -> {
                ChatItemView.create(context, BookItemRenderer(context, true))
            }
            ItemViewType.PopulateBook -> {
                ChatItemView.create(context, OfficialBookPopularizeRender(context))
            }
            ItemViewType.Link -> {
                ChatItemView.create(context, LinkItemRender(context, true))
            }
            ItemViewType.FriendStoryLink -> {
                ChatItemView.create(context, LinkItemRender(context, true))
            }
            ItemViewType.MyStoryLink -> {
                ChatListMyItemView.create(context, LinkItemRender(context, false))
            }
            ItemViewType.FriendReviewLink -> {
                ChatItemView.create(context, ReviewItemRenderer(context, true))
            }
            ItemViewType.MyReviewLink -> {
                ChatListMyItemView.create(context, ReviewItemRenderer(context, false))
            }
            ItemViewType.MyBookInventory -> {
                ChatListMyItemView.create(context, BookInventoryRenderer(context, false))
            }
            ItemViewType.FriendBookInventory -> {
                ChatItemView.create(context, BookInventoryRenderer(context, true))
            }
            ItemViewType.FriendMPArticle -> {
                ChatItemView.create(context, MPArticleItemRenderer(context, true))
            }
            ItemViewType.MyMPArticle -> {
                ChatListMyItemView.create(context, MPArticleItemRenderer(context, false))
            }
            else -> {
                ChatListMyItemView.create(context, TextItemRenderer(context, false))
            }
        }
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var view: View? = convertView
        // A new view is built only when nothing can be recycled. The list hands back only a view
        // of the same type, so a reused view already matches this row's kind.
        if (view == null) {
            val context = parent.context
            view = newItemView(context, getItemViewType(position))
        }

        // Render and callback are set on every call, because a recycled view still holds the
        // previous row's message.
        if(view is IChatListItemView) {
            val message = getItem(position)
            view.render(message)
            view.itemCallback = mItemCallback
        }

        // Cannot be null here: either `convertView` was non-null or a view was just built.
        return view!!
    }
}
