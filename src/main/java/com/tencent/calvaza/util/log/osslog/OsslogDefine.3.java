package com.tencent.calvaza.util.log.osslog;

import com.tencent.calvaza.util.log.osslog.define.KVDefines;

/**
 * Item names used with OsslogCollect reports, grouped by feature. Two styles are used. Enums whose
 * itemName returns name() report the Java constant name itself. Enums built with an explicit
 * string report that string, so their constants can be renamed but the string must stay the same.
 */
public class OsslogDefine {

    /**
     * Pairs a reported key with its group. itemName is the key string, and kvDefine selects the
     * KVDefines group the key is counted under. Each enum below returns one fixed group, so all
     * constants of an enum share it.
     */
    public interface KVItemName {
        String itemName();
        KVDefines kvDefine();
    }

    public enum Discuss implements KVItemName {
        //想法
        Underline, Toolbar, DiscussPage,
        Open_Reader,  //进入阅读器次数
        Quote,//引用
        ToReading_BookDetail,//首页引导到阅读
        Friend_Review_Forward_Review,//朋友的想法界面转发想法
        Read_Progress_Detail_Open, //读这本书，详情打开
        Read_Progress_Reply,         //读这本书，回复
        Float_Layer_Book_Review_Hide, // 浮层隐藏次数
        Float_Layer_Book_Review_Show, // 浮层打开次数
        Float_Layer_Review_Write,    // 浮层写评论的打开次数
        Float_Layer_Review_Send,     // 浮层发想法时的发送次数
        Float_Layer_To_Book_Review,//从浮层跳转到想法页面
        Toolbar_Click,//工具栏点击次数
        Toolbar_Send_Review,//评论框直接评论（发出真实的想法）
        Reader_IdeaBubble_Like, //点赞
        Reader_IdeaBubble_ClickToDetail, //点击跳转到评论详情页
        Reader_IdeaBubble_CommentToDetail// 点击评论跳转到评论详情页
        ;

        @Override
        public String itemName() {
            // The prefix ends in an underscore, so Quote is reported as "Discuss_Quote". Renaming
            // a constant splits its counts from those already reported under the old name.
            return "Discuss_" + name();
        }

        @Override
        public KVDefines kvDefine() {
            return KVDefines.Discuss;
        }
    }

    public enum ActivityPage implements KVItemName {
        activity_model,
        activity_present,
        ;

        @Override
        public String itemName() {
            // The lowercase constant names are the keys as they stand, e.g. "activity_model".
            return name();
        }

        @Override
        public KVDefines kvDefine() {
            return KVDefines.ActivityPage;
        }
    }

    public enum OfflineMode implements KVItemName {
        //离线模式相关
        offlineMode_shelf_edit,   //在离线模式下单击编辑按钮的时候
        offlineMode_book_open,    //在离线模式下打开书籍
        offlineMode_lecture_open, //在离线模式下打开已经下载好的听书
        offlineMode_book_close,   //在离线模式下打开的书籍从列表里删除
        offlineMode_lecture_close,//在离线模式下在底部账户栏上通过编辑删除听书
        ;

        @Override
        public String itemName() {
            // The constant name is the key, so renaming any of these changes what is reported.
            return name();
        }

        @Override
        public KVDefines kvDefine() {
            return KVDefines.OfflineMode;
        }
    }

    public enum WeChatFriend implements KVItemName {
        wechatFriend_unsubscribe,
        wechatFriend_hideMe,
        wechatFriend_subscribe,
        wechatFriend_unhideMe,

        WeChatFriends_More,//微信好友订阅页，更多
        WeChatFriends_Close,//关闭微信好友订阅页
        WeChatFriends_Close_Confirm,//确认关闭微信好友订阅页
        WeChatFriends_Open,//开启微信好友订阅页

        WeChatFriendsRecommend_Show,//曝光微信好友感兴趣的人
        WeChatFriendsRecommend_Click_Change,//换一换
        WeChatFriendsRecommend_Click_Follow,//关注
        WeChatFriendsRecommend_Click_Profile;//点击查看TA的书架

        @Override
        public String itemName() {
            // Constants are reported exactly as written, so "wechatFriend_subscribe" and
            // "WeChatFriends_Open" stay distinct keys despite the shared prefix with different
            // casing.
            return name();
        }

        @Override
        public KVDefines kvDefine() {
            return KVDefines.WeChatFriend;
        }
    }

