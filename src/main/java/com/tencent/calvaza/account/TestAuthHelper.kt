/*
 * Reads test login settings (a switch, vid, openid, access token and refresh token) from the app's
 * app.properties file, calling PropertiesUtil on every read.
 */
package com.tencent.calvaza.account

import com.tencent.calvaza.modulecontext.ModuleContext
import com.tencent.calvaza.properties.PropertiesUtil

object TestAuthHelper {
    /**
     * A missing property gives an empty string rather than null, so every getter returns a
     * non-null String.
     */
    private fun get(property: String): String {
        val properties = PropertiesUtil.getProperties(ModuleContext.getApp().context, "app.properties")
        val value = properties[property]
        return value as String? ?: ""
    }

    /** Property forms of the getters below. */
    val isTestAuth: Boolean @JvmName("isTestAuthValue") get() = isTestAuth()
    val testAuthVid: String @JvmName("testAuthVidValue") get() = getTestAuthVid()
    val testAuthOpenId: String @JvmName("testAuthOpenIdValue") get() = getTestAuthOpenId()
    val testAuthAccessToken: String @JvmName("testAuthAccessTokenValue") get() = getTestAuthAccessToken()
    val testAuthRefreshToken: String @JvmName("testAuthRefreshTokenValue") get() = getTestAuthRefreshToken()

    /**
     * Only the exact text "true" turns test login on; "TRUE" or an absent key gives false.
     */
    fun isTestAuth(): Boolean {
        val testAuth = get("testauth")
        return testAuth.isNotEmpty() && testAuth == "true"
    }

    fun getTestAuthVid(): String {
        return get("testauth_vid")
    }

    fun getTestAuthOpenId(): String {
        return get("testauth_openid")
    }

    fun getTestAuthAccessToken(): String {
        return get("testauth_access_token")
    }

    fun getTestAuthRefreshToken(): String {
        return get("testauth_refresh_token")
    }
}
