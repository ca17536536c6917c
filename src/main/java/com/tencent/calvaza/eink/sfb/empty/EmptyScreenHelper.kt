/*
 * Fills in every ScreenHelper operation with fixed defaults. Refresh calls and setters do nothing,
 * and getters report zero levels, disabled brightness, disabled cold and warm lights, and normal
 * screen mode. Nothing is stored, so a value passed to a setter never comes back from the matching
 * getter.
 */
package com.tencent.calvaza.eink.sfb.empty

import android.graphics.Rect
import android.view.View
import com.tencent.calvaza.eink.sfb.screen.ScreenHelper
import com.tencent.calvaza.eink.sfbd.screen.ScreenMode

/**
 * 屏幕相关接口
 */
class EmptyScreenHelper : ScreenHelper() {
    override fun init() {

    }

    override fun refreshView(view: View, rect: Rect?) {

    }

    override fun refreshScreen() {

    }

    /**
     * This getter returns zero, as do the other level and debug getters, whatever was last set.
     */
    override fun getBrightLevel(): Int {
        return 0
    }

    override fun setBrightLevel(value: Int) {

    }

    override fun isBrightEnable(): Boolean {
        return false
    }

    override fun setBrightEnable(enable: Boolean) {

    }

    override fun getContrastLevel(): Int {
        return 0
    }

    override fun setContrastLevel(level: Int) {

    }

    override fun getScreenMode(): ScreenMode {
        // Returns a concrete mode because the return type is non-null, so callers always see
        // Normal.
        return ScreenMode.Normal
    }

    override fun setScreenMode(mode: ScreenMode) {

    }

    override fun getColdLightDebug(): Int {
        return 0
    }

    override fun setColdLightDebug(value: Int) {

    }

    override fun isColdLightEnable(): Boolean {
        return false
    }

    override fun setColdLightEnable(enable: Boolean) {

    }

    override fun getColdLightLevel(): Int {
        return 0
    }

    override fun setColdLightLevel(level: Int) {

    }

    override fun getWarmLightDebug(): Int {
        return 0
    }

    override fun setWarmLightDebug(value: Int) {

    }

    override fun isWarmLightEnable(): Boolean {
        return false
    }

    override fun setWarmLightEnable(enable: Boolean) {

    }

    override fun getWarmLightLevel(): Int {
        return 0
    }

    override fun setWarmLightLevel(level: Int) {

    }
}
