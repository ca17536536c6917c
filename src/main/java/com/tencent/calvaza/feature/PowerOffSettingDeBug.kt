/*
 * A PowerOffSetting option whose toString label is a fixed three-minute string.
 */
package com.tencent.calvaza.feature

class PowerOffSettingDeBug : PowerOffSetting {
    override fun toString(): String {
        return "3分钟"
    }
}
