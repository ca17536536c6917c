// Stand-in for the Onyx e-ink device SDK (not served; a device): written from the project's callers.
package com.onyx.calvaza.bluetooth;

import android.bluetooth.BluetoothDevice;

public interface BluetoothCallback {
    void onBluetoothStateChanged(int bluetoothState);

    void onConnectionStateChanged(BluetoothDevice device, int state);

    void onDeviceBondStateChanged(BluetoothDevice device, int bondState);

    void onDeviceFound(BluetoothDevice device, short rssi);

    void onLocalNameChanged(String name);

    void onScanModeChanged(int prevMode, int mode);

    void onScanningStateChanged(boolean started);
}
