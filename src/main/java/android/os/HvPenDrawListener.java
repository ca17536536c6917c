/*
 * Callback interface receiving a pen touch-up flag and a float array.
 */
package android.os;

public interface HvPenDrawListener {
    void onPenTouchUpStatus(boolean isDraw, float[] data);
}
