/*
 * Holds one page of notification records fetched incrementally from the server, together with the
 * users they refer to, and writes it to SQLite. Each NotificationNWData copies its integer flags
 * into a Notification before that row is written. handleSaveListInfo stores the list's sync key
 * under one list-info id built from the item and list classes. NotificationType turns a
 * notification's integer type into a constant carrying an operate type, which
 * canOpenOrCloseNotification uses to decide whether that notification may be opened or closed.
 */
package com.tencent.calvaza.model.domain;

import com.tencent.moai.database.sqlite.SQLiteDatabase;
import com.tencent.calvaza.book.ReaderManager;

import java.util.List;

public class NotificationList extends IncrementalDataList<NotificationList.NotificationNWData>{

    /**
     * Operate-type codes carried by each NotificationType; only REVIEW and BOOKLIST let
     * canOpenOrCloseNotification return true, while UNKNOW leaves the notification fixed.
     */
    public static final int NOTIFY_OPERATE_TYPE_UNKNOW = 0;
    public static final int NOTIFY_OPERATE_TYPE_REVIEW = 1;
    public static final int NOTIFY_OPERATE_TYPE_BOOKLIST = 2;
    /**
     * Users that the notification items refer to, held beside the item list; nothing in this class
     * writes them to the database.
     */
    private List<User> users;

    /**
     * Items live in the parent's data list, so getItems and setItems read and replace the same
     * list as getData and setData.
     */
    public List<NotificationNWData> getItems() {
        return super.getData();
    }

    public void setItems(List<NotificationNWData> items) {
        super.setData(items);
    }

    public List<User> getUsers() {
        return users;
    }

    public void setUsers(List<User> users) {
        this.users = users;
    }

    @Override
    public boolean isContentEmpty() {
        // A null list and a zero-length list are treated alike, so an empty server page counts as
        // no content.
        return getData() == null || getData().size() <= 0;
    }

    /**
     * nt must be non-null. An unknown type code maps to UNDEFINED, whose UNKNOW operate type
     * yields false. For example, type 13 maps to INVENTORY_COMMENT with BOOKLIST and returns true,
     * while type 1 (SYSTEM) returns false.
     */
    public static boolean canOpenOrCloseNotification(Notification nt) {
        NotificationType type = NotificationType.fromInteger(nt.getType());
        return type.getOperateType() == NOTIFY_OPERATE_TYPE_REVIEW ||
                type.getOperateType() == NOTIFY_OPERATE_TYPE_BOOKLIST;
    }

    @Override
    protected boolean handleUpdated(SQLiteDatabase db, List<NotificationNWData> data) {
        return false;
    }

    @Override
    public void handleSaveListInfo(SQLiteDatabase db) {
        // Fetches the list-info record for this list's id, stamps it with the sync key held by
        // this list, and writes it, so later reads of that record see the newest key.
        ListInfo listinfo = ReaderManager.getInstance().getListInfo(generateListInfoId());
        listinfo.setSynckey(getSynckey());
        listinfo.updateOrReplace(db);
    }

    /**
     * The id is built only from the fixed item-class and list-class pair, so every
     * NotificationList shares one list-info record.
     */
    public static String generateListInfoId() {
        return generateListInfoId(NotificationNWData.class,NotificationList.class);
    }

    /**
     *与服务器对齐的
     */
    public static class NotificationNWData{
        /**
         * The flags arrive as ints. isRead and isContentDeleted count as true only when they equal
         * 1, while isOpen is passed to Notification unchanged.
         */
        private long notifId;
        private int isRead;
        private Notification data;
        private int isOpen;
        private int isContentDeleted; // 0正常, 1已删除

        public long getNotifId() {
            return notifId;
        }

        public void setNotifId(long notifId) {
            this.notifId = notifId;
        }

        public Notification getData() {
            return data;
        }

        public void setData(Notification data) {
            this.data = data;
        }

        public int getIsRead() {
            return isRead;
        }

        public void setIsRead(int isRead) {
            this.isRead = isRead;
        }

        public void setIsOpen(int isOpen) {
            this.isOpen = isOpen;
        }

        public int getIsOpen() {
            return isOpen;
        }

        public int getIsContentDeleted() {
            return isContentDeleted;
        }

        public void setIsContentDeleted(int isContentDeleted) {
            this.isContentDeleted = isContentDeleted;
        }

        /**
         * Creates an empty Notification when the payload is null, so the id and flags are still
         * stored, then overwrites its id and flags from this wrapper before saving. For example,
         * isRead 1 becomes true, while 0 or 2 become false.
         */
        public void updateOrReplaceAll(SQLiteDatabase db) {
            if (data == null) {
                data = new Notification();
            }

            data.setNotifId(notifId);
            data.setIsRead(isRead == 1);
            data.setIsOpen(isOpen);
            data.setIsContentDeleted(isContentDeleted == 1);
            data.updateOrReplaceAll(db);
        }
    }

