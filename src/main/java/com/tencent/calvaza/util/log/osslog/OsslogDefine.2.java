package com.tencent.calvaza.util.log.osslog;

import android.os.Build;
import com.tencent.calvaza.util.log.osslog.define.KVDefines;

/**
 * Holds the report keys, grouped as one enum per KV group. Each constant becomes a key through
 * itemName() and is bound to its group through kvDefine().
 */
public class OsslogDefine {

    /**
     * One reportable item, pairing a key with the group it belongs to. Both are needed to tell
     * apart items whose keys coincide across groups.
     */
    public interface KVItemName{

        /**
         * Returns the key string that is reported for this item. Almost every implementation
         * returns name() unchanged, so renaming a constant changes its reported key. Reordering
         * constants does not change any key, because no key depends on position. Kuaibao and
         * RelatedBooks build their keys differently.
         */
        String itemName();

        /**
         * Returns the group this item is reported under. Each enum in this file returns one fixed
         * group for all its constants. The group's name does not always match the enum's:
         * ChapterFunc maps to Discuss, ReaderMore to ReaderToolbarMore and AuthorSignature to
         * ReaderAuthorSignature.
         */
        KVDefines kvDefine();
    }

    /**
     * Apart from the usual itemName() and kvDefine(), this enum also has a static helper that
     * reports a composed key. That key carries the system version, not just the constant name.
     */
    public enum AppStatis implements KVItemName{

        System_Version_Wake_Up,

        ;

        /**
         * 当前系统版本唤醒
         */
        public static void logSystemVersionWakeUp() {
            // The key is built at run time rather than taken from itemName() alone, so each SDK
            // level becomes its own key. On a device where SDK_INT is 30 the key is
            // "System_Version_Wake_Up_30". The group is passed directly as KVDefines.AppStatis,
            // the same group kvDefine() returns. Nothing here tracks earlier calls, so each call
            // reports again.
            OsslogCollect.logReport(KVDefines.AppStatis, System_Version_Wake_Up.itemName() + "_" + Build.VERSION.SDK_INT);
        }

        @Override
        public String itemName() {
            // Reports the constant name as is. A key built with an extra part, like the SDK level,
            // is composed in logSystemVersionWakeUp() instead.
            return name();
        }

        @Override
        public KVDefines kvDefine() {
            return KVDefines.AppStatis;
        }
    }

    public enum Shake implements KVItemName {

        Shake_From_Discover,
        Shake_From_Store,
        Shake_From_Click,
        Shake_From_All,
        Shake_Show_StoreButton,
        Shake_Fail_NoNetwork,
        Shake_Fail_Others,
        Shake_Loading_Close,

        ;

        @Override
        public String itemName() {
            return name();
        }

        @Override
        public KVDefines kvDefine() {
            return KVDefines.Shake;
        }
    }

    /** 逻辑异常 **/
    public enum LogicError  implements KVItemName{

        Click_Mp_Enter_BookDetail,

        /** 书籍版本更新出现不相等的情况 **/
        Book_Version_Update_Not_Equal,

        /** 线程池不足 **/
        Thread_Pool_Not_Enough,

        Comment_Triple_Error,

        Pm_Clear_fail,

        Start_Push_fail_survival,
        Start_Push_fail_unsurvival,

        Table_Device,

        X86,
        ARM,
        ARM_V7,
        ARM_V8,
        UNKNOWN,

        /** 创建react native异常 **/
        React_Create_Error,

        React_Native_Disabled,

        db_upgrade,

        coordinate_check,

        coordinate_check_per,

        element_per_page,

        /** 关闭系统通知 **/
        Close_System_Notification,

        /** 获取到的deviceId id和uuid不一致 **/
        DeviceId_Inconsistent;

        @Override
        public String itemName() {
            return name();
        }

        @Override
        public KVDefines kvDefine() {
            return KVDefines.LogicError;
        }
    }

    /** 段落属性 **/
    public enum Paragraph implements KVItemName{

        /** 章节信息 **/
        Paragraph_chapter,

        /** 打开耗时 **/
        Story_Open_Cost,

        /** 内容超出指定矩形 **/
        Element_Over_Rect,

        /** 文字碰撞重叠 **/
        Element_Collision,

        /** 文字宽度超出 **/
        Element_Width_Exceed,

        ;

        @Override
        public String itemName() {
            return name();
        }

        @Override
        public KVDefines kvDefine() {
            return KVDefines.Paragraph;
        }
    }

    /** 阅读banner **/
    public enum ReaderBanner implements KVItemName{

