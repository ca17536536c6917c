// Stand-in for the Onyx e-ink device SDK (not served; a device): written from the project's callers.
package com.onyx.calvaza.api;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;

import com.onyx.calvaza.bluetooth.BluetoothCallback;
import com.onyx.calvaza.bluetooth.util.BluetoothUtils;

import java.util.Collections;
import java.util.Set;

/** Bluetooth calls of the SDK on the Android BluetoothAdapter, with its broadcasts relayed to one callback. */
@SuppressWarnings({"MissingPermission", "deprecation"})
public final class OnyxBluetoothController {
    private static BluetoothCallback callback;
    private static BroadcastReceiver receiver;

    private OnyxBluetoothController() {
    }

    private static BluetoothAdapter adapter() {
        Context c = SdkContext.get();
        if (c == null) {
            return null;
        }
        BluetoothManager bm = (BluetoothManager) c.getSystemService(Context.BLUETOOTH_SERVICE);
        return bm == null ? null : bm.getAdapter();
    }

    public static void init(BluetoothCallback cb) {
        callback = cb;
    }

    public static void registerBluetoothReceiver() {
        Context c = SdkContext.get();
        if (c == null || receiver != null) {
            return;
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                BluetoothCallback cb = callback;
                String action = intent.getAction();
                if (cb == null || action == null) {
                    return;
                }
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                switch (action) {
                    case BluetoothAdapter.ACTION_STATE_CHANGED:
                        cb.onBluetoothStateChanged(intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR));
                        break;
                    case BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED:
                        cb.onConnectionStateChanged(device, intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, BluetoothAdapter.ERROR));
                        break;
                    case BluetoothDevice.ACTION_BOND_STATE_CHANGED:
                        cb.onDeviceBondStateChanged(device, intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR));
                        break;
                    case BluetoothDevice.ACTION_FOUND:
                        cb.onDeviceFound(device, intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE));
                        break;
                    case BluetoothAdapter.ACTION_LOCAL_NAME_CHANGED:
                        cb.onLocalNameChanged(intent.getStringExtra(BluetoothAdapter.EXTRA_LOCAL_NAME));
                        break;
                    case BluetoothAdapter.ACTION_SCAN_MODE_CHANGED:
                        cb.onScanModeChanged(intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_SCAN_MODE, BluetoothAdapter.ERROR),
                                intent.getIntExtra(BluetoothAdapter.EXTRA_SCAN_MODE, BluetoothAdapter.ERROR));
                        break;
                    case BluetoothAdapter.ACTION_DISCOVERY_STARTED:
                        cb.onScanningStateChanged(true);
                        break;
                    case BluetoothAdapter.ACTION_DISCOVERY_FINISHED:
                        cb.onScanningStateChanged(false);
                        break;
                    default:
                        break;
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_LOCAL_NAME_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        c.getApplicationContext().registerReceiver(receiver, filter);
    }

    public static Intent buildDeviceDetailDialogIntent(BluetoothDevice device) {
        Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
        intent.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
        return intent;
    }

    public static Intent buildRenameDialogIntent() {
        return new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
    }

    /** Connecting a bonded device is left to the system: a bond starts the pairing. */
    public static void connect(BluetoothDevice device) {
        if (device != null && device.getBondState() != BluetoothDevice.BOND_BONDED) {
            device.createBond();
        }
    }

    public static void createBond(BluetoothDevice device) {
        if (device != null) {
            device.createBond();
        }
    }

    public static void disconnect(BluetoothDevice device) {
        invokeHidden(device, "disconnect");
    }

    public static void removeBond(BluetoothDevice device) {
        invokeHidden(device, "removeBond");
    }

    private static Object invokeHidden(BluetoothDevice device, String name) {
        if (device == null) {
            return null;
        }
        try {
            return device.getClass().getMethod(name).invoke(device);
        } catch (Throwable t) {
            return null;
        }
    }

    public static Set<BluetoothDevice> getBondedDevices() {
        BluetoothAdapter a = adapter();
        return a == null ? Collections.<BluetoothDevice>emptySet() : a.getBondedDevices();
    }

    public static String getDeviceName() {
        BluetoothAdapter a = adapter();
        String name = a == null ? null : a.getName();
        return name == null ? "" : name;
    }

    public static BluetoothUtils.DeviceType getDeviceType(BluetoothDevice device) {
        return BluetoothUtils.getDeviceType(device);
    }

    public static boolean isConnected(BluetoothDevice device) {
        Object r = invokeHidden(device, "isConnected");
        return r instanceof Boolean && (Boolean) r;
    }

    public static boolean isBluetoothEnabled() {
        BluetoothAdapter a = adapter();
        return a != null && a.isEnabled();
    }

    public static void enableBluetooth() {
        BluetoothAdapter a = adapter();
        if (a != null) {
            a.enable();
        }
    }

    public static void disableBluetooth() {
        BluetoothAdapter a = adapter();
        if (a != null) {
            a.disable();
        }
    }

    public static void toggleBluetooth() {
        if (isBluetoothEnabled()) {
            disableBluetooth();
        } else {
            enableBluetooth();
        }
    }

    public static void startDiscovery() {
        BluetoothAdapter a = adapter();
        if (a != null) {
            a.startDiscovery();
        }
    }

    public static void stopDiscovery() {
        BluetoothAdapter a = adapter();
        if (a != null) {
            a.cancelDiscovery();
        }
    }
}
