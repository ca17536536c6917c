/*
 * Builds book and comic preload settings from feature strings, parsing JSON into PreloadConfig and
 * falling back to fixed defaults when the string is null, empty or unparsable.
 */
package com.tencent.calvaza.book.preload

import androidx.compose.runtime.internal.StabilityInferred
import com.alibaba.fastjson.JSON
import com.tencent.calvaza.util.WRLog
import moai.feature.Features

@StabilityInferred(parameters = 0)
object PreloadHelper {
    private val TAG = "PreloadHelper"
    /**
     * Parse errors are logged at level 6 and swallowed, and the supplied default is returned
     * instead of a partial object.
     */
    private fun parse(feature: String?, defaultConfig: PreloadConfig): PreloadConfig {
        if (feature == null || feature.isNullOrEmpty()) {
            return defaultConfig
        }
        try {
            return JSON.parseObject(feature, PreloadConfig::class.java)
        } catch (e: Exception) {
            WRLog.log(6, TAG, "Error parse: $e")
            return defaultConfig
        }
    }

    fun parseBookPreload(): PreloadConfig {
        return this.parse(Features.get(FeaturePreloadBook::class.java) as String?, PreloadConfig(50, 50, 2, 10, 5, 2))
    }

    fun parseComicPreloadConf(): PreloadConfig {
        return this.parse(Features.get(FeaturePreloadComic::class.java) as String?, PreloadConfig(2, 6, 3, 1, 2, 1))
    }
}
