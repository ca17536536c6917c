/*
 * Background IntentService that turns a push JSON into at most one notification and keeps the
 * badge count. NotifyHelper starts it with cmd START_FROM_PUSH, the JSON, the channel and an
 * optional badge count. onHandleIntent parses the message and stores the badge; handlePushMessage
 * then walks the message types in enum order and shows the first sub-message that yields a
 * NotificationItem. The nested classes are feature variants: two set the oss upload interval, and
 * two decide whether a push may clear a non-zero badge before calling setBadge.
 */
package com.tencent.calvaza.push;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.tencent.calvaza.WRApplicationContext;
import com.tencent.calvaza.account.AccountManager;
import com.tencent.calvaza.accountservice.model.AccountSettingManager;
import com.tencent.calvaza.book.ReaderManager;
import com.tencent.calvaza.brandutil.BrandUtil;
import com.tencent.calvaza.model.domain.Account;
import com.tencent.calvaza.preferences.MultiProcessPrefs;
import com.tencent.calvaza.prefs.Preferences;
import com.tencent.calvaza.push.feature.FeaturePushShowChannel;
import com.tencent.calvaza.push.feature.IgnorePushClearBadge;
import com.tencent.calvaza.push.feature.PushOssUpload;
import com.tencent.calvaza.push.message.PushSubMessage;
import com.tencent.calvaza.push.notify.NotificationItem;
import com.tencent.calvaza.push.notify.NotifyType;
import com.tencent.calvaza.util.WRLog;

import java.util.BitSet;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import moai.core.utilities.Badges;
import moai.core.utilities.appstate.AppStatuses;
import moai.feature.Features;

public class NotifyService extends IntentService {
    private static final String TAG = "NotifyService";
    /**
     * The only cmd value onHandleIntent acts on; any other value is ignored.
     */
    public static final int START_FROM_PUSH = 1;

    public static class PushOssOneDay implements PushOssUpload {
        @Override
        public long interval() {
            // 86,400,000 ms between uploads.
            return TimeUnit.DAYS.toMillis(1);
        }

        @Override
        public String toString() {
            return "1 day";
        }
    }

    public static class PushOssOneHour implements PushOssUpload {
        @Override
        public long interval() {
            // 3,600,000 ms between uploads.
            return TimeUnit.HOURS.toMillis(1);
        }

        @Override
        public String toString() {
            return "1 hour";
        }
    }


    /**
     * Stops a push from clearing the badge. With 3 stored, a count of 0 keeps 3. A count of 0 with
     * 0 stored, or any non-zero count, goes to setBadge.
     */
    public static class DontAllowPushClearBadge implements IgnorePushClearBadge {
        @Override
        public void setBadgeCount(int count) {
            final int badgeCount = Preferences.of(MultiProcessPrefs.class).getBadgeNumber();
            if (count == 0 && badgeCount > 0) {
                WRLog.log(Log.DEBUG, TAG, "Not able to replace badge from " + badgeCount + " to " + count);
            } else {
                setBadge(count);
            }
        }
    }

    /**
     * Applies every count, including 0.
     */
    public static class AllowPushClearBadge implements IgnorePushClearBadge {
        @Override
        public void setBadgeCount(int count) {
            setBadge(count);
        }
    }

    public NotifyService() {
        // IntentService needs a worker thread name; intents are handled one at a time on that
        // thread.
        this("WRNotifyService");
    }

    NotifyService(String name) {
        super(name);
    }

