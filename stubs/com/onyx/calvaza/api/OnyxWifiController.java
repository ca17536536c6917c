// Stand-in for the Onyx e-ink device SDK (not served; a device): written from the project's callers.
package com.onyx.calvaza.api;

import android.content.Intent;
import android.provider.Settings;

import com.onyx.calvaza.wifi.WifiAdmin;
import com.onyx.calvaza.wifi.model.AccessPoint;

/** Wi-Fi calls of the SDK, handed on to WifiAdmin; dialogs are the system's Wi-Fi settings. */
public final class OnyxWifiController {
    private OnyxWifiController() {
    }

    public static void init(WifiAdmin.Callback callback) {
        WifiAdmin.getInstance().setCallback(callback);
    }

    public static void registerWifiReceiver() {
        WifiAdmin.getInstance().registerReceiver();
    }

    public static void scanWifi() {
        WifiAdmin.getInstance().scan();
    }

    public static boolean isWifiEnabled() {
        return WifiAdmin.getInstance().isWifiEnabled();
    }

    public static void setWifiEnabled(boolean enable) {
        WifiAdmin.getInstance().setWifiEnabled(enable);
    }

    public static void connectWifi(AccessPoint accessPoint) {
        WifiAdmin.getInstance().connect(accessPoint);
    }

    public static Intent buildAddNetworkDialogIntent() {
        return new Intent(Settings.ACTION_WIFI_SETTINGS);
    }

    public static Intent buildShowWifiDialogIntent(AccessPoint accessPoint) {
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        if (accessPoint != null && accessPoint.getScanResult() != null) {
            intent.putExtra("ssid", accessPoint.getScanResult().SSID);
        }
        return intent;
    }
}
