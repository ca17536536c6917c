/*
 * Declares the report items as enums, one per area. Each enum implements BaseKVLogItem and
 * overrides kvDefine() once, so every constant of an enum reports under the same KVDefines group.
 * Kotlin gives each enum constant a name equal to its declared identifier, so a key is that exact
 * spelling, case included, together with the enum's group. Several enums answer the same group:
 * AutoRead, CoverPage, FinishReading, ReadingDuration and RestRemind all return KVDefines.Reader.
 * Within such a shared group, constants are told apart only by their names. Adding a constant to
 * an enum needs no other change here.
 */
package com.tencent.calvaza.osslog.kvLog

import com.tencent.calvaza.util.log.osslog.define.KVDefines

/**
 * The key-value report items (counts and values sent with the oss log), one enum per area of the
 * app. An item reports under its own constant name (BaseKVLogItem.name), e.g.
 * KVLog.AppWake.Play_Audio_From_Background.report().
 * Each area reports under its group of KVDefines (kvDefine()).
 * It reports through the hook BaseKVLogItem.report, which the osslog module sets at start.
 */
object KVLog {
    /**
     * Constant names here mix cases, Play_Audio_From_Background and media_button_action. Each is
     * reported exactly as spelled, so renaming or recasing one changes the reported name.
     */
    enum class AppWake : BaseKVLogItem {
        Play_Audio_From_Background,
        media_button_action;

        override fun kvDefine(): KVDefines = KVDefines.AppWake
    }

    /**
     * Lowercase play and seek are the reported names as they stand. Renaming either one starts a
     * new name under the AudioRate group.
     */
    enum class AudioRate : BaseKVLogItem {
        play,
        seek;

        override fun kvDefine(): KVDefines = KVDefines.AudioRate
    }

    /**
     * This is the first of five enums that share the Reader group. A constant added to any of them
     * must not repeat a name already used in the others, or both would report under the same group
     * and name.
     */
    enum class AutoRead : BaseKVLogItem {
        Reading_Auto_Read_Start;

        /**
         * This override ties AutoRead to the shared Reader group, not to a group of its own.
         */
        override fun kvDefine(): KVDefines = KVDefines.Reader
    }

    enum class CoverPage : BaseKVLogItem {
        Reader_Cover_Click_SummaryAll;

        override fun kvDefine(): KVDefines = KVDefines.Reader
    }

