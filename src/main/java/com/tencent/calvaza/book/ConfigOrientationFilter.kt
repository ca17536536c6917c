/*
 * Ignores the emitted value. It passes items only while the app's current configuration
 * orientation equals the one given.
 */
package com.tencent.calvaza.book

import com.tencent.calvaza.WRApplicationContext

import rx.functions.Func1

internal class ConfigOrientationFilter(private val orientation: Int) : Func1<Int?, Boolean> {
    override fun call(t: Int?): Boolean {
        return WRApplicationContext.sharedInstance().resources.configuration.orientation == orientation
    }

}
