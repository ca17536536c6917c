/*
 * Keeps a registry of RFixListener callbacks and fans config, download and install results out to
 * them. Registration and removal lock on this object, while each notify method copies the list
 * first and calls listeners outside the lock.
 */
package com.tencent.rfix.lib.event;

import com.tencent.rfix.lib.RFixListener;

import java.util.ArrayList;
import java.util.List;

public class EventDispatcher {

    /**
     * Guarded by this object's monitor; holds no nulls or duplicates and keeps registration order.
     */
    private final List<RFixListener> listeners = new ArrayList<>();

    // Copies the listeners under the lock so callbacks run without holding it.
    private Object[] snapshotListeners() {
        synchronized (this) {
            return listeners.toArray();
        }
    }

    public void addListener(RFixListener rfixListener) {
        if (rfixListener == null) {
            return;
        }
        synchronized (this) {
            // Duplicates are detected with equals, so registering the same listener twice leaves
            // one entry.
            if (!listeners.contains(rfixListener)) {
                listeners.add(rfixListener);
            }
        }
    }

    public void notifyConfig(boolean isSuccess, int errCode, ConfigEvent configEvent) {
        Object[] snapshotListeners = snapshotListeners();
        // Walks the snapshot backwards, so the most recently added listener hears first; with
        // listeners A then B, B is called before A.
        for (int i = snapshotListeners.length - 1; i >= 0; i--) {
            RFixListener listener = (RFixListener) snapshotListeners[i];
            // A listener that throws stops delivery to the listeners still left in the loop.
            listener.onConfig(isSuccess, errCode, configEvent.config);
        }
    }

    public void notifyDownload(boolean isSuccess, int errCode, DownloadEvent downloadEvent) {
        Object[] snapshotListeners = snapshotListeners();
        for (int i = snapshotListeners.length - 1; i >= 0; i--) {
            RFixListener listener = (RFixListener) snapshotListeners[i];
            listener.onDownload(isSuccess, errCode, downloadEvent.config, downloadEvent.filePath);
        }
    }

    public void notifyInstall(boolean isSuccess, int errCode, InstallEvent installEvent) {
        Object[] snapshotListeners = snapshotListeners();
        for (int i = snapshotListeners.length - 1; i >= 0; i--) {
            RFixListener listener = (RFixListener) snapshotListeners[i];
            listener.onInstall(isSuccess, errCode, installEvent.patchResult);
        }
    }

    public void removeListener(RFixListener rfixListener) {
        synchronized (this) {
            // Removing a listener mid-notification does not stop its pending callback, because the
            // running loop uses its earlier snapshot.
            listeners.remove(rfixListener);
        }
    }
}
