/*
 * Reacts to a review push and never returns a notification. With a review id it resyncs that
 * single review. Without one it resyncs the timeline, and if the push sets the follow red-dot flag
 * and the friend-new-review setting is on, it raises the app badge count by one. Errors from
 * either sync are swallowed.
 */
package com.tencent.calvaza.push.message;

import android.content.Context;

import com.google.common.base.Strings;
import com.tencent.calvaza.accountservice.model.AccountSettingManager;
import com.tencent.calvaza.lighttimelineservice.model.LightTimeLineServiceKt;
import com.tencent.calvaza.preferences.MultiProcessPrefs;
import com.tencent.calvaza.prefs.Preferences;
import com.tencent.calvaza.push.PushMessage;
import com.tencent.calvaza.push.feature.IgnorePushClearBadge;
import com.tencent.calvaza.push.notify.NotificationItem;
import com.tencent.calvaza.scheduler.WRSchedulers;
import com.tencent.calvaza.singlereviewservice.model.SingleReviewServiceKt;

import moai.feature.Features;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class ReviewMessage extends BaseSubMessage {
    @SubMsg(itemKey = "ct")
    public String createTime;
    @SubMsg(itemKey = "ifs")
    public int ifFollowRedDot;
    @SubMsg(itemKey = "r")
    public String reviewId;

    public ReviewMessage() {
    }

    @Override
    public NotificationItem handleMessage(Context context, PushMessage message, boolean alert, boolean hasChannel, boolean pushSwitch) {
        if (!Strings.isNullOrEmpty(this.reviewId)) {
            SingleReviewServiceKt.singleReviewService().syncReviewByReviewId(this.reviewId).subscribeOn(WRSchedulers.background()).onErrorResumeNext(Observable.empty()).subscribe();
        } else {
            LightTimeLineServiceKt.lightTimeLineService().syncTimeline(true).onErrorResumeNext(Observable.empty()).subscribeOn(WRSchedulers.background()).filter(new Func1<Boolean, Boolean>() {
                @Override
                public Boolean call(Boolean ret) {
                    return ReviewMessage.this.ifFollowRedDot == 1;
                }
            }).subscribe(new Action1<Boolean>() {
                @Override
                public void call(Boolean ret) {
                    if (AccountSettingManager.Companion.getInstance().getNoticeFriendNewReview() && ret.booleanValue()) {
                        // Reads the stored badge number and writes it back plus one, e.g. 4
                        // becomes 5. This happens once for each true result that passes the
                        // filter.
                        Features.of(IgnorePushClearBadge.class).setBadgeCount(Preferences.of(MultiProcessPrefs.class).getBadgeNumber() + 1);
                    }
                }
            });
        }
        return null;
    }
}
