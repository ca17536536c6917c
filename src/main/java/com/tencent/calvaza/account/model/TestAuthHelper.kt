/*
 * Reads test-login switches and credentials from app.properties, calling
 * PropertiesUtil.getProperties on every lookup.
 */
package com.tencent.calvaza.account.model

import com.tencent.calvaza.WRApplicationContext
import com.tencent.calvaza.util.PropertiesUtil

object TestAuthHelper {

    fun isTestAuth(): Boolean {
        val testAuth = get("testauth")
        // Only the exact text "true" turns test login on.
        return testAuth.isNotEmpty() && testAuth == "true"
    }

    fun getTestAuthAccessToken(): String {
        return get("testauth_access_token")
    }

    val testAuthRefreshToken: String
        get() = get("testauth_refresh_token")

    val testAuthVid: String
        get() = get("testauth_vid")

    val testAuthOpenId: String
        get() = get("testauth_openid")

    private operator fun get(key: String): String {
        val properties = PropertiesUtil.getProperties(WRApplicationContext.sharedInstance(), "app.properties")
        // A missing key reads as an empty string, which getAccount treats as not configured.
        return properties[key] as String? ?: ""
    }
}
