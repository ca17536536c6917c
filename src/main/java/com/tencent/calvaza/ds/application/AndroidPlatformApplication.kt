/*
 * Wraps an Android Application so callers reach it through the PlatformApplication interface.
 */
package com.tencent.calvaza.ds.application

import android.app.Application

internal class AndroidPlatformApplication(private val application: Application) :
    PlatformApplication {
    override fun application(): Application {
        return application
    }
}
