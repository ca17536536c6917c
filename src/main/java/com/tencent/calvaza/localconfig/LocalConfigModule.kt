/*
 * Stores the caller's preference-name supplier in AppConfig and the daily-test callback in
 * TestConfig.
 */
package com.tencent.calvaza.localconfig

object LocalConfigModule {
    fun init(getPreferencesName: () -> String,
             onDailyTest: () -> Unit) {
        AppConfig.getPreferencesName = getPreferencesName
        TestConfig.onDailyTest = onDailyTest
    }
}
