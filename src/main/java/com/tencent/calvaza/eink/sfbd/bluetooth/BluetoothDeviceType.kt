/*
 * Categories that getDeviceType in BaseBluetoothHelper returns to classify a bluetooth device.
 */
package com.tencent.calvaza.eink.sfbd.bluetooth

enum class BluetoothDeviceType {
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
