package com.tencent.calvaza.util

import com.tencent.calvaza.modulecontext.ModuleContext

/** Facts about the running build of the app. */
object AppUtil {
    /** Whether this is a debug build: the DEBUG flag of the build config ModuleContext was set up with. */
    @JvmStatic
    fun isDebugVersion(): Boolean = ModuleContext.config.DEBUG
}
