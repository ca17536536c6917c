/*
 * Each enum groups the report items of one app area and implements BaseKVLogItem, so its constants
 * are what callers report. The only thing each enum defines is kvDefine(), which gives every one
 * of its constants the same KVDefines group. Because the reported key is the constant's name,
 * renaming a constant changes the key the server receives. Adding a constant adds a new item under
 * its area's group.
 */
package com.tencent.calvaza.util.log.kvlog

import com.tencent.calvaza.util.log.osslog.define.KVDefines

/**
 * The key-value report items (counts and values sent with the oss log), one enum per area of the
 * app. An item reports under its own constant name (BaseKVLogItem.name), e.g.
 * KVLog.AudioBook.Audio_Book_Add_to_Bookshelf_Click.report().
 * Each area reports under its group of KVDefines (kvDefine()).
 * It reports straight to OsslogCollect.logReport (see BaseKVLogItem.report).
 */
object KVLog {
    /**
     * Items from every audio entry point (shelf, global player, reader) and every speed, timer and
     * voice choice share the AudioRead group and differ only by name.
     */
    enum class AudioBook : BaseKVLogItem {
        Audio_Book_Add_to_Bookshelf_Click,
        Audio_Book_Ahead_Click,
        Audio_Book_Back_Click,
        Audio_Book_Current_Click,
        Audio_Book_Current_Expose,
        Audio_Book_Enter,
        Audio_Book_Enter_From_Bookshelf,
        Audio_Book_Enter_From_Global_Player,
        Audio_Book_Enter_From_Reader,
        Audio_Book_Pause_Click,
        Audio_Book_Play_Click,
        Audio_Book_Playlist_Click,
        Audio_Book_Purchase_Click,
        Audio_Book_Purchase_Done,
        Audio_Book_Speed_1,
        Audio_Book_Speed_2,
        Audio_Book_Speed_3,
        Audio_Book_Speed_4,
        Audio_Book_Speed_5,
        Audio_Book_Timing_15,
        Audio_Book_Timing_30,
        Audio_Book_Timing_60,
        Audio_Book_Timing_90,
        Audio_Book_Timing_Chapter_End,
        Audio_Book_Voice_Female,
        Audio_Book_Voice_Male;

        override fun kvDefine(): KVDefines = KVDefines.AudioRead
    }

    /**
     * Store items report under BookstoreStatis, not under a group named after the store enum.
     */
    enum class BookStore : BaseKVLogItem {
        BookStore_OpenSectionExp,
        BookStore_OpenSectionHome,
        BookStore_RecentBook_Clk;

        override fun kvDefine(): KVDefines = KVDefines.BookstoreStatis
    }

    /**
     * Purchase items such as InfiniteCard_Buy_Success sit here, so they report under the Reader
     * group.
     */
    enum class Reader : BaseKVLogItem {
        FontSize_Decrease,
        FontSize_Increase,
        Font_CEJK,
        Font_CEYH,
        Font_FZYS,
        Font_SYHT,
        Font_SYST,
        Font_System,
        InfiniteCard_Buy_Success,
        Reader_Buy_Recharge_Success,
        Reader_UnderLine_Add;

        override fun kvDefine(): KVDefines = KVDefines.Reader
    }

    enum class Shelf : BaseKVLogItem {
        Bookshelf_Expo,
        Bookshelf_Feedback_Clk,
        /**
         * Despite its Reader prefix, this item belongs to Shelf and so reports under
         * BookshelfStatis, not under the Reader group.
         */
        Reader_Enter_Bookshelf;

        override fun kvDefine(): KVDefines = KVDefines.BookshelfStatis
    }

    enum class StoryFeed : BaseKVLogItem {
        Stories_Enter,
        Stories_Exp,
        Stories_FriendsClk,
        Stories_FriendsExp,
        Stories_Next,
        Stories_Previous,
        Stories_TopClk,
        Stories_TopExp,
        Stories_UpdateExp;

        override fun kvDefine(): KVDefines = KVDefines.StoryFeed
    }
}
