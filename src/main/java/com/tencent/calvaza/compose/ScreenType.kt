/*
 * Width classes that ScreenSizeProvider picks from the available width.
 */
package com.tencent.calvaza.compose

// 屏幕type
enum class ScreenType {
    Large,
    Normal,
    Small
}
