/*
 * Abstract base class holding optional settings that subclasses fill before startup: a React
 * Native method callback, the platform application, a dispatcher and a global client wrapper. All
 * of these start as null, and dispatcher is open so subclasses can override it.
 */
package com.tencent.calvaza.ds

import com.tencent.calvaza.ds.application.PlatformApplication
import com.tencent.calvaza.ds.concurrent.DispatcherWrapper
import com.tencent.calvaza.ds.remote.GlobalClientWrapper
import com.tencent.calvaza.ds.rn.ReactNativeApi

abstract class ContextBuilder {
    var rnMethods: ((List<ReactNativeApi<*>>) -> Unit)? = null
    var application: PlatformApplication? = null
    open var dispatcher: DispatcherWrapper? = null
    var clientWrapper: GlobalClientWrapper? = null

    abstract fun startup()
}