        /** 每本书阅读中，Banner曝光次数 **/
        Reader_Banner_Perbook_Exp,

        /** Banner曝光次数 **/
        Reader_Banner_Exp,

        /** Banner点击次数 **/
        Reader_Banner_Clk

        ;

        @Override
        public String itemName() {
            return name();
        }

        @Override
        public KVDefines kvDefine() {
            return KVDefines.ReaderBanner;
        }
    }

    /** 存活分析 **/
    public enum Alive implements KVItemName{
        /** 被系统杀死 **/
        Kill_By_System,
        ;

        @Override
        public String itemName() {
            return name();
        }

        @Override
        public KVDefines kvDefine() {
            return KVDefines.Alive;
        }
    }

    public enum Comic implements KVItemName {
        /** 加载下一章节 **/
        ComicReader_Load_NextChapter,
        /** 点击唤起工具栏的次数 **/
        ComicReader_Click_WakeupToolBar,

        /** 添加到书架 click **/
        ComicReader_Click_ToolBar_AddToBookshelf,

        /** 订阅 click **/
        ComicReader_Click_ToolBar_Buy,

        /** 更多 click **/
        ComicReader_Click_ToolBar_More,

        /** 推荐发现 click **/
        ComicReader_Click_ToolBar_More_RecommendToDiscover,

        /** 取消推荐 click **/
        ComicReader_Click_ToolBar_More_CancelRecommend,

        /** 分享给微信朋友 click **/
        ComicReader_Click_ToolBar_More_ShareToWeChat_Friends,

        /** 分享到朋友圈 click **/
        ComicReader_Click_ToolBar_More_ShareToWeChat_Moments,

        /** 分享给微信读书好友 click **/
        ComicReader_Click_ToolBar_More_ShareToCalvazaFriends,

        /** 分享到微博 click **/
        ComicReader_Click_ToolBar_More_ShareToWeibo,

        /** 分享到QZone click **/
        ComicReader_Click_ToolBar_More_ShareToQZone,

        /** 开启私密阅读 click **/
        ComicReader_Click_ToolBar_More_Private_Open,

        /** 取消私密阅读 click **/
        ComicReader_Click_ToolBar_More_Private_Close,

        /** 添加到书单 click **/
        ComicReader_Click_ToolBar_More_AddToBooklist,

        /** 去详情页 click **/
        ComicReader_Click_ToolBar_More_SkipToBookDetail,

        /** 查看书评 click **/
        ComicReader_Click_ToolBar_More_Comment,

        /** 去作者信息页 click **/
        ComicReader_Click_ToolBar_More_Author,

        /** 有哪些读过它 click **/
        ComicReader_Click_ToolBar_More_ReadList,

        /** 目录 click **/
        ComicReader_Click_ToolBar_Catalogue,

        /** 去详情页 click **/
        ComicReader_Click_ToolBar_Catalogue_SkipToBookDetail,

        /** 去最新一话 click **/
        ComicReader_Click_ToolBar_Catalogue_SkipToLastChapter,

        /** 去第一话 click **/
        ComicReader_Click_ToolBar_Catalogue_SkipToFirstChapter,

        /** 选了话 click **/
        ComicReader_Click_ToolBar_Catalogue_ChooseOneChapter,

        /** 进度 click **/
        ComicReader_Click_ToolBar_Progress,

        /** 进度滑动次数 click **/
        ComicReader_Click_ToolBar_Progress_Move,

        /** 亮度 click **/
        ComicReader_Click_ToolBar_Brightness,

        /** 亮度滑动次数 click **/
        ComicReader_Click_ToolBar_Brightness_Move,

        /** 白天模式 click **/
        ComicReader_Click_ToolBar_Brightness_Day,

        /** 夜间模式 click **/
        ComicReader_Click_ToolBar_Brightness_Night,

        /** 弹出是否完成支付次数 show **/
        ComicReader_Show_NeedToPay,

        /** 点击支付 弹出是否完成支付 click **/
        ComicReader_Show_NeedToPay_Click_Purchase,

        /** 点击支付 弹出是否完成支付 并且点击 购买后续章节 click **/
        ComicReader_Show_NeedToPay_Click_Purchase_MoreChapter,

        /** 点击支付 弹出是否完成支付 自动购买 click **/
        ComicReader_Show_NeedToPay_Click_Purchase_Automatic,

        /** 点击支付 弹出是否完成支付 并且支付成功 click **/
        ComicReader_Show_NeedToPay_Click_Purchase_Success,

        /** 喜欢 click **/
        ComicReader_Click_Interact_Like,

