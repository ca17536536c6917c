/*
 * Handles connectivity broadcasts. Each onReceive re-reads the active network through
 * initNetworkStatus, which refreshes the static IS_WIFI and IS_MOBILE flags. It then notifies
 * NetworkChangedWatcher observers, reports stats events and, when connected, registers the push
 * service again. The flags are public and static, so any code may read them, and they keep their
 * last values while no network is connected.
 */
package com.tencent.calvaza.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.tencent.calvaza.push.PushManager;
import com.tencent.calvaza.push.PushService;
import com.tencent.calvaza.util.WRLog;
import com.tencent.calvaza.util.log.osslog.OsslogCollect;
import com.tencent.calvaza.util.log.osslog.OsslogDefine;
import com.tencent.calvaza.network.watcher.NetworkChangedWatcher;

import moai.core.watcher.Watchers;

public class NetworkChangeReceiver extends BroadcastReceiver {
    private static final String TAG = NetworkChangeReceiver.class.getSimpleName();

    public static boolean IS_WIFI = false;
    public static boolean IS_MOBILE = false;

    /**
     * Returns true only when an active network exists and reports connected. For example, a
     * connected Wi-Fi network sets IS_WIFI true and IS_MOBILE false. A null or disconnected
     * network returns false and writes neither flag.
     */
    public static boolean initNetworkStatus(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo != null && activeNetInfo.isConnected()) {
            OsslogDefine.NetworkVerb.logNetworkType(activeNetInfo.getType());
            if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                IS_WIFI = true;
            } else {
                IS_WIFI = false;
            }
            if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                IS_MOBILE = true;
            } else {
                IS_MOBILE = false;
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean hasNetwork = initNetworkStatus(context);
        WRLog.log(Log.INFO, TAG, "NetworkChangeReceiver wifi:" + IS_WIFI + " mobile:" + IS_MOBILE
                + " network connect:" + hasNetwork);
        // Watchers are told before any stats are reported, and they get the flags just refreshed
        // by initNetworkStatus.
        Watchers.of(NetworkChangedWatcher.class).onNetworkChanged(hasNetwork, IS_WIFI, IS_MOBILE);

        if (IS_WIFI) {
            OsslogCollect.logReport(OsslogDefine.NetworkVerb.NETWORK_CHANGE_CONNECTED_WIFI);
        }
        if (IS_MOBILE) {
            OsslogCollect.logReport(OsslogDefine.NetworkVerb.NETWORK_CHANGE_CONNECTED_MOBILE);
        }

        if (hasNetwork) {
            WRLog.log(Log.INFO, TAG, "Restart push service");
            // Push registration is handed the application context rather than the short-lived
            // receiver context.
            PushManager.getInstance().register(context.getApplicationContext(),
                    PushService.StartFrom.NETWORK_CHANGED);
            OsslogCollect.logReport(OsslogDefine.NetworkVerb.NETWORK_CHANGE_CONNECTED);
        } else {
            OsslogCollect.logReport(OsslogDefine.NetworkVerb.NETWORK_CHANGE_CONNECTED);
        }
    }
}
