// Stand-in for the Onyx e-ink device SDK (not served; a device): written from the project's callers.
package com.onyx.calvaza.wifi.model;

import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;

/** One Wi-Fi network as seen by a scan, with its saved configuration and link state if any. */
public class AccessPoint {
    private final ScanResult scanResult;
    private WifiConfiguration wifiConfiguration;
    private WifiInfo wifiInfo;
    private NetworkInfo.DetailedState detailedState;
    private String securityString;

    public AccessPoint(ScanResult scanResult) {
        this.scanResult = scanResult;
    }

    public ScanResult getScanResult() {
        return scanResult;
    }

    public WifiConfiguration getWifiConfiguration() {
        return wifiConfiguration;
    }

    public void setWifiConfiguration(WifiConfiguration wifiConfiguration) {
        this.wifiConfiguration = wifiConfiguration;
    }

    public WifiInfo getWifiInfo() {
        return wifiInfo;
    }

    public void setWifiInfo(WifiInfo wifiInfo) {
        this.wifiInfo = wifiInfo;
    }

    public NetworkInfo.DetailedState getDetailedState() {
        return detailedState;
    }

    public void setDetailedState(NetworkInfo.DetailedState detailedState) {
        this.detailedState = detailedState;
    }

    public boolean isConnected() {
        return wifiInfo != null && detailedState != null;
    }

    /** The scan's capability flags reduced to the security kind: WEP, WPA/WPA2, 802.1x or "". */
    public String getSecurityMode() {
        String caps = scanResult == null || scanResult.capabilities == null ? "" : scanResult.capabilities;
        if (caps.contains("WEP")) {
            return "WEP";
        }
        if (caps.contains("EAP")) {
            return "802.1x EAP";
        }
        if (caps.contains("WPA2") && caps.contains("WPA-")) {
            return "WPA/WPA2 PSK";
        }
        if (caps.contains("WPA2")) {
            return "WPA2 PSK";
        }
        if (caps.contains("WPA")) {
            return "WPA PSK";
        }
        return "";
    }

    public String getSecurityString() {
        return securityString;
    }

    public void setSecurityString(String securityString) {
        this.securityString = securityString;
    }
}