    /**
     * The constants are listed in alphabetical order. Prefixes such as Bookshelf_, Bookstore_,
     * Discover_, Me_, Mp_, Reading_ and Status_Bar_ share one group, since kvDefine is declared
     * once below. Paired _Switch_On and _Switch_Off constants are separate names, so the two
     * directions of a toggle count apart.
     */
    enum class EInkLauncher : BaseKVLogItem {
        Annotation_Detail_Cancel_Like_Touch,
        Annotation_Detail_Like_Touch,
        Annotation_Floating_Layer_Annotation_Cancel_Like_Touch,
        Annotation_Floating_Layer_Annotation_Touch,
        Annotation_Floating_Layer_Underline_Remove_Touch,
        Annotation_Floating_Layer_Underline_Touch,
        Bookshelf_Article_Collection_Touch,
        Bookshelf_Article_Floating_Touch,
        Bookshelf_Editing_Download_Touch,
        Bookshelf_Editing_Mode_Enter,
        Bookshelf_Editing_Remove_Touch,
        Bookshelf_Editing_Select_30_Day_Read_Touch,
        Bookshelf_Editing_Select_30_Day_Unread_Touch,
        Bookshelf_Editing_Select_7_Day_Read_Touch,
        Bookshelf_Editing_Select_All_Touch,
        Bookshelf_Folder_Enter,
        Bookshelf_Friend_Reading_Touch,
        Bookshelf_Search_Bar_Touch,
        Bookshelf_Search_Bookshelf_Touch,
        Bookshelf_Source_From_Reading_Title_Page,
        Bookshelf_Wechat_Subscribe_Touch,
        Bookstore_All_Button_Touch,
        Bookstore_Author_Add_to_Bookshelf_Touch,
        Bookstore_Category_Popup_Touch,
        Bookstore_Category_Touch,
        Bookstore_Category_View_All_Touch,
        Bookstore_Chang_Button_Touch,
        Bookstore_Search,
        Bookstore_Search_Bar_Touch,
        Bookstore_Search_Clear_History_Touch,
        Bookstore_Search_History_Touch,
        Bookstore_Search_Hot_Words_Touch,
        Bookstore_Search_Prediction_Touch,
        Bookstore_Search_Promotion,
        Bookstore_Search_Result_Author_Touch,
        Bookstore_Search_Result_Publish_Book_Touch,
        Bookstore_Search_Result_Series_Book_Touch,
        Discover_Article_Collection_Touch,
        Discover_Article_Floating_Empty_Manual_Sync,
        Discover_Article_Floating_Touch,
        Discover_Recent_Book_Touch,
        Discover_Search_Bar_Touch,
        /**
         * Download_Failed sits among the touch events and reports under the same EInkCommon group
         * as them.
         */
        Download_Failed,
        Lock_Screen_Promotion_View_Detail_Touch,
        Lock_Screen_Slide_to_Unlock,
        Me_Account_Book_Coin_Charge,
        Me_Account_Book_Coin_Charge_Succeed,
        Me_Account_Infinite_Card_Purchase,
        Me_Account_Infinite_Card_Purchase_Succeed,
        Me_Account_Touch,
        Me_Feedback_Touch,
        Me_Preference_About_Device_Clear_30_Day_Unread_Cache_Touch,
        Me_Preference_About_Device_Clear_All_Book_Cache_Touch,
        Me_Preference_About_Device_Clear_Image_Cache_Touch,
        Me_Preference_About_Device_Clear_Mp_Cache_Touch,
        Me_Preference_About_Device_Reset_Touch,
        Me_Preference_About_Device_Storage_Touch,
        Me_Preference_About_Device_Touch,
        Me_Preference_About_Device_User_Agreement_Touch,
        Me_Preference_About_Device_User_Privacy_Touch,
        Me_Preference_About_Device_Verification_Information_Touch,
        Me_Preference_Bluetooth_Switch_Off,
        Me_Preference_Bluetooth_Switch_On,
        Me_Preference_Date_and_Time_Change,
        Me_Preference_Date_and_Time_Switch_Off,
        Me_Preference_Date_and_Time_Switch_On,
        Me_Preference_Date_and_Time_Touch,
        Me_Preference_Font_Size,
        Me_Preference_Font_Size_Touch,
        Me_Preference_Logout_Touch,
        Me_Preference_Reader_Touch,
        Me_Preference_System_Touch,
        Me_Preference_System_Update_Start_Downloading_Touch,
        Me_Preference_System_Update_Start_Installing_Touch,
        Me_Preference_Touch,
        Me_Preference_Touch_Left_To_Next_Switch_Off,
        Me_Preference_Touch_Left_To_Next_Switch_On,
        Me_Preference_WLAN_Switch_Off,
        Me_Preference_WLAN_Switch_On,
        Me_Preference_WLAN_Touch,
        Me_Settings_Mp_Article_Authorization_Touch,
        Me_Settings_Mp_Article_Confirm_Stop_Authorization_Touch,
        Me_Settings_Mp_Article_Get_Authorization_Touch,
        Me_Settings_Mp_Article_Stop_Authorization_Touch,
        Me_System_Update_Touch,
        Mp_Authorization_Block_Touch,
        Mp_Authorization_Success,
        Mp_Change_H5_Mode,
        Mp_Change_Read_Mode,
        Mp_H5_Mode_Enter,
        Mp_Read_Mode_Enter,
        Mp_Reading_Menu_Activate,
        Mp_Reading_Menu_Query,
        Mp_Reading_Menu_Underline_Remove_Touch,
        Mp_Reading_Menu_Underline_Touch,
        Mp_Reading_Toolbar_Activate,
        Mp_Reading_Toolbar_Add_to_Bookshelf,
        Mp_Reading_Toolbar_Catalog_Touch,
        Mp_Reading_Toolbar_Font_Touch,
        Mp_Reading_Toolbar_Mark_Article,
        Mp_Reading_Toolbar_Note_Cell_Touch,
        Mp_Reading_Toolbar_Note_Delete_Touch,
        Mp_Reading_Toolbar_Remove_From_Bookshelf,
        Mp_Reading_Toolbar_Unmark_Article,
        Reading_Catalog_Jump_to_Current_Touch,
        Reading_Catalog_Jump_to_End_Touch,
        Reading_Catalog_Jump_to_Start_Touch,
        Reading_Catalog_Search_Bar_Touch,
        Reading_Font_Size,
        /**
         * The Reading_Font_Type_ constants report under EInkCommon. They are apart from the
         * FontChoosed constants below, which use different spellings and the ReaderFont group, so
         * the two sets never share a reported name.
         */
        Reading_Font_Type_Cangerjinkai,
        Reading_Font_Type_Cangeryunhei,
        Reading_Font_Type_Juzhenxinfang,
        Reading_Font_Type_Lantinghei,
        Reading_Font_Type_Lantingyuan,
        Reading_Font_Type_Oudiezhengkai,
        Reading_Font_Type_Shengshikaishu,
        Reading_Font_Type_SourceHanSerif,
        Reading_Font_Weight,
        Reading_Hot_Underline_Dotted_Line_Touch,
        Reading_Menu_Activate,
        Reading_Menu_Query,
        Reading_Menu_Underline_Remove_Touch,
        Reading_Menu_Underline_Touch,
        Reading_Progress_Next_Chapter,
        Reading_Progress_Previous_Chapter,
        Reading_Purchase_Dialog_Charge_Touch,
        Reading_Purchase_Dialog_Infinite_Card_Touch,
        Reading_Purchase_Dialog_Purchase_Touch,
        Reading_Toolbar_Activate,
        Reading_Toolbar_Note_Cell_Annotation_Detail_Touch,
        Reading_Toolbar_Note_Cell_Annotation_Quotation_Touch,
        Reading_Toolbar_Note_Cell_Bookmark_Touch,
        Reading_Toolbar_Note_Cell_Touch,
        Reading_Toolbar_Note_Cell_Underline_Touch,
        Reading_Toolbar_Note_Delete_Touch,
        Status_Bar_Backlight,
        Status_Bar_Backlight_Switch_Off,
        Status_Bar_Backlight_Switch_On,
        Status_Bar_Backlight_and_Contrast_Touch,
        Status_Bar_Bluetooth_Preference,
        Status_Bar_Bluetooth_Switch_Off,
        Status_Bar_Bluetooth_Switch_On,
        Status_Bar_Bluetooth_Touch,
        Status_Bar_Home_Touch,
        Status_Bar_Quick_Refresh_Switch_Off,
        Status_Bar_Quick_Refresh_Switch_On,
        Status_Bar_Time_Touch,
        Status_Bar_Volume,
        Status_Bar_Volume_Switch_Off,
        Status_Bar_Volume_Switch_On,
        Status_Bar_Volume_Touch,
        Status_Bar_WLAN_Preference,
        Status_Bar_WLAN_Switch_Off,
        Status_Bar_WLAN_Switch_On,
        Status_Bar_WLAN_Touch,
        Summary_Enter_Bookshelf,
        Summary_Enter_Bookstore,
        Summary_Enter_Me,
        Wake_Up;

