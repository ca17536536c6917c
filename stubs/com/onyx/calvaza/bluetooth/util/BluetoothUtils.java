// Stand-in for the Onyx e-ink device SDK (not served; a device): written from the project's callers.
package com.onyx.calvaza.bluetooth.util;

import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;

public final class BluetoothUtils {
    private BluetoothUtils() {
    }

    public enum DeviceType {
        COMPUTER,
        PHONE,
        IMAGING,
        PERIPHERAL_NON_KEYBOARD_NON_POINTING,
        PERIPHERAL_KEYBOARD,
        PERIPHERAL_POINTING,
        PERIPHERAL_KEYBOARD_POINTING,
        PROFILE_HEADSET,
        PROFILE_A2DP,
        SETTINGS_BLUETOOTH
    }

    /** The kind of device, from its Bluetooth class. */
    @SuppressWarnings("MissingPermission")
    public static DeviceType getDeviceType(BluetoothDevice device) {
        BluetoothClass cls = null;
        try {
            cls = device == null ? null : device.getBluetoothClass();
        } catch (SecurityException ignored) {
        }
        if (cls == null) {
            return DeviceType.SETTINGS_BLUETOOTH;
        }
        switch (cls.getMajorDeviceClass()) {
            case BluetoothClass.Device.Major.COMPUTER:
                return DeviceType.COMPUTER;
            case BluetoothClass.Device.Major.PHONE:
                return DeviceType.PHONE;
            case BluetoothClass.Device.Major.IMAGING:
                return DeviceType.IMAGING;
            case BluetoothClass.Device.Major.PERIPHERAL: {
                int minor = cls.getDeviceClass() & 0xC0;
                if (minor == 0xC0) {
                    return DeviceType.PERIPHERAL_KEYBOARD_POINTING;
                } else if (minor == 0x40) {
                    return DeviceType.PERIPHERAL_KEYBOARD;
                } else if (minor == 0x80) {
                    return DeviceType.PERIPHERAL_POINTING;
                }
                return DeviceType.PERIPHERAL_NON_KEYBOARD_NON_POINTING;
            }
            case BluetoothClass.Device.Major.AUDIO_VIDEO: {
                int dc = cls.getDeviceClass();
                if (dc == BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET
                        || dc == BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE) {
                    return DeviceType.PROFILE_HEADSET;
                }
                return DeviceType.PROFILE_A2DP;
            }
            default:
                return DeviceType.SETTINGS_BLUETOOTH;
        }
    }
}
