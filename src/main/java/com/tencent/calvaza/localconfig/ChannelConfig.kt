/*
 * Resolves the channel id in order: debug build, EINK Google Play build, specialChannelId, then
 * ChannelManager's value, cached after its first read.
 */
package com.tencent.calvaza.localconfig

import com.tencent.calvaza.modulecontext.ModuleContext
import moai.channel.ChannelManager

object ChannelConfig {
    private var channelid = -1
    var specialChannelId = -1

    @JvmStatic
    val channelId: Int
        get() {
            if (ModuleContext.config.DEBUG) return -1
            // Any Throwable from checking the app type or initialising AppConfig is swallowed, so
            // resolution falls through to the override and ChannelManager.
            try {
                if (ModuleContext.appType == ModuleContext.AppType.EINK && AppConfig.isForGooglePlay) {
                    return 990
                }
            } catch (e: Throwable) { }

            if (specialChannelId != -1) {
                return specialChannelId
            }
            // A channel that itself comes back as -1 is not cached and is read again on each call.
            if (channelid == -1) {
                channelid = ChannelManager.getChannelV2(ModuleContext.app.context)
            }
            return channelid
        }

    /** The call form of [channelId] that Kotlin callers use (Java sees the property's getter). */
    @JvmName("channelIdValue")
    fun getChannelId(): Int = channelId

    fun isGooglePlayChannel() = channelId == 1

    fun isBeta() = channelId == 101

    fun isEinkGPChannel() = channelId == 990
    /**
     * 渠道是负数就认为是internal build
     */
    fun isInnerBeat() = channelId < 0
}