        /** 跳出来 点击到达详情页 的次数 click **/
        ComicReader_Click_Interact_IdeaToDetail,

        /** 跳出来 点击到达写想法 的次数 click **/
        ComicReader_Click_Interact_WriteIdea,

        /** 跳出来 点击到达写想法 并且成功发布评论 click **/
        ComicReader_Click_Interact_WriteIdea_SendSuccessfully,

        /** 全部看法 click **/
        ComicReader_Click_Interact_AllIdea,

        /** 章节 添加到书架 click **/
        ComicReader_Click_Chapter_AddToBookshelf,


        /** 全部看法 到达详情 click **/
        ComicReader_Click_Interact_AllIdea_IdeaToDetail,

        /** 全部看法 回复 click **/
        ComicReader_Click_Interact_AllIdea_Reply,

        /** 全部看法 赞 click **/
        ComicReader_Click_Interact_AllIdea_Like,

        /** 全部看法 推荐 click **/
        ComicReader_Click_Interact_AllIdea_Recommend,

        /** 全部看法 写想法 click **/
        ComicReader_Click_Interact_AllIdea_WriteIdea,

        /** 全部看法 写想法 成功发布 click **/
        ComicReader_Click_Interact_AllIdea_SendSuccessfully,

        /** 扉页 评论 click **/
        ComicReader_Flyleaf_Comment_Click,

        /** 结尾页 推荐 换一换 click **/
        ComicReader_End_Recommend_Change_Click,

        /** 结尾页 推荐书籍 click **/
        ComicReader_End_Recommend_Book_Click,

        /** 吐槽列表页 是否展示，如果有吐槽内容，代表一次展示，如果没有吐槽内容页面关闭 show **/
        ComicIdea_Show,

        /** 点击到达阅读器中，并且跳转到指定的章节 click **/
        ComicIdea_Click_ToComicReader,

        /** 点击到达吐槽详情页中 click **/
        ComicIdea_Click_ToIdeaDetail,

        /** 吐槽列表页 喜欢 click **/
        ComicIdea_Interact_Like,

        /** 吐槽列表页 取消喜欢 click **/
        ComicIdea_Interact_UnLike,

        /** 吐槽列表页 回复 click **/
        ComicIdea_Interact_Reply,

        /** 吐槽列表页 推荐 click **/
        ComicIdea_Interact_Recommend,

        /** 点击到达发现页面的次数 click **/
        ComicDiscover_Click,

        /** 点击到达漫画详情页的次数 show **/
        ComicDetail_Show,

        /** 点击分享 的次数 click **/
        ComicDetail_Share,

        /** 点击推荐 click **/
        ComicDetail_Share_Recommend,

        /** 取消推荐 click **/
        ComicDetail_Share_CancelRecommend,

        /** 分享到Wechat朋友 click **/
        ComicDetail_Share_WeChat_Friends,

       /** 分享到朋友圈 click **/
        ComicDetail_Share_WeChat_Moments,

        /** 分享给微信读书好友 click **/
        ComicDetail_Share_CalvazaFriends,

        /** 分享到Weibo click **/
        ComicDetail_Share_Weibo,

        /** 分享到QZone click **/
        ComicDetail_Share_QZone,

        ;

        @Override
        public String itemName() {
            return name();
        }

        @Override
        public KVDefines kvDefine() {
            return KVDefines.Comic;
        }
    }

    /** 阅读小组 **/
    public enum ReadingGroup implements KVItemName {

        //点击入口
        ReadingGroup_Clk,

        ;

        @Override
        public String itemName() {
            return name();
        }

        @Override
        public KVDefines kvDefine() {
            return KVDefines.ReadingGroup;
        }
    }


    /** 超级会员内投放 **/
    public enum MemberShip implements KVItemName {

        /** 无限卡限免书阅读器曝光 **/
        Infinite_Chapter_Exp,

        /** 无限卡限免书阅读器点击 **/
        Infinite_Chapter_Clk,

        /** 无限卡书评曝光 **/
        Infinite_Review_Exp,

        /** 无限卡书评点击 **/
        Infinite_Review_Clk,

        /** 无限卡开通成功 **/
        Infinite_Get_Suc,

        /** 无限卡续费成功 **/
        Infinite_Rnw_Suc,

        /** 无限卡阅读器获取曝光 **/
        Infinite_Reader_Get_Exp,

        /** 无限卡阅读器借阅点击 **/
        Infinite_Reader_Get_Clk,

        /** 阅读器弹窗获取曝光 **/
        Infinite_Reader_Pop_Get_Exp,

