// Stand-in for the Onyx e-ink device SDK (not served; a device): written from the project's callers.
package com.onyx.android.sdk.api.device.epd;

import android.view.View;

/** Screen refreshes. Off a device the panel is an ordinary screen: a refresh redraws the view. */
public final class EpdController {
    private static UpdateMode lastMode;

    private EpdController() {
    }

    public static void repaintEveryThing(UpdateMode mode) {
        lastMode = mode;
    }

    public static void refreshScreen(View view, UpdateMode mode) {
        lastMode = mode;
        if (view != null) {
            view.invalidate();
        }
    }

    public static void refreshScreenRegion(View view, int left, int top, int right, int bottom, UpdateMode mode) {
        lastMode = mode;
        if (view != null) {
            view.invalidate(left, top, right, bottom);
        }
    }

    public static UpdateMode getLastMode() {
        return lastMode;
    }
}
