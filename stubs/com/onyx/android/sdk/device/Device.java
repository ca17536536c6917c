// Stand-in for the Onyx e-ink device SDK (not served; a device): written from the project's callers.
package com.onyx.android.sdk.device;

import android.content.Context;

/** The device: here one with a hall sensor (pad case) switch held in memory. */
public class Device {
    public static final Device currentDevice = new Device();

    private boolean hallControl;

    public boolean isHallControlEnable(Context context) {
        return hallControl;
    }

    public void enableHallControl(Context context, boolean enable) {
        hallControl = enable;
    }
}
