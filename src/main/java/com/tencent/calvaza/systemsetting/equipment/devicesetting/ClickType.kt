/*
 * Lists the device-setting rows a user can tap, in one fixed order.
 */
package com.tencent.calvaza.systemsetting.equipment.devicesetting

enum class ClickType {
    about, storage, leather, reset, protocol, certification
}
