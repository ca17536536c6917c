// Stand-in for the event reporter's UserAction (the maker's SDK, not served): a plain stand-in that
// uploads nothing. A tunnel must be registered before events are accepted; accepted events go to
// the log.
package com.tencent.beacon.event;

import android.util.Log;

import com.tencent.beacon.upload.TunnelInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class UserAction {
    private static final String TAG = "UserAction";
    private static final Map<String, TunnelInfo> tunnels = new ConcurrentHashMap<>();

    private UserAction() {
    }

    public static String getSDKVersion() {
        return "4.1.0";
    }

    public static void registerTunnel(TunnelInfo info) throws ClassNotFoundException {
        if (info != null && info.appKey != null) {
            tunnels.put(info.appKey, info);
        }
    }

    public static boolean onUserActionToTunnel(String appKey, String eventCode, Map<String, String> params,
                                               boolean isRealTime, boolean isSucceed) {
        if (appKey == null || !tunnels.containsKey(appKey)) {
            return false;
        }
        Log.i(TAG, "event " + eventCode + " (" + (isSucceed ? "ok" : "failed") + ") " + params);
        return true;
    }
}
