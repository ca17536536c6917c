/*
 * Base class for Quick Settings tiles that checks the login state before running any tile
 * lifecycle callback and then forwards it to a subclass hook. A click is always logged as an app
 * wake. When logged out, a click opens the launcher screen instead of calling the hook. Start/stop
 * listening, add and remove run their hook only when logged in, and afterwards re-register push
 * through WRTileUtils.
 */
package com.tencent.calvaza.util.tile;

import android.content.Intent;
import android.os.Build;
import android.service.quicksettings.TileService;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.tencent.calvaza.LauncherActivity;
import com.tencent.calvaza.account.AccountManager;
import com.tencent.calvaza.util.log.osslog.OsslogCollect;
import com.tencent.calvaza.util.log.osslog.OsslogDefine;

@RequiresApi(Build.VERSION_CODES.N)
public abstract class WRBaseTileService extends TileService {
    private static final String TAG = "WRBaseTileService";
    public static final String TILE_INTENT_KEY = "from_tile";
    public static final String TILE_INTENT_TO_FRAGEMNT = "tile_to";
    @Override
    public final void onClick() {
        super.onClick();
        OsslogCollect.logAppWake(OsslogDefine.AppWake.TILE_WAKE);

        if (AccountManager.checkIsLogin()) {
            onWRTileClick();
        } else {
            jumpToLogin();
        }
    }

    @Override
    public final void onStartListening() {
        super.onStartListening();
        // When logged out, this callback does nothing beyond the framework call; the three
        // callbacks below use the same check.
        if (AccountManager.checkIsLogin()) {
            onWRTileStartListening();
            WRTileUtils.getInstance().ensureGapLive();
        }
    }

    @Override
    public final void onStopListening() {
        super.onStopListening();
        if (AccountManager.checkIsLogin()) {
            onWRTileStopListening();
            WRTileUtils.getInstance().ensureGapLive();
        }
    }

    @Override
    public final void onTileAdded() {
        super.onTileAdded();
        if (AccountManager.checkIsLogin()) {
            onWRTileAdded();
            WRTileUtils.getInstance().ensureGapLive();
        }
    }

    @Override
    public final void onTileRemoved() {
        super.onTileRemoved();
        if (AccountManager.checkIsLogin()) {
            onWRTileRemoved();
            WRTileUtils.getInstance().ensureGapLive();
        }
    }

    protected abstract void onWRTileClick();

    protected abstract void onWRTileStartListening();

    protected abstract void onWRTileStopListening();

    protected abstract void onWRTileAdded();

    protected abstract void onWRTileRemoved();

    private void jumpToLogin() {
        Log.e(TAG, "Tile state changed, but not login, to launcherActivity!");
        Intent intent = new Intent(this, LauncherActivity.class);
        // NEW_TASK is needed because the activity is started from a service context;
        // startActivityAndCollapse also closes the Quick Settings panel.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivityAndCollapse(intent);
    }
}