        /** 阅读器弹窗获取点击 **/
        Infinite_Reader_Pop_Get_Clk,

        /** 购买书阅读器借阅曝光 **/
        Infinite_Pay_Get_Exp,

        /** 购买书阅读器借阅点击 **/
        Infinite_Pay_Get_Clk,

        /** 无限卡阅读器续费曝光 **/
        Infinite_Reader_Rnw_Exp,

        /** 无限卡阅读器续费点击 **/
        Infinite_Reader_Rnw_Clk,

        /** 购买书阅读器续费曝光 **/
        Infinite_Pay_Rnw_Exp,

        /** 购买书阅读器续费点击 **/
        Infinite_Pay_Rnw_Clk,

        /** 购买书的免费书阅读器获取无限卡曝光 **/
        Infinite_Pay_Free_Get_Exp,

        /** 购买书的免费书阅读器获取无限卡点击 **/
        Infinite_Pay_Free_Get_Clk,

        /** 无限卡阅读器分享按钮获取无限卡曝光 **/
        Infinite_Reader_Share_Btn_Exp,

        /** 无限卡阅读器分享按钮获取无限卡点击 **/
        Infinite_Reader_Share_Btn_Clk,

        /** 无限卡书详购买无限卡曝光 **/
        Infinite_BookDetail_Buy_Exp,

        /** 无限卡书详购买无限卡点击 **/
        Infinite_BookDetail_Buy_Clk,

        /** 无限卡书详获取无限卡曝光 **/
        Infinite_BookDetail_Get_Exp,

        /** 无限卡书详获取无限卡点击 **/
        Infinite_BookDetail_Get_Clk,

        /** 付费过会员阅读器购买无限卡曝光 **/
        Infinite_Pay_Buy_Exp,

        /** 付费过会员阅读器购买无限卡点击 **/
        Infinite_Pay_Buy_Clk,

        /** 无限卡赠送入口曝光 **/
        Infinite_Entrance_Get_Exp,

        /** 无限卡赠送入口点击 **/
        Infinite_Entrance_Get_Clk,

        /** 非无限卡赠送入口购买曝光 **/
        Infinite_Entrance_Buy_Exp,

        /** 非无限卡赠送入口购买点击 **/
        Infinite_Entrance_Buy_Clk,

        /** 无限卡赠送入口续费曝光 **/
        Infinite_Entrance_Rnw_Exp,

        /** 无限卡赠送入口续费点击 **/
        Infinite_Entrance_Rnw_Clk,

        /** 无限卡开会员页曝光 **/
        Infinite_Profile_Exp,

        /**
         * MemberCard_Pay_Success, MemberCard_Pay_Success_ and this constant are three separate
         * keys. name() is reported verbatim, so the trailing underscore and the suffix are part of
         * each key. The same holds for MemberCard_Pay_Error and MemberCard_Pay_Error_.
         */
        MemberCard_Pay_Success_19,

        /** 无限卡会员中心获取曝光 **/
        Infinite_Profile_Get_Exp,

        /** 无限卡会员中心获取点击 **/
        Infinite_Profile_Get_Clk,

        /** 无限卡会员中心续费曝光 **/
        Infinite_Profile_Rnw_Exp,

        /** 无限卡会员中心续费点击 **/
        Infinite_Profile_Rnw_Clk,

        /** 无限卡会员中心购买曝光 **/
        Infinite_Profile_Buy_Exp,

        /** 无限卡会员中心购买点击 **/
        Infinite_Profile_Buy_Clk,

        /** 无限卡会员中心可领取购买曝光 **/
        Infinite_Profile_CanGet_Buy_Exp,

        /** 无限卡会员中心可领取购买点击 **/
        Infinite_Profile_CanGet_Buy_Clk,

        /** 无限卡会员中心连续包月购买曝光 **/
        Infinite_Profile_Cont_Mon_Exp,

        /** 无限卡会员中心连续包月购买点击 **/
        Infinite_Profile_Cont_Mon_Clk,

        /** 无限卡会员中心包月购买曝光 **/
        Infinite_Profile_Mon_Exp,

        /** 无限卡会员中心包月购买点击 **/
        Infinite_Profile_Mon_Clk,

        /** 无限卡会员中心包季购买曝光 **/
        Infinite_Profile_Qua_Exp,

        /** 无限卡会员中心包季购买点击 **/
        Infinite_Profile_Qua_Clk,

        /** 无限卡会员中心包年购买曝光 **/
        Infinite_Profile_Year_Exp,

