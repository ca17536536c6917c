/*
 * Reads the alpha and daily_test flags from app.properties, each true only for the exact text
 * true; a daily-test build switches ASSERT on during object initialisation and runs the
 * onDailyTest lambda held at that moment.
 */
package com.tencent.calvaza.localconfig

import com.tencent.calvaza.modulecontext.ModuleContext
import com.tencent.calvaza.properties.PropertiesUtil
import java.util.Properties

object TestConfig {
    internal var onDailyTest: () -> Unit = {}
    private var pps: Properties? = PropertiesUtil.getProperties(ModuleContext.app.context, "app.properties")

    @JvmField
    var ASSERT = false
    init {
        if (isDailyTest()) {
            ASSERT = true
            onDailyTest()
        }
    }

    private operator fun get(property: String): String {
        return (pps?.get(property) as String?) ?: ""
    }

    fun getAlpha(): Boolean {
        return get("alpha") == "true"
    }

    fun isDailyTest(): Boolean {
        return get("daily_test") == "true"
    }
}
