/*
 * Base for push sub-messages. A payload of comma-separated key:value pairs is parsed and written
 * by reflection into the public fields that a subclass marks with SubMsg. The subclass's
 * handleMessage then acts on those fields and may build a NotificationItem through the
 * createNotification overloads. shouldBlockPushNotify gives every subclass one shared rule for
 * suppressing notifications.
 */
package com.tencent.calvaza.push.message;

import android.content.Context;
import android.util.Log;

import com.google.common.base.Strings;
import com.tencent.calvaza.accountservice.model.AccountSettingManager;
import com.tencent.calvaza.push.PushMessage;
import com.tencent.calvaza.push.notify.NotificationItem;
import com.tencent.calvaza.push.notify.NotifyType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class PushSubMessage {
    private static final String TAG = "PushSubMessage";

    // Parses "key:value,key:value" into a map; pairs without a value are skipped
    private static Map<String, String> parsePushMessage(String content) {
        if (Strings.isNullOrEmpty(content)) {
            return null;
        }
        Map<String, String> hashMap = new HashMap<>();
        for (String pair : content.split(",")) {
            String[] keyValue = pair.split(":");
            if (keyValue.length >= 2) {
                hashMap.put(keyValue[0].trim(), keyValue[1].trim());
            }
        }
        return hashMap;
    }

    /**
     * Returns null when the alert text is empty, so callers can return this result directly to
     * mean no notification. aps must be non-null because it is dereferenced first. The alert text
     * becomes the subtitle.
     */
    protected NotificationItem createNotification(NotifyType notifyType, APS aps, List<String> msgs, String notifKey, long seqX, Map<String, String> extraMsg) {
        if (Strings.isNullOrEmpty(aps.getAlert())) {
            return null;
        }
        NotificationItem notificationItem = new NotificationItem();
        notificationItem.setType(notifyType);
        notificationItem.setTitle(aps.getTitle());
        notificationItem.setMedia_url(aps.getMedia_url());
        notificationItem.setSubTitle(aps.getAlert());
        notificationItem.setMsgs(msgs);
        notificationItem.setContentInfo(aps.getContentInfo());
        notificationItem.setNotifKey(notifKey);
        notificationItem.setSeqX(seqX);
        notificationItem.setExtraMsg(extraMsg);
        return notificationItem;
    }

    public abstract NotificationItem handleMessage(Context context, PushMessage pushMessage, boolean alert, boolean hasChannel, boolean pushSwitch);

    // Fills the public fields annotated with SubMsg from the parsed key/value pairs
    public void filledWith(String content) {
        Map<String, String> itemMap = parsePushMessage(content);
        if (itemMap != null) {
            for (Field field : getClass().getFields()) {
                SubMsg subMsg = field.getAnnotation(SubMsg.class);
                if (subMsg != null && subMsg.parcel()) {
                    String value = itemMap.get(subMsg.itemKey());
                    if (!Strings.isNullOrEmpty(value)) {
                        Class type = field.getType();
                        try {
                            int parseInt;
                            long parseLong;
                            if (type == Integer.TYPE) {
                                parseInt = Integer.parseInt(value);
                                field.setInt(this, parseInt);
                            } else if (type == Long.TYPE) {
                                parseLong = Long.parseLong(value);
                                field.setLong(this, parseLong);
                            } else if (type == String.class) {
                                field.set(this, value);
                            } else if (type == Float.TYPE) {
                                field.setFloat(this, Float.parseFloat(value));
                            }
                        } catch (IllegalAccessException e) {
                            Log.e(TAG, "filledWith", e);
                        } catch (NumberFormatException e2) {
                            Log.e(TAG, "filledWith", e2);
                        }
                    }
                }
            }
        }
    }

    protected boolean shouldBlockPushNotify(boolean alert, boolean hasChannel, boolean pushSwitch) {
        // Blocks when an alerting push arrives with the push switch off, when there is no channel,
        // or when the account setting rejects push notifications. Example: alert=true with
        // pushSwitch=false blocks whatever the other inputs are.
        return (alert && !pushSwitch) || !hasChannel || !AccountSettingManager.Companion.getInstance().getNotifyPushAccept();
    }

    protected NotificationItem createNotification(NotifyType notifyType, APS aps, String notifKey, long seqX) {
        return createNotification(notifyType, aps, null, notifKey, seqX, null);
    }

    protected NotificationItem createNotification(NotifyType notifyType, APS aps, List<String> msgs, String notifKey, long seqX) {
        return createNotification(notifyType, aps, msgs, notifKey, seqX, null);
    }

    @Target({ElementType.FIELD})
    @Retention(RetentionPolicy.RUNTIME)
    public @interface SubMsg {
        // Key looked up in the parsed payload map for this field.
        String itemKey() default "";

        boolean parcel() default true;

        boolean parse() default true;
    }
}
