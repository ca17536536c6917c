/*
 * Offers hooks that do nothing here: initModule ignores its database files and preference names,
 * and okhttpInterceptor supplies no interceptors.
 */
package com.tencent.calvaza.flipper

import java.io.File
import okhttp3.Interceptor

object FlipperModule {
    fun initModule(dbPaths: List<File>, spName: List<String>) {

    }

    fun okhttpInterceptor(): List<Interceptor> = emptyList()
}
