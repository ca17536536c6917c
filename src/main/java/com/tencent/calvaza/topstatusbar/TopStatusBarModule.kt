/*
 * Offers an init entry point whose body is empty, so calling it does nothing.
 */
package com.tencent.calvaza.topstatusbar

object TopStatusBarModule {
    fun init() {
    }
}
