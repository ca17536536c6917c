/*
 * Declares three states, NONE, RED_DOT and NEW_ICON, with no other data.
 */
package com.tencent.calvaza.systemsetting.view

enum class RedDot{
    NONE, RED_DOT, NEW_ICON
}
