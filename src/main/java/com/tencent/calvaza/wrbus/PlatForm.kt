/*
 * Maps each client platform to the numeric id that is sent in request headers.
 */
package com.tencent.calvaza.wrbus

enum class PlatForm(val id: Int) {
    NONE(0), ANDROID(1), IOS(2), EINK(5), EINK_LAUNCHER(6);
}
