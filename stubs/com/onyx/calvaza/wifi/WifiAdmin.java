// Stand-in for the Onyx e-ink device SDK (not served; a device): written from the project's callers.
package com.onyx.calvaza.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.onyx.calvaza.api.SdkContext;
import com.onyx.calvaza.wifi.model.AccessPoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Wi-Fi on the Android WifiManager: scans, saved networks, connection, and the callbacks of its broadcasts. */
public class WifiAdmin {
    public interface Callback {
        void onConfiguredNetworksChange(List<AccessPoint> list);

        void onConnectedNetworkRSSIChange(int newRSSI);

        void onLinkConfigurationChange(List<AccessPoint> list);

        void onNetworkConnectionChange(NetworkInfo.DetailedState state);

        void onScanResultReady(List<AccessPoint> list);

        void onSupplicantStateChanged(NetworkInfo.DetailedState state);

        void onWifiStateChange(boolean isWifiEnable, int wifiExtraState);
    }

    private static final WifiAdmin INSTANCE = new WifiAdmin();

    public static WifiAdmin getInstance() {
        return INSTANCE;
    }

    private Callback callback;
    private BroadcastReceiver receiver;
    private NetworkInfo.DetailedState lastState;

    private WifiManager manager() {
        Context c = SdkContext.get();
        return c == null ? null : (WifiManager) c.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public WifiInfo getCurrentConnectionInfo() {
        WifiManager wm = manager();
        WifiInfo info = wm == null ? null : wm.getConnectionInfo();
        return info != null ? info : new WifiInfo.Builder().build();
    }

    public boolean isWifiEnabled() {
        WifiManager wm = manager();
        return wm != null && wm.isWifiEnabled();
    }

    @SuppressWarnings("deprecation")
    public void setWifiEnabled(boolean enable) {
        WifiManager wm = manager();
        if (wm != null) {
            wm.setWifiEnabled(enable);
        }
    }

    @SuppressWarnings("deprecation")
    public void scan() {
        WifiManager wm = manager();
        if (wm != null) {
            wm.startScan();
        }
    }

    /** The scan's networks, each with its saved configuration and, for the current one, the link. */
    @SuppressWarnings({"deprecation", "MissingPermission"})
    public List<AccessPoint> getAccessPoints() {
        WifiManager wm = manager();
        if (wm == null) {
            return Collections.emptyList();
        }
        List<ScanResult> results;
        List<WifiConfiguration> configs;
        try {
            results = wm.getScanResults();
            configs = wm.getConfiguredNetworks();
        } catch (SecurityException e) {
            return Collections.emptyList();
        }
        WifiInfo info = wm.getConnectionInfo();
        List<AccessPoint> out = new ArrayList<>();
        if (results == null) {
            return out;
        }
        for (ScanResult r : results) {
            if (r.SSID == null || r.SSID.isEmpty()) {
                continue;
            }
            AccessPoint ap = new AccessPoint(r);
            String quoted = "\"" + r.SSID + "\"";
            if (configs != null) {
                for (WifiConfiguration conf : configs) {
                    if (quoted.equals(conf.SSID) || r.SSID.equals(conf.SSID)) {
                        ap.setWifiConfiguration(conf);
                    }
                }
            }
            if (info != null && r.BSSID != null && r.BSSID.equals(info.getBSSID())) {
                ap.setWifiInfo(info);
                ap.setDetailedState(lastState != null ? lastState : WifiInfo.getDetailedStateOf(info.getSupplicantState()));
            }
            out.add(ap);
        }
        return out;
    }

    @SuppressWarnings("deprecation")
    public void connect(AccessPoint ap) {
        WifiManager wm = manager();
        if (wm == null || ap == null) {
            return;
        }
        WifiConfiguration conf = ap.getWifiConfiguration();
        if (conf != null) {
            wm.enableNetwork(conf.networkId, true);
        }
    }

    public void registerReceiver() {
        Context c = SdkContext.get();
        if (c == null || receiver != null) {
            return;
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handle(intent);
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
        filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        c.getApplicationContext().registerReceiver(receiver, filter);
    }

    @SuppressWarnings("deprecation")
    private void handle(Intent intent) {
        Callback cb = callback;
        if (cb == null || intent.getAction() == null) {
            return;
        }
        switch (intent.getAction()) {
            case WifiManager.WIFI_STATE_CHANGED_ACTION: {
                int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
                cb.onWifiStateChange(state == WifiManager.WIFI_STATE_ENABLED, state);
                break;
            }
            case WifiManager.SCAN_RESULTS_AVAILABLE_ACTION:
                cb.onScanResultReady(getAccessPoints());
                break;
            case WifiManager.NETWORK_STATE_CHANGED_ACTION: {
                NetworkInfo ni = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (ni != null) {
                    lastState = ni.getDetailedState();
                    cb.onNetworkConnectionChange(lastState);
                    cb.onLinkConfigurationChange(getAccessPoints());
                }
                break;
            }
            case WifiManager.RSSI_CHANGED_ACTION:
                cb.onConnectedNetworkRSSIChange(intent.getIntExtra(WifiManager.EXTRA_NEW_RSSI, -200));
                break;
            case WifiManager.SUPPLICANT_STATE_CHANGED_ACTION: {
                SupplicantState s = intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
                cb.onSupplicantStateChanged(s == null ? null : WifiInfo.getDetailedStateOf(s));
                break;
            }
            default:
                break;
        }
    }
}
