/*
 * Lazily created process-wide helper whose one job is registering the push service with the
 * application context, tagged as started from a tile.
 */
package com.tencent.calvaza.util.tile;

import com.tencent.calvaza.WRApplicationContext;
import com.tencent.calvaza.push.PushManager;
import com.tencent.calvaza.push.PushService;

public class WRTileUtils {
    private static volatile WRTileUtils instance = null;

    public static WRTileUtils getInstance() {
        // Double-checked locking; volatile on instance keeps other threads from seeing a
        // half-built object.
        if (instance == null) {
            synchronized (WRTileUtils.class) {
                if (instance == null) {
                    instance = new WRTileUtils();
                }
            }
        }
        return instance;
    }

    public void ensureGapLive() {
        PushManager.getInstance().register(WRApplicationContext.sharedInstance(), PushService.StartFrom.TILE);
    }
}
