// Stand-in for the pen-drawing service of the e-ink device firmware (android.os.HvPenDrawManager, a device
// framework class, not served): written from the project's callers.
package android.os;

/**
 * The device's fast pen-drawing service: the pen strokes inside the draw area are drawn by the panel
 * itself, and each pen-up is reported to the listener. Only the device firmware has this service;
 * here every call fails with UnsupportedOperationException, which the callers catch and log.
 */
public class HvPenDrawManager {

    private static UnsupportedOperationException unavailable() {
        return new UnsupportedOperationException("pen draw service is only available on the device firmware");
    }

    /** Turns fast pen drawing on or off for the draw area rectStatus. */
    public void enablePen(long rectStatus, boolean isEnable) {
        throw unavailable();
    }

    /** Stops the service of rectStatus and removes its pen-up listener. */
    public void endService(long rectStatus, HvPenDrawListener listener) {
        throw unavailable();
    }

    /** Drops the strokes the service holds. */
    public void resetData() {
        throw unavailable();
    }

    /** Sets the screen rectangle (panel coordinates) the pen draws in for penDrawPtr. */
    public void setDrawArea(long penDrawPtr, int left, int top, int right, int bottom) {
        throw unavailable();
    }
}
