/*
 * The two screen modes passed through getScreenMode and setScreenMode.
 */
package com.tencent.calvaza.eink.sfbd.screen

enum class ScreenMode {
    Normal, Fast
}
