/*
 * Adapts the application context to the module's AppDelegate interface. The data directory and
 * assets are read from the wrapped instance on each access.
 */
package com.tencent.calvaza

import android.content.Context
import com.tencent.calvaza.modulecontext.AppDelegate

class ModuleAppDelegate(private val instance: WRApplicationContext) : AppDelegate {
    override val applicationDataDir: String
        get() = instance.applicationDataDir

    /**
     * This value comes from the static shared context, not from the wrapped instance.
     */
    override val context: Context
        get() = WRApplicationContext.sharedContext()

    override fun getFromAssets(fileName: String): String {
        return instance.getFromAssets(fileName)
    }
}