    public enum ChatStory implements KVItemName {
        GoToDetail_1,
        GoToDetail_0,
        GoToDetail_2,
        GoToComment,
        ShowEnd,
        BookToProfile,
        ClickRead,
        ClickItem,
        AddToShelf,
        ShareToDiscover,
        ShareToChat,
        Private,
        ToOriginalBook,
        ClickChapter,
        ShowNext,
        Like,
        Comment,
        Repost,
        ShowNextChapter,
        ClickNextChapter,
        ShowBookEnd,
        ToSimilarList,
        ;

        @Override
        public String itemName() {
            // No separator follows the prefix, so Like is reported as "ChatStoryLike" and
            // GoToDetail_1 as "ChatStoryGoToDetail_1". The constant name is part of the key, so
            // renaming a constant starts a new item.
            return "ChatStory" + name();
        }

        @Override
        public KVDefines kvDefine() {
            return KVDefines.ChatStory;
        }
    }

    public enum ReviewDetailStay implements KVItemName {
        ReviewDetail_Stay_Duration,
        ReviewDetail_Click,
        ;

        /**
         * The ordinal of each constant, not its name, goes into the logged key, so NORMAL is 0,
         * BOOK_DETAIL 1 and TIMELINE_RECOMMEND 2. Inserting or reordering constants here shifts
         * the numbers that keys already reported were built from, so new sources belong at the
         * end.
         */
        public enum From {
            NORMAL,
            BOOK_DETAIL,
            TIMELINE_RECOMMEND
        }

        @Override
        public String itemName() {
            return name();
        }

        /**
         * Both constants, ReviewDetail_Click included, are counted under the ReviewDetailDuration
         * group.
         */
        @Override
        public KVDefines kvDefine() {
            return KVDefines.ReviewDetailDuration;
        }

        /**
         * Reports a value under a key made of the item name, the source ordinal and the review id,
         * joined by underscores. For ReviewDetail_Stay_Duration, BOOK_DETAIL, review 42 and a
         * delTime of 3000, the key is "ReviewDetail_Stay_Duration_1_42" with value 3000. Each
         * review id yields its own key, so the number of distinct keys grows with the reviews
         * logged. A negative id keeps its sign, as in "_1_-7". A null reviewDetailStay or from
         * throws NullPointerException before anything is reported.
         */
        public static void log(ReviewDetailStay reviewDetailStay, From from, int reviewId, int delTime) {
            OsslogCollect.logReport(reviewDetailStay.kvDefine(), reviewDetailStay.itemName() + "_" + from.ordinal() + "_" + reviewId, delTime);
        }

        /**
         * Builds the same key as the four-argument form but reports it without a value.
         * ReviewDetail_Click with NORMAL and review 42 gives "ReviewDetail_Click_0_42".
         */
        public static void log(ReviewDetailStay reviewDetailStay, From from, int reviewId) {
            OsslogCollect.logReport(reviewDetailStay.kvDefine(), reviewDetailStay.itemName() + "_" + from.ordinal() + "_" + reviewId);
        }
    }

    public enum WXSDKLoginFail implements KVItemName {
        // 微信签名错误数量
        WX_SIGNATURE_ERROR,
        // 微读签名错误数量
        WR_SIGNATURE_ERROR,
        // 未知错误数量
        UNKNOWN_ERROR,
        // 未知错误后登录成功的数量
        LOGIN_SUCCESS_AFTER_UNKNOWN_ERROR,
        // 登录失败的数量
        LOGIN_FAIL,
        ;

        @Override
        public String itemName() {
            return name();
        }

        @Override
        public KVDefines kvDefine() {
            // The group is WXSDKLogin, whose name differs from this enum's.
            return KVDefines.WXSDKLogin;
        }
    }