    /**
     * Notification的type类型对应
     */
    public enum NotificationType{
        /**
         * Each constant pairs a type code with the operate type that decides whether its
         * notification can be opened or closed.
         */
        UNDEFINED(0, NOTIFY_OPERATE_TYPE_UNKNOW),
        SYSTEM(1, NOTIFY_OPERATE_TYPE_UNKNOW), // 系统消息
        PRAISE(2, NOTIFY_OPERATE_TYPE_REVIEW), // 赞了读书想法
        COMMENT(3, NOTIFY_OPERATE_TYPE_REVIEW), // 评论了读书想法
        AT(4, NOTIFY_OPERATE_TYPE_REVIEW), // @了我
        H5_REVIEW(7, NOTIFY_OPERATE_TYPE_REVIEW), // H5消息
        PRAISE_RANK(8, NOTIFY_OPERATE_TYPE_UNKNOW),
        REPOST(9, NOTIFY_OPERATE_TYPE_REVIEW),
        AT_IN_REVIEW(10, NOTIFY_OPERATE_TYPE_REVIEW), // @了我
        REFERENCE_REVIEW(11, NOTIFY_OPERATE_TYPE_REVIEW), // 引用了书评
        INVENTORY_PRAISE(12, NOTIFY_OPERATE_TYPE_BOOKLIST), // 赞了书单
        INVENTORY_COMMENT(13, NOTIFY_OPERATE_TYPE_BOOKLIST), // 评论书单
        ARTICLE_SET_REVIEW(14, NOTIFY_OPERATE_TYPE_REVIEW),
        ARTICLE_SET_COMMENT(15, NOTIFY_OPERATE_TYPE_REVIEW), // 评论了合集
        INVENTORY_COLLECT(18, NOTIFY_OPERATE_TYPE_BOOKLIST), // 收藏书单
        INVENTORY_REPOST(19, NOTIFY_OPERATE_TYPE_BOOKLIST), // 转发分享书单
        REWARD_ARTICLE(20, NOTIFY_OPERATE_TYPE_REVIEW),
        POKE_RANK(21, NOTIFY_OPERATE_TYPE_UNKNOW),
        UNLOCK_BOOK(22, NOTIFY_OPERATE_TYPE_UNKNOW), // 订阅单本
        UNLOCK_LECTURE(23, NOTIFY_OPERATE_TYPE_UNKNOW), // 订阅单个听课
        COMMENT_LIKE(24, NOTIFY_OPERATE_TYPE_REVIEW), // 点赞了你的评论
        BOOKLIST_COMMENT_LIKE(25, NOTIFY_OPERATE_TYPE_BOOKLIST), // 点赞了你的书单评论
        LISTENING_LIKE(26, NOTIFY_OPERATE_TYPE_REVIEW),
        RECOMMEND_LIKE(26, NOTIFY_OPERATE_TYPE_UNKNOW), // 赞了你的推荐
        ;

        /**
         * Equals the number of constants declared above and is returned by typeCount, so it must
         * be changed whenever a constant is added or removed.
         */
        private static final int SIZE = 24;
        private final int position;
        private int operateType = NOTIFY_OPERATE_TYPE_UNKNOW; // 表示是否可以关闭消息

        NotificationType(int newPosition, int operationType) {
            position = newPosition;
            operateType = operationType;
        }

        public final int getPosition() {
            return position;
        }

        public final int getOperateType() {
            return operateType;
        }

        /**
         * Looks the code up through an explicit switch, so a new constant also needs a case here.
         * Any code without a case, such as 5, 6, 16 or 17, returns UNDEFINED instead of throwing.
         */
        static public NotificationType fromInteger(int value) {
            switch (value) {
                case 0:
                    return UNDEFINED;
                case 1:
                    return SYSTEM;
                case 2:
                    return PRAISE;
                case 3:
                    return COMMENT;
                case 4:
                    return AT;
                case 8:
                    return PRAISE_RANK;
                case 9:
                    return REPOST;
                case 10:
                    return AT_IN_REVIEW;
                case 11:
                    return REFERENCE_REVIEW;
                case 7:
                    return H5_REVIEW;
                case 20:
                    return REWARD_ARTICLE;
                case 21:
                    return POKE_RANK;
                case 12:
                    return INVENTORY_PRAISE;
                case 13:
                    return INVENTORY_COMMENT;
                case 14:
                    return ARTICLE_SET_REVIEW;
                case 15:
                    return ARTICLE_SET_COMMENT;
                case 18:
                    return INVENTORY_COLLECT;
                case 19:
                    return INVENTORY_REPOST;
                case 22:
                    return UNLOCK_BOOK;
                case 23:
                    return UNLOCK_LECTURE;
                case 24:
                    return COMMENT_LIKE;
                case 25:
                    return BOOKLIST_COMMENT_LIKE;
                case 26:
                    return LISTENING_LIKE;
                case 27:
                    return RECOMMEND_LIKE;
            }
            return UNDEFINED;
        }

        public static int typeCount() {
            return SIZE;
        }
    }
}
