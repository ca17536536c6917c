/*
 * Provides an init entry point that has no effect when called.
 */
package com.tencent.calvaza.reviewlistservice

object ReviewListServiceModule {

    fun init() {
    }

}
