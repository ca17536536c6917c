/*
 * Presents unread and read notification items as one flat list for display. Positions from 0 up to
 * the unread size minus one address the unread list, and higher positions continue into the read
 * list. Either list may be null and then counts as empty. updateOpenState changes the open state
 * of matching items in both lists in place.
 */
package com.tencent.calvaza.model.domain;

import java.util.List;

public class NotificationUIList {
    private List<NotificationItem> unReadData;
    private List<NotificationItem> readData;

    public List<NotificationItem> getUnReadData() {
        return unReadData;
    }

    public void setUnReadData(List<NotificationItem> unReadData) {
        this.unReadData = unReadData;
    }

    public List<NotificationItem> getReadData() {
        return readData;
    }

    public void setReadData(List<NotificationItem> readData) {
        this.readData = readData;
    }

    /**
     * A null list counts as zero, so the sizes and the position mapping work before any data is
     * set.
     */
    public int getUnreadSize() {
        if (unReadData == null) {
            return 0;
        }
        return unReadData.size();
    }

    public int getReadSize() {
        if (readData == null) {
            return 0;
        }
        return readData.size();
    }

    public int getTotalSize() {
        return getUnreadSize() + getReadSize();
    }

    public boolean isEmpty(){
        return getTotalSize() == 0;
    }

    /**
     * With 3 unread and 2 read items, pos 1 is unread item 1 and pos 4 is read item 1 (4 minus 3).
     * Pos 5 or a negative pos returns null.
     */
    public NotificationItem get(int pos) {
        if (pos < 0) {
            return null;
        }
        if (pos < getUnreadSize()) {
            return unReadData.get(pos);
        } else if (pos < getTotalSize()) {
            return readData.get(pos - getUnreadSize());
        }
        return null;
    }

    /**
     * Uses the same mapping as get; positions out of range are ignored, and a removal shifts every
     * later flat position down by one.
     */
    public void remove(int pos) {
        if (pos < 0) {
            return;
        }

        if (pos < getUnreadSize()) {
            unReadData.remove(pos);
        } else if (pos < getTotalSize()) {
            readData.remove(pos - getUnreadSize());
        }
    }

    /**
     * An item matches when its review id equals reviewId or its booklist id equals bookListId. A
     * null argument never matches, so passing null for one id selects items by the other alone.
     */
    public void updateOpenState(String reviewId, String bookListId, int state) {
        if (unReadData != null) {
            for (final NotificationItem ui : unReadData) {
                boolean isIdMatched = (reviewId != null && reviewId.equals(ui.getReviewId()));
                isIdMatched = isIdMatched || (bookListId != null && bookListId.equals(ui.getBooklistId()));
                if (isIdMatched) {
                    ui.setIsOpen(state);
                }
            }
        }

        if (readData != null) {
            for (final NotificationItem ui : readData) {
                boolean isIdMatched = (reviewId != null && reviewId.equals(ui.getReviewId()));
                isIdMatched = isIdMatched || (bookListId != null && bookListId.equals(ui.getBooklistId()));
                if (isIdMatched) {
                    ui.setIsOpen(state);
                }
            }
        }
    }

    /**
     * A Notification plus three User references, one each for the user, the replied user and the
     * review user.
     */
    public static class NotificationItem extends Notification {
        private User user;
        private User repliedUser;
        private User reviewUser;

        public User getUser() {
            return user;
        }

        public void setUser(User user) {
            this.user = user;
        }

        public User getRepliedUser() {
            return repliedUser;
        }

        public void setRepliedUser(User repliedUser) {
            this.repliedUser = repliedUser;
        }

        public User getReviewUser() {
            return reviewUser;
        }

        public void setReviewUser(User reviewUser) {
            this.reviewUser = reviewUser;
        }
    }
}
