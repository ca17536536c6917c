/*
 * Quick Settings tile for FM. Adding, removing and listening only write log lines. A click records
 * an app-wake event and opens the launcher activity with extras that mark the tile as the entry
 * point.
 */
package com.tencent.calvaza.util.tile;

import android.content.Intent;
import android.os.Build.VERSION_CODES;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.tencent.calvaza.LauncherActivity;
import com.tencent.calvaza.util.log.osslog.OsslogCollect;
import com.tencent.calvaza.util.log.osslog.OsslogDefine;

@RequiresApi(VERSION_CODES.N)
public class FMTileService extends WRBaseTileService {

    private static final String TAG = "FMTileService";

    @Override
    protected void onWRTileAdded() {
        Log.e(TAG, "FM tile is added!");
    }

    @Override
    protected void onWRTileRemoved() {
        Log.e(TAG, "FM tile is removed!");
    }

    @Override
    protected void onWRTileStartListening() {
        Log.e(TAG, "FM tile is added!");

    }

    @Override
    protected void onWRTileStopListening() {
        Log.e(TAG, "FM tile is stop listening!");
    }

    @Override
    protected void onWRTileClick() {
        Log.e(TAG, "FM tile is clicked!");
        // The wake source is the shared tile prefix plus "FM", so this tile's launches are tagged
        // with its own name.
        OsslogCollect.logAppWake(OsslogDefine.AppWake.TILE_PREFIX + "FM");
        Intent intent = new Intent(this, LauncherActivity.class);
        intent.putExtra("from_tile", true);
        intent.putExtra("tile_to", 48);
        // A service has no task of its own, so starting an activity from it needs NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Opens the activity and collapses the Quick Settings panel in one call.
        startActivityAndCollapse(intent);
    }
}