        /** 无限卡会员中心包年购买点击 **/
        Infinite_Profile_Year_Clk,

        /** 无限卡会员中心历史记录曝光 **/
        Infinite_Profile_History_Exp,

        /** 无限卡会员中心历史记录点击 **/
        Infinite_Profile_History_Clk,

        /** 无限卡会员中心历史记录卡片曝光 **/
        Infinite_Profile_History_Card_Exp,

        /** 无限卡会员中心帮助中心曝光 **/
        Infinite_Profile_Help_Exp,

        /** 无限卡会员中心帮助中心点击 **/
        Infinite_Profile_Help_Clk,

        /** 无限卡会员中心管理曝光 **/
        Infinite_Profile_Manage_Exp,

        /** 无限卡会员中心管理点击 **/
        Infinite_Profile_Manage_Clk,

        /** 无限卡会员中心关闭曝光 **/
        Infinite_Profile_Close_Exp,

        /** 无限卡会员中心关闭点击 **/
        Infinite_Profile_Close_Clk,

        /** 无限卡支付成功 **/
        MemberCard_Pay_Success,

        /** 无限卡_ 支付成功 **/
        MemberCard_Pay_Success_,

        /** 无限卡支付失败 **/
        MemberCard_Pay_Error,

        /** 无限卡_ 支付失败 **/
        MemberCard_Pay_Error_,

        /** 无限卡阅读器购买曝光 **/
        Infinite_Reader_Buy_Exp,

        /** 无限卡阅读器购买点击 **/
        Infinite_Reader_Buy_Clk,

        /** 无限卡阅读器免费购买曝光 **/
        Infinite_Reader_Free_Buy_Exp,

        /** 无限卡阅读器免费购买点击 **/
        Infinite_Reader_Free_Buy_Clk,

        /** 阅读器运营位曝光 **/
        Reader_AllActivity_Exp,

        /** 阅读器运营位点击 **/
        Reader_AllActivity_Clk,

        /** 无限卡会员中心出版书 点击 **/
        Infinite_Profile_Publish_Clk,

        /** 无限卡会员中心课程 点击 **/
        Infinite_Profile_Lecture_Clk,

        /** 无限卡会员中心漫画 点击 **/
        Infinite_Profile_Comic_Clk,

        /** 无限卡会员中心小说 点击 **/
        Infinite_Profile_Novel_Clk,


        /** 无限卡会员中心引导开团入口（曝光） */
        Infinite_Profile_Group_Build_Exp,

        /** 无限卡会员中心引导开团入口（点击） */
        Infinite_Profile_Group_Build_Clk,

        /** 无限卡会员中心引导邀请入口（曝光） */
        Infinite_Profile_Group_Invite_Exp,

        /** 无限卡会员中心引导邀请入口（点击） */
        Infinite_Profile_Group_Invite_Clk,


        /** 拼团页曝光量 **/
        Group_Build_Exp,

        /** 拼团页点击量 **/
        Group_Build_Clk,

        /** 拼团活动无限卡购买页曝光 **/
        Group_Buy_Exp,

        /** 拼团活动无限卡购买页点击量 **/
        Group_Buy_Clk,

        /** 拼团活动无限卡支付页曝光 **/
        Group_Charge_Exp,

        /** 拼团活动无限卡支付页点击量 **/
        Group_Charge_Clk,

        /** 拼团活动邀请入团页曝光 **/
        Group_Invite_Exp,

        /** 拼团活动邀请入团页点击 **/
        Group_Invite_Clk,

        /** 拼团活动重新开团页曝光 **/
        Group_Rebuild_Exp,

        /** 拼团活动重新开团页点击量 **/
        Group_Rebuild_Clk,

        /** 无限卡记录页点击 **/
        Infinite_Record_Clk,

        /** 无限卡记录详情页曝光 **/
        Infinite_Record_Detail_Exp,

        /** 无限卡记录详情页点击量 **/
        Infinite_Record_Detail_Clk,

        //优惠券
        /** 外链页曝光 **/
        Coupon_Link_Exp,

        /** 外链页点击量 **/
        Coupon_Link_Clk,

        /** 优惠券浮层曝光量 **/
        Coupon_Pop_Exp,

        /** “去购买”按钮曝光量 **/
        Coupon_Buy_button_Exp,

        /** “去购买”按钮点击量 **/
        Coupon_Buy_button_Clk,

        /** “去充值”按钮曝光量 **/
        Coupon_Topup_button_Exp,

        /** “去充值”按钮点击量 **/
        Coupon_Topup_button_Clk,

