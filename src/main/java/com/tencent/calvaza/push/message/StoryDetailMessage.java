/*
 * Handles a story-feed review push. It resyncs the named review, then builds a STORY_FEED
 * notification keyed by review id. The notification's extras carry the review id and type and the
 * feed hints and offset.
 */
package com.tencent.calvaza.push.message;

import android.content.Context;

import com.google.common.base.Strings;
import com.tencent.calvaza.push.PushMessage;
import com.tencent.calvaza.push.notify.NotificationItem;
import com.tencent.calvaza.push.notify.NotifyType;
import com.tencent.calvaza.scheduler.WRSchedulers;
import com.tencent.calvaza.singlereviewservice.model.SingleReviewServiceKt;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;

public class StoryDetailMessage extends BaseSubMessage {
    @SubMsg(itemKey = "hints")
    public String hints;
    @SubMsg(itemKey = "offset")
    public int offset;
    @SubMsg(itemKey = "reviewId")
    public String reviewId;
    @SubMsg(itemKey = "type")
    public int reviewType;

    public StoryDetailMessage() {
    }

    @Override
    public NotificationItem handleMessage(Context context, PushMessage message, boolean alert, boolean hasChannel, boolean pushSwitch) {
        // Without a review id, nothing is synced or shown.
        if (Strings.isNullOrEmpty(this.reviewId)) {
            return null;
        }
        // The sync starts before the block check, so the review is refreshed even when no
        // notification is shown; its errors are swallowed.
        SingleReviewServiceKt.singleReviewService().syncReviewByReviewId(this.reviewId).subscribeOn(WRSchedulers.background()).onErrorResumeNext(Observable.empty()).subscribe();
        if (shouldBlockPushNotify(alert, hasChannel, pushSwitch)) {
            return null;
        }
        APS aps = message.getAps();
        if (aps == null || Strings.isNullOrEmpty(aps.alert)) {
            return null;
        }
        long pushX = message.getPushX();
        Map<String, String> extraMsg = new HashMap<>();
        extraMsg.put("review_id", this.reviewId);
        // Numbers are stored as decimal strings, e.g. type 2 becomes "2". An absent hints value is
        // stored as null.
        extraMsg.put("review_type", this.reviewType + "");
        extraMsg.put("story_feed_hints", this.hints);
        extraMsg.put("story_feed_offset", this.offset + "");
        return createNotification(NotifyType.STORY_FEED, aps, null, this.reviewId, pushX, extraMsg);
    }
}