    public enum AudioColumn implements KVItemName {
        // 用户点击 FM 入口进入 FM 的总次数
        FM_ENTRANCE_FORM_TIMELINE,
        // 用户点击推荐理由进入 FM 的总次数
        FM_ENTRANCE_TO_REVIEW_DETAIL,
        // 在详情页点赞的总次数
        LIKE_IN_DETAIL_FROM_FM,
        // 在 FM 里点赞的总次数
        LIKE_IN_FM,
        // 在 FM 里点击上一个/下一个播放的总次数
        PLAY_IN_FM,
        // 在 FM 里自动播放后一个的总次数
        PLAY_NEXT_IN_FM,
        // 在 FM 里左右滑动的总次数
        SCROLL_IN_FM,
        // 进录制页的总次数
        RECORD_CLICKED_IN_FM,
        // 在 FM 里留言的总次数
        COMMENT_IN_FM,
        // 在听书专栏点击录制按钮的总次数
        LECTURE_IN_FM_COLUMNS,
        // 在 FM 专栏点击录制按钮完成录制，确认上传录音的总次数
        LECTURE_IN_FM_COLUMNS_COMMIT_SUC,
        // 在专栏点击在 FM 朗读的总次数
        ALOUD_IN_FM_COLUMNS,
        // 在专栏点击在 FM 朗读完成录制，并上传的总次数
        ALOUD_IN_FM_COLUMNS_COMMIT_SUC,
        // 在专栏点击个人电台和完成录音上传的次数
        PERSONAL_IN_FM_COLUMNS_COMMIT_SUC,
        // 名人-点赞
        FAMOUS_LIKE_IN_FM,
        // 名人-点击上一个/下一个播放
        FAMOUS_PLAY_IN_FM,
        // 名人-自动播放下一个
        FAMOUS_PLAY_NEXT_IN_FM,
        // 名人-左右滑动
        FAMOUS_SCROLL_IN_FM,
        // 名人-留言
        FAMOUS_COMMENT_IN_FM,
        // 名人-在详情页点赞
        FAMOUS_LIKE_IN_DETAIL_FROM_FM,
        //点击黄色头像收藏个人+1
        COLLECT_BY_CLICK_AVATAR,
        //点击专辑头像进入他的个人页
        CLICK_AVATAR_TO_PROFILE,
        //左右滑动切换专辑
        SWITCH_AUDIO_COLUMN,
        //点击＋收藏按钮
        CLICK_PLUS_TO_COLLECT_LIST,
        //点击FM列表icon
        CLICK_FM_LIST,
        //点击FM列表专辑切换当前专辑
        CLICK_ITEM_IN_FM_LIST,
        //点击分享按钮
        SHARE_CLICK,
        //分享微信好友
        SHARE_TO_WECHAT_SESSION,
        //分享到朋友圈
        SHARE_TO_WECHAT_MOMENT,
        //分享到朋友
        SHARE_TO_CHAT,
        //分享到微博
        SHARE_TO_WEIBO,
        //分享到QQ空间
        SHARE_TO_QZONE,
        //点击跳转到指定收藏专辑详情
        CLICK_COLUMN_IN_COLLECT_LIST,
        //在我的收藏列表收藏专辑
        COLLECT_IN_COLLECT_LIST,
        //删除收藏的专辑
        CANCEL_COLLECT_IN_COLLECT_LIST,
        //播放失败
        AUDIO_COLUMN_ON_ERROR,
        ;

        @Override
        public String itemName() {
            return name();
        }

        @Override
        public KVDefines kvDefine() {
            return KVDefines.AudioColumn;
        }
    }

    public enum LectureList implements KVItemName {

        // 播放全部-从第一章/正序
        Play_First_Lecture,

        // 第一章卡片跳详情页
        Enter_Detail_From_First_Lecture,

        // 从第一章/逆序
        Show_All_Lecture,

        // 点击播放新入口进播放页
        Tap_Play_At_User_Lecture_List,

        // 从互动区播放页跳详情
        Enter_Detail_From_User_Leture_List,

        // 阅读详情页书基本信息可点击跳互动区
        Enter_User_Lecture_List_From_Book_Infomation,

        // 互动区 tab 引导到听书列表
        Change_To_Lecture_Tab,

        // 转发操作进播放页
        Repost_In_Lecture_List,

        // 列表卡片引用按钮，和详情页右侧工具条引用按钮分开
        Quote_In_Lecture_List,

        // 列表卡片分享按钮点击
        Share_In_Lecture_List,

        //列表URL打开的次数
        Open_Lecture_List,
        //从书架tab 进入列表
        Open_Lecture_List_From_Shelf,
        //从搜书tab书 进入列表
        Open_Lecture_List_From_BookInfo,
        //从原文列表 进入列表
        Open_Lecture_List_From_BookInfo_ListItem,
        //从搜索结果 顶部 进入列表
        Open_Lecture_List_From_BookInfo_Top,
        //从搜索结果 底部 进入列表
        Open_Lecture_List_From_BookInfo_Bottom,
        //从搜索结果 书封面 进入列表
        Open_Lecture_List_From_BookInfo_Cover,

