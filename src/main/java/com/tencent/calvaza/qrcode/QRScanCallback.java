package com.tencent.calvaza.qrcode;

/**
 * Told by QRScanCameraManager's handler, on the main thread, how the decode of a preview frame
 * ended.
 */
public interface QRScanCallback {
    /**
     * A code was read from the frame: its data type and content, and how long the decode took
     * (ms).
     */
    void onSuccess(String dataType, String dataInfo, long timeCost);

    /**
     * No code was found in the frame; the argument counts the misses in a row since the last
     * success (the manager asks for the next frame itself).
     */
    void onFail(int qbarDecodeResult);
}
