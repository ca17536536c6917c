/*
 * Sets the User-Agent header on every request sent through this OkHttp interceptor, taking it from
 * a lazily built header map. The agent string joins the app version, the device brand, a system
 * part and the system http.agent property. Until the first mismatch, each request rebuilds the
 * agent string and compares it with the cached one. After one replacement, changeOnce stops all
 * further checks.
 */
package com.tencent.calvaza

import com.tencent.calvaza.eink.sfb.SFB
import com.tencent.calvaza.localconfig.AppConfig
import com.tencent.calvaza.modulecontext.ModuleContext

import java.util.concurrent.atomic.AtomicBoolean

import moai.core.utilities.deviceutil.Devices

import okhttp3.Interceptor
import okhttp3.Response

class WRRequestUAInterceptor : Interceptor {

    companion object {
        private val HEADER_USERAGENT = "User-Agent"
        /**
         * The fallback applies when the http.agent property is not set.
         */
        val SYSTEM_USER_AGENT: String = System.getProperty("http.agent", "Android CalvaZa eink")
        private var changeOnce = AtomicBoolean(false)

        private val agent by lazy { generateAgent() }

        private val requestHeaders: HashMap<String, String> by lazy {
            val requestHeader = HashMap<String, String>()
            requestHeader[HEADER_USERAGENT] = agent
            requestHeader
        }

        private fun generateAgent(): String {
            return "CalvaZa/${AppConfig.appVersion} WRBrand/${Devices.getBrand()} ${generateSystemVersion()} $SYSTEM_USER_AGENT"
        }

        private fun generateSystemVersion(): String {
            // On the eink launcher, the name and version come from SFB's systemHelper; otherwise
            // the fixed text "wr_eink" is used.
            return if (ModuleContext.isEinkLauncher()) {
                with(SFB) {
                    "wr_eink_launcher ${systemHelper.getCurrentSystemNickName()}/${systemHelper.getCurrentSystemVersion()}"
                }
            } else {
                "wr_eink"
            }
        }
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        // Refresh the cached User-Agent at most once if it no longer matches the current one
        if (!changeOnce.get()) {
            // changeOnce flips only on a mismatch, so while the agent still matches, every request
            // keeps rebuilding the string to compare.
            if (requestHeaders[HEADER_USERAGENT] != generateAgent()) {
                requestHeaders[HEADER_USERAGENT] = generateAgent()
                changeOnce.set(true)
            }
        }

        val request = chain.request().newBuilder()
        for (entry in requestHeaders.entries) {
            // header() replaces any header of the same name already on the request instead of
            // adding a second one.
            request.header(entry.key, entry.value)
        }
        return chain.proceed(request.build())
    }
}
