/*
 * Context builder whose startup forwards to an optional wrapped builder, when set.
 */
package com.tencent.calvaza.ds

open class DecorateContextBuilder(
        protected var builder: ContextBuilder? = null
) : ContextBuilder() {

    override fun startup() {
        builder?.startup()
    }
}
