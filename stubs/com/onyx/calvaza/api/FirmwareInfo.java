// Stand-in for the Onyx e-ink device SDK (not served; a device): written from the project's callers.
package com.onyx.calvaza.api;

import android.os.Build;

import java.util.Locale;

/** What the device says about its firmware. */
public class FirmwareInfo {
    public int buildNumber = Build.VERSION.SDK_INT;
    public String buildType = Build.TYPE;
    public String deviceMAC = "";
    public String fingerprint = Build.FINGERPRINT;
    public String fwType = "release";
    public String lang = Locale.getDefault().toString();
    public String model = Build.MODEL;
}