        /**
         * This is the one group for all EInkLauncher constants. Changing it moves every one of
         * them at once.
         */
        override fun kvDefine(): KVDefines = KVDefines.EInkCommon
    }

    /**
     * REQ_SSL_EXCEPTION is the only constant, reported under the ErrorTrace group.
     */
    enum class ErrorTrace : BaseKVLogItem {
        REQ_SSL_EXCEPTION;

        override fun kvDefine(): KVDefines = KVDefines.ErrorTrace
    }

    enum class FinishReading : BaseKVLogItem {
        READ_FINISH_RECOMMEND_BOOK_ALL;

        override fun kvDefine(): KVDefines = KVDefines.Reader
    }

    /**
     * Each _Upgrade_Membership variant is its own constant, so it counts apart from the plain font
     * of the same prefix.
     */
    enum class FontChoosed : BaseKVLogItem {
        Font_FangzhengSongsan,
        Font_FangzhengYousong,
        Font_JuzhenXinfang,
        Font_JuzhenXinfang_Upgrade_Membership,
        Font_LantingYuan,
        Font_LantingYuan_Upgrade_Membership,
        Font_OudieZhengkai,
        Font_OudieZhengkai_Upgrade_Membership,
        Font_ShengshiKaishu,
        Font_ShengshiKaishu_Upgrade_Membership,
        Font_SourceHanSans,
        Font_TsangerJinkai,
        Font_TsangerYunhei;

        override fun kvDefine(): KVDefines = KVDefines.ReaderFont
    }

