/*
 * Names seven top status bar item kinds, Home through Battery, in declaration order.
 */
package com.tencent.calvaza.topstatusbar.itemview

enum class TopStatusItemType {
    Home,
    Time,
    Volume,
    Brightness,
    BlueTooth,
    WifiItem,
    Battery
}
