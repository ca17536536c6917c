/*
 * A no-argument function object that returns false on every call.
 */
package com.tencent.calvaza

internal object ModuleInitializerInitImgLoader10 : () -> Boolean {
    override fun invoke(): Boolean {
        return false
    }
}