        //个人主页进入列表的次数
        Open_Lecture_List_From_UserProfile,
        //公共信息流文章进入列表的次数
        Open_Lecture_List_From_Discover,
        //消息盒子进入互动列表的次数
        Open_Lecture_List_From_Notification,
        //书评点击听书进入互动列表的次数
        Open_Lecture_List_From_Review,
        //阅读进入互动列表的次数
        Open_Lecture_List_From_Reader,

        //底部书架点击添加
        Click_Add_Shelf_Bottom_Bar,

        //听书半屏中点击定时关闭的次数
        Click_Setting_Time_Off,
        //选择15分钟的关闭时间
        Choose_15_Min_Time_Off,
        //选择30分钟的关闭时间
        Choose_30_Min_Time_Off,
        //选择60分钟的关闭时间
        Choose_60_Min_Time_Off,
        //选择90分钟的关闭时间
        Choose_90_Min_Time_Off,
        //选择每节关闭
        Choose_Time_Off,

        Lecture_List_OnlyTTS,

        //点击正文右上角显示章节列表的次数
        LECTURE_CLICK_MORE,
        //关闭/打开 自动订阅的次数：自动订阅在听书列表页面
        LECTURE_AUTO_BUY,
        //取消选择章节
        CANCEL_SELECTED_ALL,
        //点击所有选择
        CLICK_SELECT_ALL,

        /* 听书赠送 */
        //购买听书后的抽奖分享
        SHARE_LECTURE_GIFT_AFTERBUY,
        //听书点击“送你听书”
        SHARE_LECTURE_GIFT_FREE,
        //赠送朋友圈
        SHARE_LECTURE_TO_WXTIMELINE,
        //赠送微信朋友
        SHARE_LECTURE_TO_WXTFRIEND,

        //关闭自动订阅
        CLOSE_AUTOBUY_IN_MYACCOUNT,


        //搜索进入听书列表
        Open_Lecture_List_From_Search,
        //书店进入听书列表
        Open_Lecture_List_From_BookStore,
        //全局底部听书播放
        Open_Lecture_List_From_GlobalPlay,

        //从列表点击进入书信息页面
        Lecture_List_Click_BookInfo,
        //从列表进入好友听列表
        Lecture_List_Click_FriendList,

        //点击播放信息进入播放页面
        PlayDetail_Click_Playlist,
        //听书列表点击播放
        Lecture_List_Play,
        //听书列表单独播放听书
        Lecture_List_Play_Lecture,
        //听书列表从头播放听书
        Lecture_List_Play_Novel,
        //听书列表播放TTS
        Lecture_List_Play_TTS,
        //听书详情展开点击听书列表
        Lecture_List_UnfoldList,
        //听书详情收起点击听书列表
        Lecture_List_FoldList,
        //听书推荐点击发现
        Lecture_List_Recommend_Discover,
        //听书推荐点击分享给朋友
        Lecture_List_Share_To_Friend,
        //听书推荐点击分享到朋友圈
        Lecture_List_Share_To_FriendCircle,
        //听书推荐点击分享到微读朋友
        Lecture_List_Share_To_CalvazaFriend,
        //听书列表点击下载按钮
        Lecture_List_Download,
        //听书列表热门书评切换
        Lecture_List_SecretReading,

