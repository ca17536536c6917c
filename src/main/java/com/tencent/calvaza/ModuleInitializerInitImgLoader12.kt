/*
 * A no-argument function whose result is 3 * 1024 * 1024 = 3,145,728.
 */
package com.tencent.calvaza

internal object ModuleInitializerInitImgLoader12 : () -> Int {
    override fun invoke(): Int {
        return 3 * 1024 * 1024
    }
}