    /**
     * The Full and Trial variants are separate names under the Lecture group.
     */
    enum class Lecture : BaseKVLogItem {
        Lecture_Full_Sec,
        Lecture_Trial_Sec;

        override fun kvDefine(): KVDefines = KVDefines.Lecture
    }

    /**
     * The comment, like and repost entries are three names in the LectureList group. That group is
     * separate from Lecture above.
     */
    enum class LectureList : BaseKVLogItem {
        PlayDetail_Comment,
        PlayDetail_Like,
        PlayDetail_Repost;

        override fun kvDefine(): KVDefines = KVDefines.LectureList
    }

    /**
     * Each LevelDB operation (get, set, delete, open) has its own failure name, alongside a
     * general Error. The leveldb_create_ constants of LogicError below report under LogicError
     * instead, not here.
     */
    enum class LevelDB : BaseKVLogItem {
        DeleteError,
        Error,
        GetError,
        OpenError,
        SetError;

        override fun kvDefine(): KVDefines = KVDefines.LevelDB
    }

    /**
     * Capitalized and lowercase names stand side by side and are reported as spelled. The four
     * leveldb_create_ constants are separate names, one per outcome their names describe.
     */
    enum class LogicError : BaseKVLogItem {
        Thread_Pool_Not_Enough,
        cursor_reload_time,
        handle_mapping_time,
        leveldb_create_fail_delete_dir_retry_succ_new,
        leveldb_create_fail_delete_lock_retry_succ,
        leveldb_create_fail_new,
        leveldb_create_fail_retry_fail_new;

        override fun kvDefine(): KVDefines = KVDefines.LogicError
    }

    enum class LoginKick : BaseKVLogItem {
        LoginInvalid_Kickout;

        override fun kvDefine(): KVDefines = KVDefines.LoginKick
    }

    /**
     * The plain CONNECTED and its MOBILE and WIFI variants are three distinct names in the Network
     * group.
     */
    enum class NetworkVerb : BaseKVLogItem {
        NETWORK_CHANGE_CONNECTED,
        NETWORK_CHANGE_CONNECTED_MOBILE,
        NETWORK_CHANGE_CONNECTED_WIFI;

        override fun kvDefine(): KVDefines = KVDefines.Network
    }

    /**
     * PreloadPool_Overflow is the only name in the Preload group.
     */
    enum class Preload : BaseKVLogItem {
        PreloadPool_Overflow;

        override fun kvDefine(): KVDefines = KVDefines.Preload
    }

    /**
     * This enum also shares the Reader group. Its two cheating names differ only by the
     * _Under_Normal suffix, and each still counts on its own.
     */
    enum class ReadingDuration : BaseKVLogItem {
        Reading_Duration_Cheating,
        Reading_Duration_Cheating_Under_Normal;

        override fun kvDefine(): KVDefines = KVDefines.Reader
    }

    /**
     * These four names join the Reader group as well, next to AutoRead, CoverPage, FinishReading
     * and ReadingDuration.
     */
    enum class RestRemind : BaseKVLogItem {
        Reader_Progress_Need_Time_Show,
        Reader_Progress_Remind_Of_Eighty,
        Reader_Progress_Remind_Of_Fifty,
        Reader_Rest_Remind;

        override fun kvDefine(): KVDefines = KVDefines.Reader
    }

    /**
     * Names mix the TTS_, WC_TTS_ and lowercase styles, and each is reported as spelled. For
     * example, offline_to_online and online_to_offline count as two directions under the TTS
     * group.
     */
    enum class TTS : BaseKVLogItem {
        TTS_Invoke_API,
        TTS_LISTEN_OFFLINE,
        TTS_Synthesize_Time_MS,
        WC_TTS_OFFLINE_WAIT,
        WC_TTS_ONLINE_WAIT,
        WC_TTS_Offline_Invoke,
        WC_TTS_Online_Invoke,
        offline_to_online,
        online_to_offline;

        override fun kvDefine(): KVDefines = KVDefines.TTS
    }

    /**
     * Text selection reports under ReaderTextSelect, apart from the Reader group of the other
     * reader enums.
     */
    enum class TextSelect : BaseKVLogItem {
        Through_Next_Page,
        Through_Page_And_Sentence_End;

        override fun kvDefine(): KVDefines = KVDefines.ReaderTextSelect
    }
}