        /** 优惠券选择曝光次数 **/
        Coupon_Choose_Exp,

        /** 优惠券分享浮层曝光量 **/
        Coupon_Share_Exp,

        /** 点击分享优惠券至好友按钮量 **/
        Coupon_Share_friend_Clk,

        /** 点击分享优惠券至朋友圈按钮量 **/
        Coupon_Share_Moment_Clk,

        /** 首月优惠曝光量 **/
        Infinite_First_Mon_Discount_Exp,

        /** 首月优惠点击量 **/
        Infinite_First_Mon_Discount_Clk,

        /** 阅读器分享弹窗的曝光量 **/
        Reader_ShareWin_Exp,

        /** 阅读器分享弹窗的点击量 **/
        Reader_ShareWin_Clk,

        /** 无限卡会员中心促销曝光 **/
        Infinite_Profile_Promo_Exp,

        /** 无限卡会员中心促销点击 **/
        Infinite_Profile_Promo_Clk,

        /** 无限卡阅读器banner 曝光 **/
        Infinite_Reader_Banner_Exp,

        /** 无限卡阅读器banner 点击 **/
        Infinite_Reader_Banner_Clk,

        /** 无限卡书架获取曝光 **/
        Infinite_Bookshelf_Get_Exp,

        /** 无限卡书架获取点击 **/
        Infinite_Bookshelf_Get_Clk,

        ;

        @Override
        public String itemName() {
            return name();
        }

        @Override
        public KVDefines kvDefine() {
            return KVDefines.MemberShip;
        }
    }

    /**
     * LevelDB 异常
     */
    public enum LevelDB implements KVItemName{

        GetError,
        SetError,
        DeleteError,
        OpenError,
        /**
         * The key alone is just "Error". Only the LevelDB group returned by kvDefine() tells it
         * apart from an item of the same name elsewhere.
         */
        Error
        ;

        @Override
        public String itemName() {
            return name();
        }

        @Override
        public KVDefines kvDefine() {
            return KVDefines.LevelDB;
        }
    }

    public enum ChapterFunc implements KVItemName{

        /** 章节评价 点心按钮曝光 **/
        Chapter_Heart_Button_Exp,

        /** 章节评价 点心按钮点击 **/
        Chapter_Heart_Button_Clk,

        /** 章节写书评按钮 点击 **/
        Chapter_Comment_Button_Clk,

        /** 朋友圈分享按钮 点击 **/
        Chapter_Moments_Button_Clk,

        /** 朋友圈分享按钮 分享 **/
        Chapter_Moments_Button_Share_BestMarks,
        Chapter_Moments_Button_Share_ChapterRead,

        /** 朋友圈分享成功 **/
        Chapter_Moments_Success,

        /** 写书评发布成功 **/
        Chapter_Comment_Release,

        /** 章操作栏——加入书架 曝光 **/
        Chapter_Add_Bookshelf_Exp,

        /** 章操作栏——加入书架 点击 **/
        Chapter_Add_Bookshelf_Clk,

        /** 选择分享句子 曝光*/
        Chapter_Moments_SelectedContent_Exp,

        /** 选择分享句子 点击 */
        Chapter_Moments_Button_Share_SelectedContent,

        /** 选择分享句子 分享成功 **/
        Chapter_Moments_SelectedContent_Success,

        /** 显示书评*/
        Reader_Show_Comments,
        /** 点击全部书评*/
        Reader_Comments_All_Clk,
        ;

        @Override
        public String itemName() {
            return name();
        }

        @Override
        public KVDefines kvDefine() {
            // Items of this enum are counted under the Discuss group, not a group named after the
            // enum. Changing the returned group moves every item below to another group.
            return KVDefines.Discuss;
        }
    }

    public enum SystemPush implements KVItemName {

        //登录push
        SystemPush_LogIn_Expo,
        SystemPush_LogIn,

        //交换push
        SystemPush_Fwd_Exchange_Expo,
        SystemPush_Fwd_Exchange,

        //在读-添加书架push
        SystemPush_Fwd_BookToShelf_WIP_Expo,
        SystemPush_Fwd_BookToShelf_WIP,

        //待续push
        SystemPush_Fwd_ToBeContinued_Expo,
        SystemPush_Fwd_ToBeContinued,

        //活动push
        SystemPush_Fwd_AllActivity_Expo,
        SystemPush_Fwd_AllActivity,

        //促销push
        SystemPush_Fwd_Promo_Expo,
        SystemPush_Fwd_Promo,

        //私信列表push
        SystemPush_Fwd_MsgList_Expo,
        SystemPush_Fwd_MsgList,

