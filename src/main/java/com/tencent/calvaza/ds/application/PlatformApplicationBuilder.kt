/*
 * DSL builder that records an Application and wraps it as a PlatformApplication; application must
 * be assigned, directly or through the block, before build is called.
 */
package com.tencent.calvaza.ds.application

import android.app.Application
import com.tencent.calvaza.ds.DataSourceDsl
import com.tencent.calvaza.ds.error.DataSourceException

open class PlatformApplicationBuilder internal constructor() {
    var application: Application? = null

    @DataSourceDsl
    fun application(block: () -> Application) {
        application = block()
    }

    open fun build(): PlatformApplication {
        // A null application makes build throw DataSourceException with code 10001 instead of
        // returning a wrapper.
        val context = application ?: throw DataSourceException(
            code = 10001,
            message = "application should be init"
        )
        return AndroidPlatformApplication(context)
    }
}
