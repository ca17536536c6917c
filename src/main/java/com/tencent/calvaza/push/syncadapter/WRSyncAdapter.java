/*
 * Sync adapter the system runs on its periodic schedule for the app's account, with no data
 * exchanged through the content provider. Each run moves the period one backoff step through
 * updateSyncPeriod, uploads the main process's logs and, for a logged-in user in the main process,
 * starts offline and preload handling.
 */
package com.tencent.calvaza.push.syncadapter;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;
import android.util.Log;

import com.tencent.calvaza.WRApplicationContext;
import com.tencent.calvaza.account.model.AccountManager;
import com.tencent.calvaza.network.Networks;
import com.tencent.calvaza.util.OsslogUtil;
import com.tencent.calvaza.util.WRLog;

public class WRSyncAdapter extends AbstractThreadedSyncAdapter {
    public static final String TAG = "WRSyncAdapter";

    public WRSyncAdapter(final Context context, final boolean autoInitialize) {
        super(context, autoInitialize);
    }

    public WRSyncAdapter(final Context context, final boolean autoInitialize, final boolean allowParallelSyncs) {
        super(context, autoInitialize, allowParallelSyncs);
    }

    @Override
    public void onPerformSync(final Account account, final Bundle bundle, final String s,
                              final ContentProviderClient contentProviderClient, final SyncResult syncResult) {
        WRApplicationContext context = WRApplicationContext.sharedInstance();
        WRLog.log(Log.DEBUG, TAG, "onPerformSync account:" + account + ",extras:" + bundle
                + ",syncResult:" + syncResult.toDebugString()
                + ",network connect:" + Networks.isNetworkConnected(context)
                + ",wifi:" + Networks.isWifiConnected(context)
                + ",mobile:" + Networks.isMobileConnected(context));

        // Passing false lets the period advance from the stored exponent rather than resetting to
        // 300 seconds.
        SyncAdapterUtils.updateSyncPeriod(getContext(), account.name, false);
        //上传ossLog
        OsslogUtil.upload(OsslogUtil.OssLogProcess.MAIN);
        checkOfflineAndPreload();

        // Reports one update to the sync manager, whatever the steps above did.
        syncResult.stats.numUpdates = 1;
        WRLog.log(Log.DEBUG, TAG, "onPerformSync end");
    }


    @Override
    public void onSyncCanceled() {
        super.onSyncCanceled();
        WRLog.log(Log.DEBUG, TAG, "onSyncCanceled");
    }

    private void checkOfflineAndPreload() {
        // Skipped when no one is logged in or when this run is outside the main process.
        if (AccountManager.hasLoginAccount()) {
            if (WRApplicationContext.isMainProcess()) {
                WRApplicationContext.sharedInstance().handleOfflineAndPreload(true);
            }
        }
    }
}
