/*
 * Turns an alert push about reviews, comments and likes into a MESSAGE notification whose extras
 * map holds only the ids the payload filled in. handleMessage calls onReviewMsg only when borrowId
 * is empty. onReviewMsg may start a timeline sync, then checks blocking and the alert text, saves
 * notifId with PushManager and builds the notification.
 */
package com.tencent.calvaza.push.message;

import android.content.Context;

import com.google.common.base.Strings;
import com.tencent.calvaza.lighttimelineservice.model.LightTimeLineServiceKt;
import com.tencent.calvaza.push.PushManager;
import com.tencent.calvaza.push.PushMessage;
import com.tencent.calvaza.push.notify.NotificationItem;
import com.tencent.calvaza.push.notify.NotifyType;
import com.tencent.calvaza.scheduler.WRSchedulers;

import java.util.HashMap;

import rx.Observable;

public class AlertMessage extends BaseSubMessage {
    @SubMsg(itemKey = "b")
    public String bookId;
    @SubMsg(itemKey = "blId")
    public String bookInventoryId;
    @SubMsg(itemKey = "bi")
    public String borrowId;
    @SubMsg(itemKey = "t")
    public String reviewType;
    @SubMsg(itemKey = "pr")
    public String progressReviewId;
    @SubMsg(itemKey = "r")
    public String reviewId;
    @SubMsg(itemKey = "n")
    public String notifId;
    @SubMsg(itemKey = "cid")
    public String commentId;
    @SubMsg(itemKey = "bt")
    public String bookType;
    @SubMsg(itemKey = "msgtype")
    public String messageType;
    @SubMsg(itemKey = "lt")
    public String likeType;

    /**
     * The timeline sync starts only when z is true, and it runs before the block check, so it
     * happens even when no notification follows; any error becomes a single FALSE.
     */
    private NotificationItem onReviewMsg(PushMessage pushMessage, boolean z, boolean z2, boolean z3) {
        (z ? LightTimeLineServiceKt.lightTimeLineService().syncTimeline(true) : Observable.<Boolean>empty()).onErrorResumeNext(Observable.just(Boolean.FALSE)).subscribeOn(WRSchedulers.background()).subscribe();
        if (shouldBlockPushNotify(z, z2, z3) || pushMessage.getAps() == null || Strings.isNullOrEmpty(pushMessage.getAps().getAlert())) {
            return null;
        }
        // notifId is saved only after every early return has been passed, so blocked or alert-less
        // pushes are not recorded.
        PushManager.getInstance().saveMessage(this.notifId);
        HashMap<String, String> hashMap = new HashMap<>();
        if (!Strings.isNullOrEmpty(this.bookId)) {
            hashMap.put("bookId", this.bookId);
        }
        if (!Strings.isNullOrEmpty(this.progressReviewId)) {
            hashMap.put("progress_review_id", this.progressReviewId);
        }
        // commentId is put in with reviewId even when it is null or empty, because only reviewId
        // is checked.
        if (!Strings.isNullOrEmpty(this.reviewId)) {
            hashMap.put("review_id", this.reviewId);
            hashMap.put("comment_id", this.commentId);
        }
        if (!Strings.isNullOrEmpty(this.bookInventoryId)) {
            hashMap.put("book_inventory_id", this.bookInventoryId);
        }
        if (!Strings.isNullOrEmpty(this.reviewType)) {
            hashMap.put("review_type", this.reviewType);
        }
        if (!Strings.isNullOrEmpty(this.bookType)) {
            hashMap.put("book_type", this.bookType);
        }
        if (!Strings.isNullOrEmpty(this.messageType)) {
            hashMap.put("message_type", this.messageType);
        }
        if (!Strings.isNullOrEmpty(this.likeType)) {
            hashMap.put("like_type", this.likeType);
        }
        return createNotification(getNotifyType(), pushMessage.getAps(), null, this.notifId, pushMessage.getPushX(), hashMap);
    }

    /**
     * Subclasses can override this to send the same payload under another notification type.
     */
    protected NotifyType getNotifyType() {
        return NotifyType.MESSAGE;
    }

    /**
     * This method is final, so subclasses keep the borrowId check; a push that carries a borrowId
     * returns null and starts no sync.
     */
    @Override
    public final NotificationItem handleMessage(Context context, PushMessage pushMessage, boolean z, boolean z2, boolean z3) {
        if (Strings.isNullOrEmpty(this.borrowId)) {
            return onReviewMsg(pushMessage, z, z2, z3);
        }
        return null;
    }
}