        //订阅push
        SystemPush_Fwd_Subscription_Expo,
        SystemPush_Fwd_Subscription,

        //新书上架push
        SystemPush_Fwd_NewBook_Expo,
        SystemPush_Fwd_NewBook,

        //赠送分享push
        SystemPush_Fwd_BookSendShare_Expo,
        SystemPush_Fwd_BookSendShare,

        //分享得书push
        SystemPush_Fwd_ShareGetBook_Expo,
        SystemPush_Fwd_ShareGetBook,

        ;

        @Override
        public String itemName() {
            return name();
        }

        @Override
        public KVDefines kvDefine() {
            return KVDefines.SystemPush;
        }
    }

    /**
     * 阅读器更多按钮点击事件
     */
    public enum ReaderMore implements KVItemName{

        /** 打开更多 点击 */
        Reader_More_Open,

        /** 赠送 点击 */
        Reader_More_BookGive,

        /** 书签 点击 */
        Reader_More_Bookmark,

        /** 查看详情 点击 */
        Reader_More_BookDetail,

        /**
         * These three use the prefix "Read_More_", while the others in this enum use
         * "Reader_More_" or "Reader_MoreOperation_". Keys are reported verbatim, so anything
         * matching this group by prefix has to allow for each spelling.
         */
        Read_More_Enable_Private_Reading,
        Read_More_Disable_Private_Reading,
        Read_More_To_Book_Review,


        /** 作者信息点击*/
        Reader_MoreOperation_Author_Click,
        /** 有哪些读过它 */
        Reader_MoreOperation_ReadList_Click,

        /** 评价*/
        Reader_MoreOpe_Clice_Rate,
        ;

        @Override
        public String itemName() {
            return name();
        }

        @Override
        public KVDefines kvDefine() {
            // Items of this enum are counted under the ReaderToolbarMore group, whose name differs
            // from the enum's.
            return KVDefines.ReaderToolbarMore;
        }
    }

    public enum Kuaibao implements KVItemName{

        /** 头像打开快报 点击 **/
        ArticleDetail_Avatar_Open_Click,

        /** 头像下载快报 点击 **/
        ArticleDetail_Avatar_Download_Click,

        ArticleDetail_Banner_Download_Click,
        ArticleDetail_Banner_Download_Apk_Click,
        ArticleDetail_Avatar_Open_Click_Confirm,

        ;

        @Override
        public String itemName() {
            // Every key in this group gets "Kuaibao_" in front, so the reported string is never
            // the bare constant name. ArticleDetail_Avatar_Open_Click is reported as
            // "Kuaibao_ArticleDetail_Avatar_Open_Click". Renaming a constant still changes its
            // key, with the prefix kept.
            return "Kuaibao_" + name();
        }

        @Override
        public KVDefines kvDefine() {
            return KVDefines.Kuaibao;
        }
    }

    public enum LoginKick implements KVItemName {

        /** 登录失效提示弹出 曝光 **/
        LoginInvalid_Operation_Show,

        /** 重新登录扫码 点击 **/
        LoginInvalid_ReLogin_ScanQRCode,

        /** 重新登录 点击 **/
        LoginInvalid_ReLogin,

        /** 取消 点击 **/
        LoginInvalid_Cancel,

        /** 被踢下线 **/
        LoginInvalid_Kickout,

        /** 充值 **/
        LoginInvalid_Charge,

        /** 购买 **/
        LoginInvalid_Buy,

        /** 无限卡 **/
        LoginInvalid_Infinite_Card,

        /** 兑换书币 **/
        LoginInvalid_ExchangeBookCoin,
        ;

        @Override
        public String itemName() {
            return name();
        }

        @Override
        public KVDefines kvDefine() {
            return KVDefines.LoginKick;
        }
    }

    /** 相关书籍推荐 **/
    public enum RelatedBooks implements KVItemName{

        /** 展示 */
        RelatedBooks_Show("RelatedBooks_Show"),

        /** 展示 */
        RelatedBooks_Show_X("RelatedBooks_Show_%s"),

        /** 点击 */
        RelatedBooks_Click("RelatedBooks_Click"),

        /** 点击 */
        RelatedBooks_Click_X("RelatedBooks_Click_%s"),

        ;

        /**
         * Set once per constant in the constructor and never reassigned in this enum.
         */
        private String itemName;

        /**
         * Every constant must pass its key here, because this enum has no fallback to name().
         */
        RelatedBooks(String itemName){
            this.itemName = itemName;
        }