    /**
     * The number is saved in finally, so MultiProcessPrefs holds the new count even when the
     * launcher badge call throws.
     */
    private static void setBadge(int badgeCount) {
        try {
            WRLog.push(Log.INFO, TAG, "setBadgeCount: " + badgeCount);
            Badges.getInstance().setBadgeCount(WRApplicationContext.sharedContext(),
                    badgeCount);
        } catch (Throwable e) {
            WRLog.push(Log.ERROR, TAG, "show badge failed. reason: %s", e.toString());
            WRLog.assertLog(TAG, e);
        } finally {
            Preferences.of(MultiProcessPrefs.class).setBadgeNumber(badgeCount);
        }
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        // A missing intent, or cmd 0 (the default when the extra is absent), ends here.
        if (null == intent || 0 == intent.getIntExtra("cmd", 0)){
            return;
        }
        final int cmd = intent.getIntExtra("cmd", 0);
        if (cmd == NotifyService.START_FROM_PUSH) {
            WRLog.log(Log.DEBUG, TAG, "START_FROM_PUSH");
            String pushJson = intent.getStringExtra("pushJson");
            final String channel = intent.getStringExtra("channel");
            if (TextUtils.isEmpty(pushJson)) {
                return;
            }

            final PushMessage pushMessage = PushMessage.parse(pushJson);
            final Account currentLoginAccount = AccountManager.getInstance().getCurrentLoginAccount();
            final ReaderManager readerManager = ReaderManager.getInstance();
            // Nothing is shown without a parsed message, a logged-in account and a ReaderManager
            // instance.
            if (pushMessage == null || currentLoginAccount == null || readerManager == null){
                return;
            }
            int badge = intent.getIntExtra("badgeCount", -1);
            // Stores the forwarded count for NotificationHelper.showNotification, which reads it
            // on devices that pass the same brand check. A value of -1 or 0 leaves the stored
            // number alone.
            if (badge > 0 && BrandUtil.isMIUIVersionHigherV5()) {
                Preferences.of(MultiProcessPrefs.class).setBadgeNumber(badge);
            }
            // Prefixes the channel to the alert: channel "gap" and alert "Hi" give "[gap]Hi", and
            // a null alert becomes "[gap]null".
            if ((Boolean) Features.get(FeaturePushShowChannel.class) && pushMessage.getAps() != null) {
                pushMessage.getAps().alert = "[" + channel + "]" + pushMessage.getAps().alert;
            }
            handlePushMessage(pushMessage);
        }
    }

    private boolean isMainForeground(){
        return !AppStatuses.isAppOnBackGround();
    }

    private void handlePushMessage(@NonNull final PushMessage pushMessage){
        // The mask marks which MessageType indexes carry data in this push.
        final BitSet mask = pushMessage.getMask();
        final MessageType[] pushTypes = MessageType.values();
        final boolean mainForeground = isMainForeground();
        final boolean notifyAccept = AccountSettingManager.Companion.getInstance().getNotifyPushAccept();
        for (final MessageType pushType : pushTypes){
            final int index = pushType.getIndex();
            // Types with a negative index or an unset mask bit are skipped.
            if (index < 0 || !mask.get(index)){
                continue;
            }
            final PushSubMessage subMessage = pushMessage.getField(pushType);
            if (null != subMessage){
                NotificationItem notifyItem = null;
                try {
                    // A sub-message that throws is logged and treated like one that returned null,
                    // so the loop moves on to the next type.
                    notifyItem = subMessage.handleMessage(this, pushMessage, mainForeground, notifyAccept, false);
                } catch (Exception e) {
                    WRLog.log(Log.ERROR, TAG, "handleMessage failed", e);
                }
                if (notifyItem != null){
                    final Map<String, String> msgMap;
                    // Creates the extra map when it is absent, so the select-story flag always
                    // reaches the click intent bundle.
                    if (notifyItem.getExtraMsg() == null){
                        msgMap = new HashMap<>();
                        notifyItem.setExtraMsg(msgMap);
                    }else {
                        msgMap = notifyItem.getExtraMsg();
                    }
                    // The flag is stored in string form, because the click intent copies only
                    // string values into its bundle.
                    msgMap.put(NotificationHelper.PUSH_INTENT_KEY_SELECT_STORY, pushMessage.getShouldSelectStoryTab() + "");
                    showNotification(notifyItem);
                    // The loop stops after the first item is shown, so each push produces at most
                    // one notification, chosen by enum order.
                    break;
                }
            }else{
                WRLog.log(Log.WARN, TAG, "index:" + index + "," + "type:" + pushTypes[index] + ", msg:" + pushMessage);
            }
        }
    }

    private void showNotification(NotificationItem notifyItem){
        NotificationHelper.showNotification(this, notifyItem);

        // Discover notifications are also passed to PushManager after being posted.
        if (notifyItem.getType() == NotifyType.DISCOVER){
            PushManager.getInstance().updateNotif(notifyItem);
        }
    }
}
