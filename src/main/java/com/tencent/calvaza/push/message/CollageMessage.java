/*
 * Handles a collage-card push. It reads the collage id from the message, starts a background sync
 * of that card, and returns a COLLAGE_CARD notification that carries the id under collage_id. The
 * sync runs separately and neither delays nor alters the returned notification; its result only
 * updates the collage red-dot state.
 */
package com.tencent.calvaza.push.message;

import android.content.Context;

import com.google.common.a.ai;
import com.tencent.calvaza.membership.fragment.MemberCardService;
import com.tencent.calvaza.membership.fragment.MemberShipCard;
import com.tencent.calvaza.membership.utils.CollageRedDotHelper;
import com.tencent.calvaza.network.WRService;
import com.tencent.calvaza.push.notify.NotifyType;
import com.tencent.calvaza.push.PushMessage;
import com.tencent.calvaza.push.notify.NotificationItem;
import com.tencent.calvaza.util.WRSchedulers;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.functions.Action1;

public class CollageMessage extends BaseSubMessage {
    private static final String TAG = "CollageMessage";
    @PushSubMessage.SubMsg(itemKey = "c")
    public String collageId;

    @Override
    public NotificationItem handleMessage(Context context, final PushMessage pushMessage, boolean flag1, boolean flag2, boolean flag3) {
        APS aps = pushMessage.getAps();
        long pushX = pushMessage.getPushX();
        final String collageId = pushMessage.getCollageCard().collageId;
        // When the id check on ai fails, the method returns null before any sync starts.
        if (ai.isNullOrEmpty(collageId)) {
            return null;
        }
        // Errors are replaced by an empty stream, so a failed sync ends quietly and the action
        // below never runs.
        WRService.of(MemberCardService.class).syncCollageCardInfo(collageId).subscribeOn(WRSchedulers.background()).onErrorResumeNext(Observable.empty()).subscribe(new Action1<MemberShipCard>() {
            @Override
            public void call(MemberShipCard memberShipCard) {
                // Any state other than 1 saves a new red-dot state of true for this collage; state
                // 1 leaves it untouched.
                if (memberShipCard.getState() != 1) {
                    CollageRedDotHelper.getHelper().saveNewCollagingRedState(collageId, true);
                }
            }
        });
        Map<String, String> hashMap = new HashMap<>();
        hashMap.put("collage_id", collageId);
        return createNotification(NotifyType.COLLAGE_CARD, aps, null, "", pushX, hashMap);
    }
}
