package com.tencent.calvaza.push.message;

import android.content.Context;

import com.tencent.calvaza.push.PushMessage;
import com.tencent.calvaza.push.notify.NotificationItem;
import com.tencent.calvaza.util.WRLog;

/**
 * Push ("beacon") that asks the client to upload its collected report logs now. NotifyHelper sees
 * the beacon on the message and starts the upload before any sub-message runs, so this message
 * shows nothing itself.
 */
public class BeaconMessage extends BaseSubMessage {
    private static final String TAG = "BeaconMessage";

    public BeaconMessage() {
    }

    @Override
    public NotificationItem handleMessage(Context context, PushMessage pushMessage, boolean alert, boolean hasChannel, boolean pushSwitch) {
        WRLog.log(3, TAG, "push onBeacon");
        return null;
    }
}
