// Stand-in for the Onyx e-ink device SDK (not served; a device): written from the project's callers.
package com.onyx.calvaza.api;

import android.content.Context;
import android.content.Intent;

import com.onyx.android.sdk.api.device.epd.UpdateOption;

import java.util.TimeZone;

/**
 * The device's settings (front lights, contrast, refresh mode, power, time, adb). Off a device the
 * settings are held here in memory, so what is set reads back.
 */
public class OnyxSdk {
    public interface FeedbackCallback {
        void onResult(boolean success);
    }

    private static final OnyxSdk INSTANCE = new OnyxSdk();

    public static OnyxSdk getInstance() {
        return INSTANCE;
    }

    private static final int[] LIGHT_VALUES = {0, 1, 2, 4, 8, 16, 32, 48, 64, 96, 128, 160, 192, 224, 255};

    private Context context;
    private boolean coldLightOn;
    private boolean warmLightOn;
    private int coldLightValue = 1;
    private int warmLightValue = 1;
    private int globalContrast;
    private UpdateOption systemRefreshMode = UpdateOption.NORMAL;
    private boolean adbEnabled;
    private int workLowPowerWakelockTimeout;
    private int powerOffTimeout;
    private int screenOffTimeout;
    private boolean swipeFromLeftEnable;
    private boolean autoTimeEnabled = true;
    private boolean hour24Enabled = true;
    private long timeOffset;
    private final FirmwareInfo firmware = new FirmwareInfo();

    public void init(Context context) {
        this.context = context == null ? null : context.getApplicationContext();
        SdkContext.set(this.context);
    }

    public int[] getColdLightValues() {
        return LIGHT_VALUES.clone();
    }

    public int[] getWarmLightValues() {
        return LIGHT_VALUES.clone();
    }

    public int getCurrentColdLightValue() {
        return coldLightValue;
    }

    public int getCurrentWarmLightValue() {
        return warmLightValue;
    }

    public void setColdLightValue(int value) {
        coldLightValue = value;
    }

    public void setWarmLightValue(int value) {
        warmLightValue = value;
    }

    public boolean isColdLightOn() {
        return coldLightOn;
    }

    public boolean isWarmLightOn() {
        return warmLightOn;
    }

    public void openColdLight() {
        coldLightOn = true;
    }

    public void closeColdLight() {
        coldLightOn = false;
    }

    public void openWarmLight() {
        warmLightOn = true;
    }

    public void closeWarmLight() {
        warmLightOn = false;
    }

    public int getCurrentGlobalContrast() {
        return globalContrast;
    }

    public void setGlobalContrast(int contrast) {
        globalContrast = contrast;
    }

    public UpdateOption getSystemRefreshMode() {
        return systemRefreshMode;
    }

    public void setSystemRefreshMode(UpdateOption mode) {
        systemRefreshMode = mode;
    }

    /** No firmware updater off a device: null. */
    public Intent buildFirmwareUpdateServiceIntent(String path) {
        return null;
    }

    /** A reset is refused off a device. */
    public boolean doFactoryReset() {
        return false;
    }

    /** Unknown off a device: 0 (callers read a non-positive value as unknown). */
    public long getBatteryTimeRemaining() {
        return 0L;
    }

    public FirmwareInfo getCurrentFirmware() {
        return firmware;
    }

    public boolean isEnableADB() {
        return adbEnabled;
    }

    public void setADBEnabled(boolean enabled) {
        adbEnabled = enabled;
    }

    /**
     * The three timeouts and the left-swipe switch are only stored here; unlike the other settings
     * in this stub, nothing reads them back.
     */
    public void setWorkLowPowerWakelockTimeout(int timeout) {
        workLowPowerWakelockTimeout = timeout;
    }

    public void setPowerOffTimeout(int timeout) {
        powerOffTimeout = timeout;
    }

    public void setScreenOffTimeout(int timeout) {
        screenOffTimeout = timeout;
    }

    public void setSwipeFromLeftEnable(boolean enable) {
        swipeFromLeftEnable = enable;
    }

    /** No feedback channel off a device: the callback hears a failure. */
    public void sendFeedback(String desc, String attachment, FeedbackCallback callback) {
        if (callback != null) {
            callback.onResult(false);
        }
    }

    /**
     * Only the gap to the current clock is kept; the clock itself stays as it is, unlike on a
     * device.
     */
    public void changeSystemTime(long time) {
        timeOffset = time - System.currentTimeMillis();
    }

    public void changeSystemTimeZone(String id) {
        // This changes only this process's default time zone, not the device's; an id that
        // TimeZone does not know gives GMT.
        TimeZone.setDefault(TimeZone.getTimeZone(id));
    }

    public void setAutoTimeEnabled(boolean enable) {
        autoTimeEnabled = enable;
        // Turning automatic time on drops any offset that changeSystemTime recorded.
        if (enable) {
            timeOffset = 0L;
        }
    }

    public boolean isAutoTimeEnabled() {
        return autoTimeEnabled;
    }

    public void set24HourEnabled(boolean enable) {
        hour24Enabled = enable;
    }

    public boolean is24HourEnabled() {
        return hour24Enabled;
    }
}
