// Stand-in for RxPermissions (com.tbruyelle.rxpermissions, the RxJava 1 line; not served): a plain
// stand-in that asks no one. Each permission is answered from the context's checkSelfPermission;
// request() emits one value, true when all are granted, then completes.
package com.tbruyelle.rxpermissions;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.Log;

import rx.Observable;

public class RxPermissions {
    private static final String TAG = "RxPermissions";

    private final Activity activity;
    private boolean logging;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    public void setLogging(boolean logging) {
        this.logging = logging;
    }

    public boolean isGranted(String permission) {
        return activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public Observable<Boolean> request(final String... permissions) {
        if (permissions == null || permissions.length == 0) {
            return Observable.error(new IllegalArgumentException("RxPermissions.request requires at least one input permission"));
        }
        return Observable.fromCallable(() -> {
            boolean all = true;
            for (String permission : permissions) {
                boolean granted = isGranted(permission);
                if (logging) {
                    Log.d(TAG, permission + (granted ? " granted" : " denied"));
                }
                all &= granted;
            }
            return all;
        });
    }
}
