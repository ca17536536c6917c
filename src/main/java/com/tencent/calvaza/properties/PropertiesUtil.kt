/*
 * Loads a Properties set from a named asset; any open or parse failure is logged at debug level
 * and whatever was loaded so far is returned.
 */
package com.tencent.calvaza.properties

import android.content.Context
import android.util.Log
import com.google.common.io.Closeables
import com.tencent.calvaza.easylog.ELog
import java.io.InputStream
import java.util.Properties

object PropertiesUtil {
    @JvmStatic
    fun getProperties(c: Context, assetFileName: String): Properties {
        val props = Properties()
        var inputStream: InputStream? = null
        try {
            inputStream = c.assets.open(assetFileName)
            props.load(inputStream)
        } catch (e: Exception) {
            ELog.log(Log.DEBUG, "PropertiesUtil", "load file err:$assetFileName", e)
        } finally {
            // Runs after success or failure; inputStream is still null if open threw, which
            // closeQuietly accepts.
            Closeables.closeQuietly(inputStream)
        }
        return props
    }
}
