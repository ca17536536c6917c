/*
 * Returns the RefluxBook passed at construction, unchanged, each time call runs.
 */
package com.tencent.calvaza.home.fragment

import com.tencent.calvaza.app.RefluxBook

import java.util.concurrent.Callable

class RefluxBookCallable(private val refluxBook: RefluxBook?) : Callable<RefluxBook?> {
    override fun call(): RefluxBook? {
        return refluxBook
    }
}
