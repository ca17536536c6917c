/*
 * Holds an init entry point whose body is empty.
 */
package com.tencent.calvaza

object HotTopicServiceModule {
    fun init() {
    }
}