        //听书详情半屏弹出
        PlayDetail_Show,
        //听书半屏弹出成功TTS播放
        PlayDetail_Show_TTS,
        //听书半屏弹出成功听书播放
        PlayDetail_Show_Lecture,
        //听书半屏弹出成功通过发现、想法、评论、推荐页拉起
        PlayDetail_Show_From_Review,
        //听书半屏点击播放按钮
        PlayDetail_Click_Play,
        //听书半屏点击暂停按钮
        PlayDetail_Click_Pause,
        //听书半屏点击拖动进度条
        PlayDetail_Click_DragProcess,
        //听书半屏点击定时停止图标
        PlayDetail_Click_Clock,
        //听书半屏点击购买按钮
        PlayDetail_Click_Buy,
        //听书半屏点击切换TTS半屏播放模式
        PlayDetail_Click_TTS_Setting,
        //听书半屏点击设置
        PlayDetail_Click_Setting,
        //听书半屏点击倍速
        PlayDetail_Click_Setting_Speed,
        //听书半屏倍速提高
        PlayDetail_Click_Setting_Audio_Faster,
        //听书半屏倍速降低
        PlayDetail_Click_Setting_Audio_Slower,
        //TTS半屏倍速提高
        PlayDetail_Click_Setting_TTS_Faster,
        //TTS半屏倍速降低
        PlayDetail_Click_Setting_TTS_Slower,
        //听书半屏点击原文阅读
        PlayDetail_Click_TTS_Reader,
        //听书半屏点击听书阅读
        PlayDetail_Click_Lecture_To_Reader,
        //听书半屏点击个人主页
        PlayDetail_Click_Lecture_Profile,
        //听书半屏点击关注
        PlayDetail_Click_Lecture_Follow,
        //听书半屏点击听书推荐
        PlayDetail_Click_Recommends,
        //听书半屏点击换一组听书推荐
        PlayDetail_Click_Recommends_Exchange,
        //听书半屏点击底部其他音频信息
        PlayDetail_Show_OtherAudio,
        //听书半屏点击底部其他音频入口
        PlayDetail_Click_OtherAudio,
        //听书半屏从底部其他音频入口点击听书阅读
        PlayDetail_Click_OtherAudio_Lecture,
        //听书半屏从底部其他音频入口点击TTS阅读
        PlayDetail_Click_OtherAudio_TTS,
        //听书半屏点击听书列表章节
        PlayList_Click_Chapter,
        //听书半屏点击听书列表中的赞赏按钮
        PlayList_Click_Lecturer,
        //听书半屏点击听书列表中的封面
        PlayList_Click_BookCover,
        //听书半屏自动切换上下首曲目
        PlayDetail_Click_Switch,
        //听书半屏点赞
        PlayDetail_Like,
        //听书半屏评论
        PlayDetail_Comment,
        //听书半屏转发
        PlayDetail_Repost,

        //播放故事卡片进入听书列表的次数
        Open_Lecture_List_From_StoryDetail_Book,
        Open_Lecture_List_From_StoryDetail_MP,
        ;

        @Override
        public String itemName() {
            // Every constant name here is reported unchanged, so renaming one starts a new item
            // rather than continuing the old count.
            return name();
        }

        @Override
        public KVDefines kvDefine() {
            return KVDefines.LectureList;
        }
    }

    public enum LectureRecord implements KVItemName {

        // 进录音页
        // 听书录制页
        Enter_Edit,

        // 进录音页  在听书列表页面点击录制按钮
        // 进录音页，从听书列表
        Enter_Edit_From_Lecture_List,

        // 进录音页  在阅读完成页点击“分享更多笔记给好友”按钮
        // 进录音页，从阅读完成页
        Enter_Edit_From_Read_Finish,

        // 点击开始录音按钮
        // 进录音页，第一次点选
        Tap_Start_Record,

        // 录音结束后点击继续录音
        Tap_Continue_Record,

        // 录音结束播放音频
        Tap_Play,

        // 录音结束状态，点更新听书按钮
        // 发表补充录音
        Tap_Complete,

        // 录音结束状态，更新听书标题
        Edit_Title,

        // 在听书列表播放录音
        Play_At_Lecture_List,

        // 在详情页播放录音
        Play_At_Detail,


        ;

        @Override
        public String itemName() {
            return name();
        }

        @Override
        public KVDefines kvDefine() {
            return KVDefines.LectureRecord;
        }
    }

