// Stand-in for the Onyx e-ink device SDK (not served; a device): written from the project's callers.
package com.onyx.android.sdk.pen;

/** The pen's raw-drawing switch. Off a device it only holds its switches. */
public class TouchHelper {
    private boolean fingerTouch = true;
    private boolean rawDrawingOpen;
    private boolean rawDrawingEnabled;

    public TouchHelper enableFingerTouch(boolean enable) {
        fingerTouch = enable;
        return this;
    }

    public TouchHelper openRawDrawing() {
        rawDrawingOpen = true;
        return this;
    }

    public void closeRawDrawing() {
        rawDrawingOpen = false;
        rawDrawingEnabled = false;
    }

    public TouchHelper setRawDrawingEnabled(boolean enabled) {
        rawDrawingEnabled = enabled && rawDrawingOpen;
        return this;
    }

    public boolean isFingerTouchEnabled() {
        return fingerTouch;
    }

    public boolean isRawDrawingInputEnabled() {
        return rawDrawingEnabled;
    }
}
