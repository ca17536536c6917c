/*
 * Service the sync framework binds to in order to reach WRSyncAdapter. One adapter is shared by
 * all instances through a static field that is created under a lock in onCreate.
 */
package com.tencent.calvaza.push.syncadapter;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class WRSyncService  extends Service {
    private static final String TAG = "WRSyncService";
    private static final Object sSyncAdapterLock = new Object();
    private static WRSyncAdapter sSyncAdapter = null;

    @Override
    public void onCreate() {
        super.onCreate();
        // The lock makes sure only one adapter is built even if several service instances are
        // created.
        synchronized (sSyncAdapterLock) {
            if (sSyncAdapter == null) {
                sSyncAdapter = new WRSyncAdapter(getApplicationContext(), true);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        synchronized (sSyncAdapterLock) {
            // onCreate always runs before onBind, so the shared adapter exists by the time its
            // binder is returned.
            return sSyncAdapter.getSyncAdapterBinder();
        }
    }
}