    public enum Lecture implements KVItemName {
        //进入 我的听书 页
        Lecture_Enter_My_Lecture,
        //点击 我的听书 页 上传录音
        Lecture_Upload_Audio,
        //扫描本地 m4a 成功（多个相加）
        Lecture_Scan_Success,
        //点击 我的听书 页 单条 编辑按钮
        Lecture_Tap_Edit,
        //进入 听书录制页 的总次数
        Lecture_Enter_Edit,
        //点击 听书录制发布页 发布按钮
        Lecture_Tap_Publish,
        //进入 听书录制发布页
        Lecture_Enter_Detail,
        //点击 我的听书 页面 已发布 Tab 单条的总次数
        Lecture_Tap_Published_Lecture,
        //点击 我的听书 页面 草稿 Tab 单条的总次数
        Lecture_Tap_Draft_Lecture,
        //*进入 听书 试听页的总次数(弹出半屏页面之后就算进入试听页)
        Lecture_Trial_Begin,
        //*离开 听书 试听页的总次数(半屏关闭）
        Lecture_Trial_End,
        //*进入 听书正式页的总次数(弹出半屏页面之后就算进入正式页)
        Lecture_Full_Begin,
        //*离开 听书正式页的总次数(半屏关闭）
        Lecture_Full_End,
        //*停留在试听页的总时长(进入半屏页开始，退出半屏停止计时)
        Lecture_Trial_Sec,
        //*停留在正式页的总时长(进入半屏页开始，退出半屏停止计时)
        Lecture_Full_Sec,
        //* 购买听书时在听多少秒
        Lecture_Purchase_At_sec,
        //定价卡片点击展开
        Lecture_Unfold,
        //定价卡片点击收起
        Lecture_Fold,

        //START*************************************页面最上层的区分**********************************************
        //进入听书试听页(普通入口)
        Lecture_Trial_Normal_Begin,
        //离开听书试听页(普通入口)
        Lecture_Trial_Normal_End,
        //进入听书试听页(限免入口)
        Lecture_Trial_LimitFree_Begin,
        //离开听书试听页(限免入口)
        Lecture_Trial_LimitFree_End,
        //进入听书正式页(普通入口)
        Lecture_Full_Normal_Begin,
        //离开听书正式页(普通入口)
        Lecture_Full_Normal_End,
        //进入听书正式页(限免入口)
        Lecture_Full_LimitFree_Begin,
        //离开听书正式页(限免入口)
        Lecture_Full_LimitFree_End,
        //进入听书正式页(免费入口)
        Lecture_Full_Free_Begin,
        //离开听书正式页(免费入口)
        Lecture_Full_Free_End,
        //END*************************************页面最上层的区分**********************************************

        Lecture_Performance_Detail_Comment_Load_Time,
        Lecture_Auto_Play_Interval_Time_1,
        ;


        @Override
        public String itemName() {
            // Each constant name is the reported key. The _Begin and _End pairs are separate
            // items, and nothing here links a begin to its end.
            return name();
        }

        @Override
        public KVDefines kvDefine() {
            return KVDefines.Lecture;
        }
    }

    public enum EditProFile implements KVItemName {

        // 使用自定义头像的用户量
        CUSTOM_AVATAR("Custom_Avatar"),

        // 没有使用自定义头像的用户量
        WECHAT_AVATAR("Wechat_Avatar"),

        // 使用自定义昵称的用户量
        CUSTOM_NAME("Custom_Name"),

        // 没有使用自定义昵称的用户量
        WECHAT_NAME("Wechat_Name");

        /**
         * The key comes from this string, not from the constant name, so CUSTOM_AVATAR reports
         * "Custom_Avatar". Keep the string unchanged when renaming the constant.
         */
        private final String itemName;

        EditProFile(String itemName) {
            this.itemName = itemName;
        }

        @Override
        public String itemName() {
            return itemName;
        }

        @Override
        public KVDefines kvDefine() {
            return KVDefines.EditProFile;
        }
    }

    public enum H5 implements KVItemName {

        JS_Error;

        @Override
        public String itemName() {
            return name();
        }

        @Override
        public KVDefines kvDefine() {
            return KVDefines.H5;
        }
    }

    public enum AudioRead implements KVItemName {

        HIGH_LIGHT_AND_READ("highlight_and_read"),
        RECORD("record"),
        PLAY_RECORD("play_record"),
        DELETE_RECORD("delete_record"),
        PUBLISH("publish"),
        QUIT_RECORD("quit_record"),
        SHARE_WECHAT("share_wechat"),
        SHARE_WECHAT_TIMELINE("share_wechat_timeline"),

        // 音频缓存命中情况
        AUDIO_CACHED("audio_cached_hit"),
        AUDIO_CACHE_MISSED("audio_cache_miss"),
        AUDIO_CACHED_TINY("audio_cached_hit_tiny"),
        AUDIO_CACHE_MISSED_TINY("audio_cache_miss_tiny"),
        AUDIO_CACHED_PLAY("audio_cached_hit_play"),
        AUDIO_CACHE_MISSED_PLAY("audio_cache_miss_play"),
        ;