        /**
         * Unlike the other enums here, the key comes from the constructor string, not from name().
         * Renaming a constant leaves its key unchanged, while editing the string changes it. The
         * _X items hold a "%s" placeholder and are returned unformatted, so the caller must fill
         * it in. For example, String.format with "3" gives "RelatedBooks_Show_3". Reported without
         * formatting, the literal "%s" becomes part of the key.
         */
        @Override
        public String itemName() {
            // The returned value is the template string from the constructor, including any "%s".
            return itemName;
        }

        @Override
        public KVDefines kvDefine() {
            return KVDefines.RelatedBooks;
        }
    }

    /** 游客模式 */
    public enum GuestMode implements KVItemName{

       /** 点击登录按钮*/
        guestLoginButtonClicked,
        /** 登录按钮展示*/
        guestLoginButtonShowed,
        /** 微信登录*/
        guestLoginWX,
        /** 微信登录成功*/
        guestLoginWXSucc,
        /** 游客模式购买成功*/
        guestBuyBookSucc

        ;

        @Override
        public String itemName() {
            // The constants in this enum are lower camel case, and name() keeps case, so the keys
            // are reported exactly as spelled, for example "guestLoginWXSucc".
            return name();
        }

        @Override
        public KVDefines kvDefine() {
            return KVDefines.GuestMode;
        }
    }

    /** 阅读器作者相关 **/
    public enum ReaderVip implements KVItemName{

        Reader_VipAuthor_ProgressIdea_Show,
        Reader_VipAuthor_HeadToProfile,
        Reader_VipAuthor_OpenProgressIdeaFloat,
        Reader_VipAuthor_ProgressIdeaFloat_Like,
        Reader_VipAuthor_ProgressIdeaFloat_WriteComment,
        Reader_VipAuthor_ProgressIdeaFloat_SendComment,
        Reader_VipAuthor_ProgressIdeaFloat_RecommendIdea,
        Reader_VipAuthor_ProgressIdeaFloat_ReplyComments_Write,
        Reader_VipAuthor_ProgressIdeaFloat_ReplyComments_Send,
        Reader_VipAuthor_ProgressIdeaFloat_Comment_More,
        Reader_VipAuthor_ProgressIdeaFloat_Bubble,
        Reader_Flyleaf_VipAuthor_Show,
        Reader_Flyleaf_VipAuthor_ClickToProfile,
        Reader_Flyleaf_VipAuthor_OpenIdeaFloat,
        Reader_Flyleaf_VipAuthor_IdeaFloat_Like,
        Reader_Flyleaf_VipAuthor_IdeaFloat_Comment,
        Reader_Flyleaf_VipAuthor_IdeaFloat_ClickToProfile,
        Reader_Flyleaf_ReadingFund_Show,
        Reader_Flyleaf_ReadingFund_Click,
        Reader_Flyleaf_ShareVipAuthor_SuccessDiscover,
        Reader_Flyleaf_ShareVipAuthor_SuccessChats,
        Reader_Flyleaf_ReadingFund_Confirm,
        Reader_Flyleaf_Follow,
        Reader_Flyleaf_CancelFollow
        ;

        @Override
        public String itemName() {
            return name();
        }

        @Override
        public KVDefines kvDefine() {
            return KVDefines.ReaderVip;
        }
    }

    /**
     * 锁定讲座
     */
    public enum LockLecture implements KVItemName{

        /** 解锁音频曝光 **/
        Unlock_Audio_Exp,

        /** 解锁音频点击 **/
        Unlock_Audio_Clk
        ;

        @Override
        public String itemName() {
            return name();
        }

        @Override
        public KVDefines kvDefine() {
            return KVDefines.LockLecture;
        }
    }

    /**
     * 锁定书籍
     */
    public enum LockBook implements KVItemName{

        Unlock_Serial_Exp,

        Unlock_Serial_Clk

        ;

        @Override
        public String itemName() {
            return name();
        }

        @Override
        public KVDefines kvDefine() {
            return KVDefines.LockBook;
        }
    }

    /**
     * 阅读器作者落款
     */
    public enum AuthorSignature implements KVItemName{

        /**展示*/
        Book_AuthorTitlePage_Exp,

        /**截图 */
        Book_AuthorTitlePage_Shots,

        ;

        @Override
        public String itemName() {
            return name();
        }

        @Override
        public KVDefines kvDefine() {
            // Items of this enum are counted under the ReaderAuthorSignature group, whose name
            // differs from the enum's.
            return KVDefines.ReaderAuthorSignature;
        }
    }
}
