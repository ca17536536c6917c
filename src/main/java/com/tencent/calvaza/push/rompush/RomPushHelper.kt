package com.tencent.calvaza.push.rompush

/**
 * The phone maker's own push channel (Xiaomi, Huawei, OPPO, vivo) that this device would use
 * beside the app's push connection, and the token that channel handed out, for the debug rows of
 * the settings screen.
 */
object RomPushHelper {

    @Volatile
    private var token: String? = null

    /** The maker channel for this phone, or null when its system has none the app knows. */
    @JvmStatic
    fun getRomPushChannel(): String? = when {
        RomBrandUtil.isXiaomiRom() -> "xiaomi"
        RomBrandUtil.isHuaweiRom() -> "huawei"
        RomBrandUtil.isOppoRom() -> "oppo"
        RomBrandUtil.isVivoRom() -> "vivo"
        else -> null
    }

    /** The token the maker channel registered this device with, or null before it did. */
    @JvmStatic
    fun getRomPushToken(): String? = token

    /** Keeps the token the maker channel registered this device with. */
    @JvmStatic
    fun onTokenRegistered(token: String?) {
        this.token = token
    }

    /**
     * "channel" or "channel:token" once a token is registered; null on a phone without a maker
     * channel, so the debug row stays hidden.
     */
    @JvmStatic
    fun getRomPushDebugInfo(): String? {
        val channel = getRomPushChannel() ?: return null
        val current = token
        return if (current.isNullOrEmpty()) channel else "$channel:$current"
    }
}