        /**
         * Keys are lowercase strings independent of the constant names, so AUDIO_CACHED reports
         * "audio_cached_hit", not "audio_cached". Two constants given the same string would be
         * counted as one item.
         */
        private final String itemName;

        AudioRead(String itemName) {
            this.itemName = itemName;
        }

        @Override
        public String itemName() {
            return itemName;
        }

        @Override
        public KVDefines kvDefine() {
            return KVDefines.AudioRead;
        }
    }

    public enum AudioRate implements KVItemName {

        PLAY("play"),
        SEEK("seek"),
        ;

        /**
         * The keys are the bare strings "play" and "seek" with no enum prefix, so only the
         * AudioRate group separates them from keys of the same text in other groups.
         */
        private final String itemName;

        AudioRate(String itemName) {
            this.itemName = itemName;
        }

        @Override
        public String itemName() {
            return itemName;
        }

        @Override
        public KVDefines kvDefine() {
            return KVDefines.AudioRate;
        }
    }

    public enum Weekly implements KVItemName {
        // 点击一条review中封面或者title的总次数
        REVIEW_DETAIL("Go_To_Review_Detail"),

        // 点击推荐的书籍、文章进入对应阅读页面
        BOOK_DETAIL("Go_To_Book_Detail"),
        ;

        /**
         * REVIEW_DETAIL reports "Go_To_Review_Detail" and BOOK_DETAIL reports "Go_To_Book_Detail";
         * the constant names themselves never reach the report.
         */
        private final String itemName;

        Weekly(String itemName) {
            this.itemName = itemName;
        }

        @Override
        public String itemName() {
            return itemName;
        }

        @Override
        public KVDefines kvDefine() {
            return KVDefines.Weekly;
        }
    }

    public enum Gift implements KVItemName {

        // 我要送礼
        Enter_Dedication,

        // 扉页编辑
        Enter_Flyleaf,


        // 购买按钮
        Buy_Gift,
        // 开始录制按钮
        Record_Start,

        // 完成录制按钮
        Record_Stop,

        // 试听按钮
        Record_Play,

        // 删除录制按钮
        Record_Remove,

        // 扉页留言入口
        Dedication_Text,

        // 补发扉页语音入口
        Dedication_Audio,

        // 语音播放按钮
        Detail_Play;

        @Override
        public String itemName() {
            return name();
        }

        @Override
        public KVDefines kvDefine() {
            return KVDefines.Gift;
        }
    }

    public enum ReaderAction implements KVItemName {

        READER_SHARE_SCREEN_SHOT_MOMENT("Reader_Share_Screen_Shot_Moment"),
        READER_SHARE_SCREEN_SHOT_FRIEND("Reader_Share_Screen_Shot_Friend"),
        READER_SHARE_SCREEN_SHOT_SAVELOCAL("Reader_Share_Screen_Shot_Save_Local"),
        READER_SHARE_SCREEN_SHOT_QZONE("Reader_Share_Screen_Shot_QZone"),
        READER_SHARE_SCREEN_SHOT_CALVAZA_CHAT("Reader_Share_Screen_Shot_Calvaza_Chat"),
        READER_SHARE_SCREEN_SHOT_WEIBO("Reader_Share_Screen_Shot_Weibo"),
        READER_SHARE_SCREEN_SHOT("Reader_Share_Screen_Shot"),
        READER_SCREEN_SHOT_TRIGGER("Reader_Screen_Shot_Trigger"),
        Reader_PullUp_Toolbar("Reader_PullUp_Toolbar"),

        Reader_PullUp_Exit("Reader_PullUp_Exit"),

        Reader_Novel_Direct_To_Reader("Reader_Novel_Direct_To_Reader"),

        // 阅读中切换为上下翻页
        READER_OPEN_VERTICAL("Reader_Open_vertical");

        /**
         * Constant names and reported keys differ in more than case.
         * READER_SHARE_SCREEN_SHOT_SAVELOCAL reports "Reader_Share_Screen_Shot_Save_Local", and
         * READER_OPEN_VERTICAL reports "Reader_Open_vertical" with a lowercase tail.
         */
        private final String itemName;

        ReaderAction(String itemName) {
            this.itemName = itemName;
        }

        @Override
        public String itemName() {
            return itemName;
        }

        @Override
        public KVDefines kvDefine() {
            // The group is Reader, not ReaderAction.
            return KVDefines.Reader;
        }
    }



}
