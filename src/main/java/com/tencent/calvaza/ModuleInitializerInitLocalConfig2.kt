/*
 * A no-argument function with an empty body, so calling it does nothing.
 */
package com.tencent.calvaza

internal object ModuleInitializerInitLocalConfig2 : () -> Unit {
    override fun invoke() {
    }
}
