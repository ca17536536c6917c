/*
 * Android subclass of ContextBuilder whose startup does nothing and whose dispatcher prefers a
 * separately held Android dispatcher.
 */
package com.tencent.calvaza.ds

import com.tencent.calvaza.ds.concurrent.AndroidExecutorDispatcherWrapper
import com.tencent.calvaza.ds.concurrent.DispatcherWrapper

class AndroidContextBuilder: ContextBuilder() {
    var androidDispatcher: AndroidExecutorDispatcherWrapper? = null
    /**
     * Reads fall back to the base field only when androidDispatcher is null, but writes always go
     * to the base field, so a set value stays hidden while androidDispatcher is non-null.
     */
    override var dispatcher: DispatcherWrapper?
        get() = androidDispatcher ?: super.dispatcher
        set(value) {
            super.dispatcher = value
        }
    var networkChecker: (() -> Boolean)? = null

    override fun startup() {
        //do nothing
    }
}
