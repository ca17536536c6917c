/*
 * Its toString label reads 72 hours; nothing else sets this PowerOffSetting option apart.
 */
package com.tencent.calvaza.feature

class PowerOffSettingOneDay : PowerOffSetting {
    override fun toString(): String {
        return "72小时"
    }
}
